/*
 * Lets the user build an ordered list of a fact's attributes, mixed with free-text entries edited
 * in a text area below. The left list holds the fact's attributes and the right list the chosen
 * entries. A double-click moves entries between them, and the up and down buttons reorder the
 * right list. init rebuilds both lists only for a different fact and then restores a saved XML
 * form. In that form, entries of type 1 stay as text fields, and other entries are resolved to
 * attributes by id or alias. Selecting a text field in the right list loads it into the editor
 * panel, and save appends new fields. getResult returns the right list in order.
 */
package com.galsavex.wc.weblite;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.util.WCStack;
import com.galsavex.wc.util.WLField;
import com.galsavex.wc.util.WLShortHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class WLShortViewPanel extends JPanel implements WLComplexInterface {
    /**
     * Editor below the lists; its text area and save button follow the selection in the chosen
     * list.
     */
    private WLComplexFieldPanel complexPanel;
    private JList allFieldsList;
    private JList selectedFieldsList;
    private FactDscrValue fact;

    public WLShortViewPanel() {
        super();
        createGui();
    }

    private void createGui() {
        setLayout(new BorderLayout());
        JPanel modalPanel = new JPanel(new BorderLayout());
        //кнопки вверх вниз
        JPanel buttonPanel = new JPanel();
        JButton upButton = new JButton("Вверх");
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Moves the selected entry one slot up by removing and reinserting it, so index 1
                // becomes 0; the top entry and no selection are ignored.
                int index = selectedFieldsList.getSelectedIndex();
                if (index > 0) {
                    Object item = selectedFieldsList.getSelectedValue();
                    ((DefaultListModel) selectedFieldsList.getModel()).removeElementAt(index);
                    ((DefaultListModel) selectedFieldsList.getModel()).add(index - 1, item);
                    selectedFieldsList.setSelectedValue(item, true);
                }
            }
        });
        JButton downButton = new JButton("Вниз");
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int index = selectedFieldsList.getSelectedIndex();
                // The last entry cannot move down; for 3 entries only indices 0 and 1 qualify.
                if (index > -1 &&
                        index < selectedFieldsList.getModel().getSize() - 1) {
                    Object item = selectedFieldsList.getSelectedValue();
                    ((DefaultListModel) selectedFieldsList.getModel()).removeElementAt(index);
                    ((DefaultListModel) selectedFieldsList.getModel()).add(index + 1, item);
                    selectedFieldsList.setSelectedValue(item, true);
                }
            }
        });
        buttonPanel.add(upButton);
        buttonPanel.add(downButton);
        allFieldsList = new JList();
        allFieldsList.setModel(new DefaultListModel());
        selectedFieldsList = new JList();
        selectedFieldsList.setModel(new DefaultListModel());
        allFieldsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click moves the highlighted attribute to the end of the chosen list.
                if (e.getClickCount() == 2) {
                    int index = allFieldsList.getSelectedIndex();
                    if (index > -1) {
                        Object selectedObject = allFieldsList.getSelectedValue();
                        ((DefaultListModel) allFieldsList.getModel()).removeElement(selectedObject);
                        // The same index now points at the next entry, which keeps a highlight for
                        // repeated double-clicks; skipped once the list is empty.
                        if (allFieldsList.getModel().getSize() > 0) {
                            allFieldsList.setSelectedIndex(index);
                        }
                        ((DefaultListModel) selectedFieldsList.getModel()).addElement(selectedObject);
                    }
                }
            }
        });
        selectedFieldsList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    int index = selectedFieldsList.getSelectedIndex();
                    if (index > -1) {
                        Object selectedObject = selectedFieldsList.getSelectedValue();
                        ((DefaultListModel) selectedFieldsList.getModel()).removeElement(selectedObject);
                        if (selectedFieldsList.getModel().getSize() > 0) {
                            selectedFieldsList.setSelectedIndex(index);
                        }
                        // Free-text fields are dropped when removed because they never came from
                        // the attribute list; attributes return to the end of it.
                        if (!(selectedObject instanceof WLField)) {
                            ((DefaultListModel) allFieldsList.getModel()).addElement(selectedObject);
                        }
                    }
                }
            }
        });
        // The listener refers to complexPanel, built further down; this works because no selection
        // change occurs before init fills the lists after construction.
        selectedFieldsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                Object selectedObject = selectedFieldsList.getSelectedValue();
                // Only text fields are editable: their value is loaded and saving is enabled,
                // while an attribute or an empty selection clears the area and disables saving.
                if (selectedObject != null && selectedObject instanceof WLField) {
                    complexPanel.complexArea.setText(((WLField) selectedObject).getValue());
                    complexPanel.saveButton.setEnabled(true);
                } else {
                    complexPanel.complexArea.setText("");
                    complexPanel.saveButton.setEnabled(false);
                }
            }
        });
        modalPanel.add(new JScrollPane(selectedFieldsList), BorderLayout.CENTER);
        modalPanel.add(buttonPanel, BorderLayout.SOUTH);
        JSplitPane mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                new JScrollPane(allFieldsList), modalPanel);
        // The editor gets a reference back to this view.
        complexPanel = new WLComplexFieldPanel(WLShortViewPanel.this);
        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mainPanel, complexPanel);
        // The divider starts 350 pixels from the top, giving the lists the upper part.
        pane.setDividerLocation(350);
        add(pane, BorderLayout.CENTER);
    }

    public FactDscrValue getFact() {
        return fact;
    }

    /**
     * fact must not be null since equals is called on it; the same fact leaves the current lists
     * and any unsaved reordering untouched.
     */
    public void init(FactDscrValue fact, String xml) {
        if (!fact.equals(this.fact)) { //если переходим на новый факт, то обновляем списки атрибутов
            this.fact = fact;
            DefaultListModel model = new DefaultListModel();
            // The source list offers the fact's own attributes, and the chosen list is then
            // cleared before the saved form is restored.
            List attrs = fact.getFactDscrAttrs();
            for (int i = 0; i < attrs.size(); i++) {
                model.addElement(attrs.get(i));
            }
            allFieldsList.setModel(model);
            selectedFieldsList.setModel(new DefaultListModel());
            initForm(xml);
            allFieldsList.setSelectedIndex(0);
            selectedFieldsList.setSelectedIndex(0);
        }
    }

    /**
     * A null description leaves the freshly built lists unchanged.
     */
    private void initForm(String formDescription) {
        if (null != formDescription) {
            InputSource is = new InputSource(new StringReader(formDescription));
            WLShortHandler shortHandler = new WLShortHandler();
            WCStack st = new WCStack();
            shortHandler.init(st);
            //парсинг последней сохраненной формы
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // внешние сущности не загружаются
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser saxParser = factory.newSAXParser();
                saxParser.parse(is, shortHandler);
            } catch (Exception ex) {
                // A parse error is shown and the loop still processes any entries already pushed.
                Kernel.getInstance().showError(ex);
            }
            // Each entry goes to index 0, so the chosen list ends in reverse pop order.
            while (!st.isEmpty()) {
                WLField el = (WLField) st.pop();
                // Type 1 entries are kept as text fields with their own value and are not looked
                // up.
                if (el.getType() == 1) {
                    ((DefaultListModel) selectedFieldsList.getModel()).insertElementAt(el, 0);
                } else {
                    FactDscrAttrValue attr = null;
                    try {
                        // A numeric value is an attribute id looked up in the manager; any
                        // failure, including a non-numeric value, falls back to an alias lookup
                        // within the current fact.
                        int attrId = Integer.parseInt(el.getValue());
                        attr = FactDscrAttrValue.getFactDscrAttr(attrId, Kernel.getInstance().getSuperMetaModelManager());
                    } catch (Exception ex) {
                        attr = fact.getFactDscrAttrByAlias(el.getValue());
                    }
                    ((DefaultListModel) selectedFieldsList.getModel()).insertElementAt(attr, 0);
                    ((DefaultListModel) allFieldsList.getModel()).removeElement(attr);
                }
            }
        }
    }

    /**
     * Forces the next init to rebuild even for the same fact.
     */
    public void resetFact() {
        fact = null;
    }

    /**
     * Highlighted attribute in the source list, or null if none.
     */
    public Object getCurrentValue() {
        return allFieldsList.getSelectedValue();
    }

    /**
     * Highlighted entry in the chosen list, which may be an attribute or a text field.
     */
    public Object getSelectedValue() {
        return selectedFieldsList.getSelectedValue();
    }

    /**
     * Appends the field to the end of the chosen list; once it is selected, the listener shows its
     * value in the editor.
     */
    public void save(WLField shortFieldXmlVO) {
        ((DefaultListModel) selectedFieldsList.getModel()).addElement(shortFieldXmlVO);
    }

    /**
     * Returns a new list in displayed order that mixes attribute objects and text fields.
     */
    public ArrayList getResult() {
        ArrayList result = new ArrayList();
        for (int i = 0; i < selectedFieldsList.getModel().getSize(); i++) {
            result.add(selectedFieldsList.getModel().getElementAt(i));
        }
        return result;
    }
}
