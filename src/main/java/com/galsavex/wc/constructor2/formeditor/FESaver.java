/*
 * Serializes the component tree of an editor form panel into an XML string. save creates a DOM
 * document, and saveForm walks the panel's direct children. saveComp dispatches each child by its
 * class to a per-kind writer, which builds an element with size, style and binding attributes;
 * tabbed panes recurse into each page. The shared doc field is set by save before any writer runs,
 * so the helpers work only from inside save. Indentation is written by hand as whitespace text
 * nodes, not by the transformer.
 */
package com.galsavex.wc.constructor2.formeditor;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.formeditor.comp.FormButton;
import com.galsavex.wc.constructor2.formeditor.comp.FormCheckBox;
import com.galsavex.wc.constructor2.formeditor.comp.FormComboBox;
import com.galsavex.wc.constructor2.formeditor.comp.FormInterface;
import com.galsavex.wc.constructor2.formeditor.comp.FormLabel;
import com.galsavex.wc.constructor2.formeditor.comp.FormPanel;
import com.galsavex.wc.constructor2.formeditor.comp.FormTabbedPane;
import com.galsavex.wc.constructor2.formeditor.comp.FormTextArea;
import com.galsavex.wc.constructor2.formeditor.comp.FormTextField;

import java.awt.Component;
import java.awt.Toolkit;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FESaver {

    private FormPanel factForm;
    /**
     * Replaced on each call to save; every helper creates its nodes through it.
     */
    private Document doc;

    public FESaver(FormPanel factForm) {
        super();
        this.factForm = factForm;
    }

    /**
     * Returns the XML text. If building or transforming fails, the error is shown first and
     * whatever was written before the failure is returned, which may be an empty string.
     */
    public String save() {
        StringWriter sw = new StringWriter();
        try {
            DocumentBuilderFactory docBuilderFactory =
                DocumentBuilderFactory.newInstance();
            DocumentBuilder bld = docBuilderFactory.newDocumentBuilder();
            doc = bld.newDocument();
            Element elemForm = doc.createElement("form");

            saveForm(elemForm);

            TransformerFactory tranFactory = TransformerFactory.newInstance();
            Transformer aTransformer = tranFactory.newTransformer();
            // The form element is transformed on its own without being appended to the document,
            // so it becomes the root of the output.
            Source src = new DOMSource(elemForm);
            Result dest = new StreamResult(sw);
            // Output goes to a StringWriter, so this setting only names the encoding in the XML
            // declaration while the result stays a Java string. Whoever turns it into bytes has to
            // use the same encoding for the declaration to hold.
            aTransformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
            aTransformer.transform(src, dest);
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
        }
        return sw.toString();
    }

    private void saveForm(Node parent) {
        ((Element)parent).setAttribute("class", "datamain");
        Component[] list = factForm.getComponents();
        for (int i = 0; i < list.length; i++){
            saveComp(list[i], parent, 1);
        }
        // Puts the closing form tag on its own line after the last indented child.
        parent.appendChild(doc.createTextNode("\n"));
    }

    private void saveComp(Component comp, Node parent, int level) {
        // Indentation is a newline plus one tab per level, so level 1 gives a newline and one tab.
        String fill = "\n";
        for (int i = 0; i < level; i++){
            fill += "\t";
        }
        // The indent node is appended before the type checks, so a component that matches none of
        // the kinds below leaves only this whitespace in the output.
        parent.appendChild(doc.createTextNode(fill));

        Node elemComp = null;
        try {

            if (comp instanceof FormLabel){
                elemComp = saveLabel((FormLabel)comp, parent);
            } else if (comp instanceof FormTextField){
                elemComp = saveTextField((FormTextField)comp, parent);
            } else if (comp instanceof FormComboBox){
                elemComp = saveComboBox((FormComboBox)comp, parent);
            } else if (comp instanceof FormCheckBox){
                elemComp = saveCheckBox((FormCheckBox)comp, parent);
            } else if (comp instanceof FormTextArea){
                elemComp = saveTextArea((FormTextArea)comp, parent);
            } else if (comp instanceof FormButton){
                elemComp = saveButton((FormButton)comp, parent);
            } else if (comp instanceof FormTabbedPane){
                // A tabbed pane becomes a pages element with one page child per tab. Each page
                // holds the tab title as text, then its panel's components at level+2, which puts
                // them one tab deeper than the page. For a pane at level 1, the page lines start
                // with a newline and two tabs, its children with three, and the closing pages tag
                // returns to one tab. Each tab's content is cast to FormPanel.
                FormTabbedPane tabPane = ((FormTabbedPane)comp);
                elemComp = saveTab((FormTabbedPane)comp, parent);
                for (int i = 0; i < tabPane.getTabCount(); i++){
                    FormPanel panel = (FormPanel)tabPane.getComponentAt(i);
                    Element elemPage = doc.createElement("page");
                    elemPage.appendChild(doc.createTextNode(tabPane.getTitleAt(i)));
                    Component[] list = panel.getComponents();
                    for (int j = 0; j < list.length; j++){
                        saveComp(list[j], elemPage, level+2);
                    }
                    // Adds the closing indentation for the page. The page is attached only after
                    // its contents are complete, preceded by its own indent node.
                    elemPage.appendChild(doc.createTextNode(fill+"\t"));
                    elemComp.appendChild(doc.createTextNode(fill+"\t"));
                    elemComp.appendChild(elemPage);
                }
                elemComp.appendChild(doc.createTextNode(fill));
            }
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
        }
    }

    /**
     * Each per-kind writer follows the same pattern. It creates the element and sets type and
     * size, then adds optional attributes only when the model value is non-null. It then adds any
     * text, appends the element to the parent and returns it so the caller can add children.
     */
    private Node saveLabel(FormLabel comp, Node parent){
        Element elemLabel = doc.createElement("label");
        elemLabel.setAttribute("type", getType(comp.getFormComponent().getCompType()));

        saveSize(elemLabel, comp);
        if (comp.getFormComponent().getAlign() != null){
            elemLabel.setAttribute("align", comp.getFormComponent().getAlign());
        }
        if (comp.getFormComponent().getMultiline() != null){
            elemLabel.setAttribute("multiline", Boolean.toString(comp.getFormComponent().getMultiline()));
        }
        if (comp.getFormComponent().getCssStyle() != null){
            elemLabel.setAttribute("class", comp.getFormComponent().getCssStyle());
        }
        if (comp.getFormComponent().getField() != null){
            elemLabel.setAttribute("field", comp.getFormComponent().getField());
        }
        elemLabel.appendChild(doc.createTextNode(comp.getText()));
        parent.appendChild(elemLabel);
        return elemLabel;
    }

    private Node saveTextField(FormTextField comp, Node parent){

        Element elemField = doc.createElement("field");
        elemField.setAttribute("type", getType(comp.getFormComponent().getCompType()));

        saveSize(elemField, comp);
        if (comp.getFormComponent().getAlign() != null){
            elemField.setAttribute("align", comp.getFormComponent().getAlign());
        }
        if (comp.getFormComponent().getMultiline() != null){
            elemField.setAttribute("multiline", Boolean.toString(comp.getFormComponent().getMultiline()));
        }
        if (comp.getFormComponent().getCssStyle() != null){
            elemField.setAttribute("class", comp.getFormComponent().getCssStyle());
        }
        // tabIndex is written unconditionally, unlike the optional attributes around it.
        elemField.setAttribute("tabIndex", Integer.toString(comp.getFormComponent().getTabIndex()));
        if (comp.getFormComponent().getObj() != null){
            elemField.setAttribute("object", comp.getFormComponent().getObj());
        }
        elemField.appendChild(doc.createTextNode(comp.getText()));
        parent.appendChild(elemField);
        return elemField;
    }

    private Node saveComboBox(FormComboBox comp, Node parent){
        Element elemCombo = doc.createElement("combobox");
        elemCombo.setAttribute("type", getType(comp.getFormComponent().getCompType()));

        saveSize(elemCombo, comp);
        if (comp.getFormComponent().getCssStyle() != null){
            elemCombo.setAttribute("class", comp.getFormComponent().getCssStyle());
        }
        elemCombo.setAttribute("tabIndex", Integer.toString(comp.getFormComponent().getTabIndex()));
        // VALUE ("value") combos store the object as the shown field
        if (comp.getFormComponent().getCompType() == FormInterface.VALUE){
            if (comp.getFormComponent().getObj() != null){
                elemCombo.setAttribute("showField", comp.getFormComponent().getObj());
            }
        } else {
            if (comp.getFormComponent().getObj() != null){
                elemCombo.setAttribute("object", comp.getFormComponent().getObj());
            }
        }
        // Only the first item's text is saved, and an empty combo gets no text node.
        if (comp.getItemCount() > 0){
            elemCombo.appendChild(doc.createTextNode((String)comp.getItemAt(0)));
        }
        parent.appendChild(elemCombo);
        return elemCombo;
    }

    private Node saveCheckBox(FormCheckBox comp, Node parent){
        Element elemCheck = doc.createElement("checkbox");
        elemCheck.setAttribute("type", getType(comp.getFormComponent().getCompType()));

        saveSize(elemCheck, comp);
        if (comp.getFormComponent().getCssStyle() != null){
            elemCheck.setAttribute("class", comp.getFormComponent().getCssStyle());
        }
        elemCheck.setAttribute("tabIndex", Integer.toString(comp.getFormComponent().getTabIndex()));
        elemCheck.appendChild(doc.createTextNode(comp.getText()));
        parent.appendChild(elemCheck);
        return elemCheck;
    }

    private Node saveTextArea(FormTextArea comp, Node parent){
        Element elemField = doc.createElement("field");
        elemField.setAttribute("type", getType(comp.getFormComponent().getCompType()));

        saveSize(elemField, comp);
        if (comp.getFormComponent().getCssStyle() != null){
            elemField.setAttribute("class", comp.getFormComponent().getCssStyle());
        }
        if (comp.getFormComponent().getMultiline() != null){
            elemField.setAttribute("multiline", Boolean.toString(comp.getFormComponent().getMultiline()));
        }
        elemField.setAttribute("tabIndex", Integer.toString(comp.getFormComponent().getTabIndex()));
        if (comp.getFormComponent().getObj() != null){
            elemField.setAttribute("object", comp.getFormComponent().getObj());
        }
        elemField.appendChild(doc.createTextNode(comp.toString()));
        parent.appendChild(elemField);
        return elemField;
    }

    private Node saveButton(FormButton comp, Node parent){
        // Buttons save no caption text, only size, style, tab order and the bound field.
        Element elemButton = doc.createElement("clsbutton");
        elemButton.setAttribute("type", getType(comp.getFormComponent().getCompType()));

        saveSize(elemButton, comp);
        if (comp.getFormComponent().getCssStyle() != null){
            elemButton.setAttribute("class", comp.getFormComponent().getCssStyle());
        }
        elemButton.setAttribute("tabIndex", Integer.toString(comp.getFormComponent().getTabIndex()));
        if (comp.getFormComponent().getField() != null){
            elemButton.setAttribute("field", comp.getFormComponent().getField());
        }
        parent.appendChild(elemButton);
        return elemButton;
    }

    private Node saveTab(FormTabbedPane comp, Node parent){
        Element elemPages = doc.createElement("pages");

        saveSize(elemPages, comp);
        if (comp.getFormComponent().getCssStyle() != null){
            elemPages.setAttribute("class", comp.getFormComponent().getCssStyle());
        }
        parent.appendChild(elemPages);
        return elemPages;
    }

    /**
     * Any type other than VALUE or METAMODEL, including unknown codes, is written as text.
     */
    private String getType(int compType){
        String type;
        switch (compType){
            case FormInterface.VALUE: type = "value"; break;
            case FormInterface.METAMODEL: type = "metamodel"; break;
            case FormInterface.TEXT: type = "text"; break;
            default: type = "text";
        }
        return type;
    }

    // converts screen pixels to points
    private double resize = 72./Toolkit.getDefaultToolkit().getScreenResolution();
    /**
     * Converts the component's pixel bounds to points and insets them by half a pixel on each side
     * away from the origin. At 96 dpi, resize is 0.75. A component at x=10 with width 100 becomes
     * x = 7.5 + 0.375 = 7.875 and width 75 - 0.75 = 74.25. At x=0, x stays 0 and only the far side
     * is trimmed, giving width 74.625. y and height follow the same rule.
     */
    private void saveSize(Element elem, Component comp){
        double x = comp.getX()*resize;
        double y = comp.getY()*resize;
        double w = comp.getWidth()*resize;
        double h = comp.getHeight()*resize;
        double resize2 = resize/2;
        if (x > 0){
            x += resize2;
            w -= resize;
        } else {
            w -= resize2;
        }
        if (y > 0){
            y += resize2;
            h -= resize;
        } else {
            h -= resize2;
        }
        elem.setAttribute("x", Double.toString(x));
        elem.setAttribute("y", Double.toString(y));
        elem.setAttribute("width", Double.toString(w));
        elem.setAttribute("height", Double.toString(h));
    }
}
