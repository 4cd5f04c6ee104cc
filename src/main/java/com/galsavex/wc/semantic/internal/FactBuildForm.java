/*
 * Turns a stored form layout into Swing components bound to attributes of the window's fact
 * description. build() parses the XML and creates one component per element through buildElement,
 * descending one level into page groups through buildPages, and places each with setBounds.
 * Components bound to an attribute are recorded in ordered, which getReorderMap reads afterwards,
 * so it must be called after build(). Any failure of the whole parse falls back to buildDefault, a
 * generated two-column layout over the model's attributes.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FactFormValue;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.CSSHelper;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.format.DoubleFormat;

import java.awt.Component;
import java.awt.Toolkit;
import java.io.StringReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Builds the form of a fact window from the GUI XML of the fact description's form, as the
 * constructor's form editor saves it (label, field, combobox, checkbox, clsbutton and pages
 * elements, coordinates in 1/72 inch). Without a form a plain one is laid out, a label and a
 * value field per attribute. The order of the value components (tabIndex, then document order)
 * becomes the initial column order of the fact table.
 */
public class FactBuildForm {
    private FactMediator factMediator;
    private FactDscrValue factDscr;
    private CSSHelper cssHelper;
    /**
     * Parses the form's coordinates; it is built over a US format without grouping so that a value
     * like "12.5" parses the same whatever the user's locale.
     */
    private DoubleFormat format;
    /**
     * Passed to every text field and combo box the builder creates.
     */
    private Locale locale;
    private FactForm factForm;
    /** Value components with their tab index, in document order. */
    private List<Object[]> ordered = new ArrayList<Object[]>();

    public FactBuildForm(FactMediator factMediator, int factDscrId) {
        this.factMediator = factMediator;
        // The window's own fact description, whose id the mediator hands in.
        this.factDscr = factMediator.getInternalFacade().getFactDscr();
        this.cssHelper = Kernel.getInstance().getCssHelper();
        this.locale = LocaleResource.getLocale();
        // Grouping is turned off, so a separator inside a number is not silently accepted as part
        // of it.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setGroupingUsed(false);
        format = new DoubleFormat(nf);
    }

    /**
     * Builds the form. Faults of single elements are shown and the element is left out.
     */
    public FactForm build() {
        String xml = null;
        // Only the first form of the description is used; any further forms are ignored.
        List<FactFormValue> forms = factDscr.getFactForms();
        if (!forms.isEmpty())
            xml = forms.get(0).getGuiXml();
        // A missing or blank layout is not an error: the generated layout is used and nothing is
        // shown to the user.
        if (xml == null || xml.trim().length() == 0) {
            factForm = new FactForm(null);
            buildDefault();
            return factForm;
        }
        try {
            // External entities are turned off, so parsing the stored XML does not try to read
            // files or URLs named in entity declarations.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            Node root = doc.getDocumentElement();
            // The root's class attribute gives the style of the whole form; it is null when
            // absent.
            factForm = new FactForm(attr(root, "class"));
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                // Whitespace and comments between elements are skipped; only elements become
                // components.
                if (node.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                if ("pages".equalsIgnoreCase(node.getNodeName())) {
                    buildPages(node);
                } else {
                    Component comp = buildElement(node);
                    if (comp != null)
                        factForm.addFormComponent((FormComponent) comp, true);
                }
            }
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
            // The partly built form is thrown away, and ordered is cleared so that the default
            // layout's positions start again at 0 and no entries from the failed parse remain.
            factForm = new FactForm(null);
            ordered.clear();
            buildDefault();
        }
        return factForm;
    }

    /**
     * Attribute object id to its position among the form's value components.
     */
    public Map<Object, Integer> getReorderMap() {
        // Entries are {attribute, tab index} pairs; the copy is sorted, so ordered itself keeps
        // document order.
        List<Object[]> sorted = new ArrayList<Object[]>(ordered);
        // Stable sort: equal tab indexes keep document order.
        Collections.sort(sorted, (a, b) -> ((Integer) a[1]).compareTo((Integer) b[1]));
        Map<Object, Integer> map = new HashMap<Object, Integer>();
        for (Object[] o : sorted) {
            FactDscrAttrValue fda = (FactDscrAttrValue) o[0];
            // An attribute shown twice keeps the position of its first entry after sorting.
            // Example: A with tabIndex 2, B with 1 and C without one give B=0, A=1, C=2; an
            // attribute D not on the form then gets 3.
            if (!map.containsKey(fda.getObjectId()))
                map.put(fda.getObjectId(), map.size());
        }
        // Attributes the form does not show follow in their own order, so every attribute has a
        // position and the order is total.
        for (FactDscrAttrValue fda : factMediator.getInternalFacade().getFactModel().getFactDscrAttrs()) {
            if (!map.containsKey(fda.getObjectId()))
                map.put(fda.getObjectId(), map.size());
        }
        return map;
    }

