/*
 * Lets the user pick an ordered subset of layers. The left list holds every layer from the
 * meta-model manager and the right list holds the chosen ones. A double-click moves an entry
 * between the lists, and the up and down buttons reorder the chosen list. init rebuilds both lists
 * only when it gets a different fact, then initForm restores a saved choice from an XML form
 * description, resolving each stored value as a layer id or else by a lookup with the given type.
 * The fact field decides whether init rebuilds, and getResult reports the chosen layers in
 * displayed order.
 */
package com.galsavex.wc.weblite;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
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
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class WLGraphicPanel extends JPanel implements WLComplexInterface {
    /**
     * Source list of layers not yet chosen; init replaces its model each time it rebuilds.
     */
    private JList allFieldsList;
    /**
     * Chosen layers, in the order that getResult reports them.
     */
    private JList selectedFieldsList;
    /**
     * Fact from the last rebuilding init, compared with equals to decide whether to rebuild; null
     * before the first init and after resetFact.
     */
    private FactDscrValue fact;

    public WLGraphicPanel() {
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
                // Moving up removes the selected entry and reinserts it one slot earlier, so index
                // 2 becomes 1; index 0 (already on top) and -1 (no selection) are ignored.
                int index = selectedFieldsList.getSelectedIndex();
                if (index > 0) {
                    Object item = selectedFieldsList.getSelectedValue();
                    ((DefaultListModel) selectedFieldsList.getModel()).removeElementAt(index);
                    ((DefaultListModel) selectedFieldsList.getModel()).add(index - 1, item);
                    // Reselecting by value keeps the moved item highlighted and scrolled into
                    // view, so repeated clicks keep moving it.
                    selectedFieldsList.setSelectedValue(item, true);
                }
            }
        });
        JButton downButton = new JButton("Вниз");
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int index = selectedFieldsList.getSelectedIndex();
                // With 4 entries only indices 0 to 2 pass, so the last entry and an empty
                // selection stay where they are.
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
                // A double-click moves the highlighted layer to the end of the chosen list.
                if (e.getClickCount() == 2) {
                    int index = allFieldsList.getSelectedIndex();
                    if (index > -1) {
                        Object selectedObject = allFieldsList.getSelectedValue();
                        ((DefaultListModel) allFieldsList.getModel()).removeElement(selectedObject);
                        // Reusing the old index highlights the entry that slid into the emptied
                        // slot; the size check skips this once the list is empty.
                        if (allFieldsList.getModel().getSize() > 0) {
                            allFieldsList.setSelectedIndex(index);
                        }
                        ((DefaultListModel) selectedFieldsList.getModel()).addElement(selectedObject);
                    }
                }
            }
        });
        // The reverse move appends the layer to the end of the source list, not at its former
        // position.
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
                        ((DefaultListModel) allFieldsList.getModel()).addElement(selectedObject);
                    }
                }
            }
        });
        modalPanel.add(new JScrollPane(selectedFieldsList), BorderLayout.CENTER);
        modalPanel.add(buttonPanel, BorderLayout.SOUTH);
        // All layers in the left pane, chosen layers in the right pane with the reorder buttons
        // beneath.
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                new JScrollPane(allFieldsList), modalPanel), BorderLayout.CENTER);
    }

    public FactDscrValue getFact() {
        return fact;
    }

    /**
     * fact must not be null because equals is called on it; for the same fact nothing happens, so
     * the user's current choice survives and xml and type are ignored.
     */
    public void init(FactDscrValue fact, String xml, int type) {
        if (!fact.equals(this.fact)) { //если переходим на новый факт, то обновляем списки слоёв
            this.fact = fact;
            DefaultListModel model = new DefaultListModel();
            // Every layer known to the manager is offered, and the chosen list is cleared before
            // initForm moves the saved layers across.
            List layers = LayerValue.getAllObjects(MetaObjectTypes.LAYER, Kernel.getInstance().getSuperMetaModelManager());
            for (int i = 0; i < layers.size(); i++) {
                model.addElement(layers.get(i));
            }
            allFieldsList.setModel(model);
            selectedFieldsList.setModel(new DefaultListModel());
            initForm(xml, type);
            // Both lists get an initial highlight after the saved choice is restored.
            allFieldsList.setSelectedIndex(0);
            selectedFieldsList.setSelectedIndex(0);
        }
    }

    /**
     * A null description leaves both lists as they are.
     */
    public void initForm(String formDescription, int type) {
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
                // A parse error is reported, not rethrown, so the loop below still runs over
                // whatever entries the handler had put on the stack.
                Kernel.getInstance().showError(ex);
            }
            // Each popped entry is inserted at index 0, so the chosen list ends up in the reverse
            // of pop order.
            while (!st.isEmpty()) {
                WLField el = (WLField) st.pop();
                LayerValue l = null;
                try {
                    // The stored value is first read as a numeric layer id; a non-numeric value or
                    // a failed lookup goes to the catch, which searches by value and type and
                    // takes the first match.
                    int layerId = Integer.parseInt(el.getValue());
                    l = LayerValue.getLayer(layerId, Kernel.getInstance().getSuperMetaModelManager());
                } catch (Exception ex) {
                    List found = LayerValue.getLayersAny(el.getValue(), type, Kernel.getInstance().getSuperMetaModelManager());
                    if (found.isEmpty()) {
                        // Values that match no layer are skipped instead of being added.
                        continue;
                    }
                    // The resolved layer is also removed from the source list, found there through
                    // equals.
                    l = (LayerValue) found.get(0);
                }
                ((DefaultListModel) selectedFieldsList.getModel()).insertElementAt(l, 0);
                ((DefaultListModel) allFieldsList.getModel()).removeElement(l);
            }
        }
    }

    /**
     * Clearing the fact makes the next init rebuild both lists even for the same fact.
     */
    public void resetFact() {
        fact = null;
    }

    /**
     * This panel gives callers no single current or selected value and always returns null, and
     * save does nothing.
     */
    public Object getCurrentValue() {
        return null;
    }

    public Object getSelectedValue() {
        return null;
    }

    public void save(WLField shortFieldXmlVO) {
    }

    /**
     * Returns a new list of the chosen layers in displayed order, empty if none were chosen.
     */
    public ArrayList getResult() {
        ArrayList result = new ArrayList();
        for (int i = 0; i < selectedFieldsList.getModel().getSize(); i++) {
            result.add(selectedFieldsList.getModel().getElementAt(i));
        }
        return result;
    }
}