    private void buildDefault() {
        // Rows start 5 pixels from the top and are 4 pixels apart; a 20-pixel row at y=5 puts the
        // next at 29, and a 60-pixel text row there puts the following one at 93.
        int y = 5;
        for (FactDscrAttrValue fda : factMediator.getInternalFacade().getFactModel().getFactDscrAttrs()) {
            FormJLabel label = new FormJLabel(FormComponent.TEXT, null, fda, factMediator, null);
            label.setBounds(5, y, 180, 20);
            factForm.addFormComponent(label, true);
            Component value = valueComponent(fda, false, null);
            int height = fda.getType() == FieldTypes.CLOB ? 60 : 20;
            value.setBounds(190, y, 300, height);
            factForm.addFormComponent((FormComponent) value, true);
            // The tab index is the running count, so the default order is the model's attribute
            // order.
            ordered.add(new Object[]{fda, Integer.valueOf(ordered.size())});
            y += height + 4;
        }
    }

    private Component valueComponent(FactDscrAttrValue fda, boolean multiline, String css) {
        // The attribute type picks the editor; multiline only matters for string attributes, while
        // large text always gets a memo.
        switch (fda.getType()) {
            case FieldTypes.BOOLEAN:
                return new FormJCheckBox(FormComponent.VALUE, fda, factMediator, css);
            case FieldTypes.DATETIME:
                return new FormJCalendarField(FormComponent.VALUE, fda, factMediator, css);
            case FieldTypes.CLOB:
                return new FormJTextMemo(FormComponent.VALUE, null, fda, factMediator, css);
            default:
                if (multiline && fda.getType() == FieldTypes.STRING)
                    return new FormJTextMemo(FormComponent.VALUE, null, fda, factMediator, css);
                return new FormJTextField(FormComponent.VALUE, null, fda, factMediator, css, locale);
        }
    }

    private Component buildElement(Node node) {
        try {
            String tag = node.getNodeName().toLowerCase();
            String css = attr(node, "class");
            String text = text(node);
            String type = attr(node, "type");
            // Only the exact value "true" counts; "TRUE" or "yes" give a single-line field.
            boolean multiline = "true".equals(attr(node, "multiline"));
            Component comp = null;
            FactDscrAttrValue fda = null;
            if ("label".equals(tag)) {
                String field = attr(node, "field");
                fda = field == null ? null : factDscr.getFactDscrAttrByAlias(field);
                comp = new FormJLabel(FormComponent.TEXT, text, fda, factMediator, css);
                // The attribute only links the label to its field; clearing fda keeps labels out
                // of ordered and out of the column order.
                fda = null;
            } else if ("clsbutton".equals(tag)) {
                // The field attribute is passed as given and is not resolved to an attribute here,
                // so the button does not join ordered.
                comp = new FormJClsButton(FormComponent.TEXT, attr(node, "field"), factMediator, css);
            } else if ("field".equals(tag)) {
                // A text field holds static text and is bound to no attribute.
                if ("text".equals(type)) {
                    comp = multiline ? new FormJTextMemo(FormComponent.TEXT, text, null, factMediator, css)
                            : new FormJTextField(FormComponent.TEXT, text, null, factMediator, css, locale);
                } else if ("metamodel".equals(type)) {
                    fda = aliasAttr(text);
                    comp = new FormJTextField(FormComponent.METAMODEL, attr(node, "object"), fda, factMediator, css, locale);
                } else {
                    fda = aliasAttr(text);
                    comp = valueComponent(fda, multiline, css);
                }
            } else if ("combobox".equals(tag)) {
                fda = aliasAttr(text);
                if ("metamodel".equals(type))
                    comp = new FormJComboBox(FormComponent.METAMODEL, attr(node, "object"), fda, factMediator, css, locale);
                else
                    comp = new FormJComboBox(FormComponent.VALUE, attr(node, "showField"), fda, factMediator, css, locale);
            } else if ("checkbox".equals(tag)) {
                fda = aliasAttr(text);
                comp = new FormJCheckBox(FormComponent.VALUE, fda, factMediator, css);
            }
            // Unknown tags give no component and, unlike faulty elements, no error message.
            if (comp == null)
                return null;
            // A missing x, y, width or height fails here; the fault is shown and the element is
            // left out.
            setBounds((JComponent) comp, node.getAttributes());
            if (fda != null) {
                String tab = attr(node, "tabIndex");
                // An element without tabIndex gets the largest value, so it sorts after every
                // numbered one; a tabIndex that is not a whole number drops the element, although
                // its component was already built.
                ordered.add(new Object[]{fda, Integer.valueOf(tab == null ? Integer.MAX_VALUE : Integer.parseInt(tab))});
            }
            return comp;
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
            return null;
        }
    }

    /**
     * Unlike buildElement this method catches nothing: bad coordinates on the pages element itself
     * end in build's fallback to the generated layout for the whole form.
     */
    private void buildPages(Node node) throws ParseException {
        JTabbedPane tabPane = new JTabbedPane(JTabbedPane.NORTH);
        String css = attr(node, "class");
        cssHelper.initPagesStyle(tabPane, css);
        setBounds(tabPane, node.getAttributes());
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node pageNode = children.item(i);
            if (pageNode.getNodeType() != Node.ELEMENT_NODE)
                continue;
            // The page has no layout manager, so the bounds set from the XML are kept as they are.
            JPanel page = new JPanel(null);
            cssHelper.initPageStyle(page, css);
            NodeList comps = pageNode.getChildNodes();
            for (int j = 0; j < comps.getLength(); j++) {
                if (comps.item(j).getNodeType() != Node.ELEMENT_NODE)
                    continue;
                Component comp = buildElement(comps.item(j));
                if (comp != null) {
                    // Components are registered with the form and also added to their page; the
                    // tab pane itself is added once, after all pages are built.
                    factForm.addFormComponent((FormComponent) comp, false);
                    page.add(comp);
                }
            }
            String title = text(pageNode);
            // The title is the first non-empty line of the page's text, trimmed: "\nMain\n  "
            // gives "Main", and a page with no leading text gets an empty title.
            title = title == null ? "" : new StringTokenizer(title, "\n").hasMoreTokens()
                    ? new StringTokenizer(title, "\n").nextToken().trim() : "";
            tabPane.addTab(title, page);
            // The tab takes the background the page style gave the page.
            tabPane.setBackgroundAt(tabPane.getTabCount() - 1, page.getBackground());
        }
        factForm.addComponent(tabPane);
    }

    /**
     * Throwing here makes buildElement show the fault and leave the element out; the alias is
     * trimmed before lookup, so surrounding whitespace in the XML is harmless.
     */
    private FactDscrAttrValue aliasAttr(String alias) {
        if (alias == null)
            throw new IllegalArgumentException("form field without attribute alias");
        FactDscrAttrValue fda = factDscr.getFactDscrAttrByAlias(alias.trim());
        if (fda == null)
            throw new IllegalArgumentException("no attribute '" + alias.trim() + "' in " + factDscr.getName());
        return fda;
    }

    private static String attr(Node node, String name) {
        Node a = node.getAttributes().getNamedItem(name);
        return a == null ? null : a.getNodeValue();
    }

    /** The first text child of the element, or null. */
    private static String text(Node node) {
        // Only a text node that is the very first child counts, so an element whose first child is
        // another element has no text.
        Node first = node.getFirstChild();
        return first != null && first.getNodeType() == Node.TEXT_NODE ? first.getNodeValue() : null;
    }

    /**
     * Coordinates are in 1/72 inch and are turned into pixels of this screen, as the form
     * editor places them.
     */
    private void setBounds(JComponent component, NamedNodeMap attrs) throws ParseException {
        // The factor is 72 divided by the screen's dots per inch; at 96 dpi it is 0.75, so x=36
        // becomes 36/0.75=48 pixels, with 0.5 added before truncating to round to the nearest
        // pixel.
        double dpix = 72. / Toolkit.getDefaultToolkit().getScreenResolution();
        double x = format.parseDouble(attrs.getNamedItem("x").getNodeValue());
        double y = format.parseDouble(attrs.getNamedItem("y").getNodeValue());
        double width = format.parseDouble(attrs.getNamedItem("width").getNodeValue());
        double height = format.parseDouble(attrs.getNamedItem("height").getNodeValue());
        component.setBounds((int) (x / dpix + 0.5), (int) (y / dpix + 0.5), (int) (width / dpix + 0.5),
                (int) (height / dpix + 0.5));
    }
}
