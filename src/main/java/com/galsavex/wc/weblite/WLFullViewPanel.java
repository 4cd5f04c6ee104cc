/*
 * Builds a Swing editor in which the user puts together a selection tree of facts and attributes
 * by picking them from a fact-structure tree. The left side holds a WLFullTreeModel tree that
 * fills itself lazily on expansion, with a list of the attributes of the fact selected there. The
 * right side holds the selection tree, buttons that add, delete and reorder its nodes, and a
 * WLComplexFieldPanel that shows the value of a selected WLField. init must run first: it stores
 * the fact, roots the fact tree and rebuilds the selection tree from XML. Every edit goes through
 * the selection model, and getResult hands that model back.
 */
package com.galsavex.wc.weblite;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.constructor2.view.MetaTreeCellRenderer;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.util.WCStack;
import com.galsavex.wc.util.WLField;
import com.galsavex.wc.util.WLFullHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Besides its own buttons, the panel serves WLComplexInterface, which WLComplexFieldPanel receives
 * as this; getCurrentValue, getSelectedValue and save answer for both trees through it.
 */
public class WLFullViewPanel extends JPanel implements WLComplexInterface {

    private JTree factTree;//дерево со структурой фактов
    private JTree selectTree; //дерево выборки
    private WLFullTreeModel treeModel;
    private WLFullSelectTreeModel selectionModel;

    private WLComplexFieldPanel complexFieldPanel;

    private JList attrsList;
    /**
     * Fact set by init and read by initForm: it is the root of a fresh selection tree and the
     * context for resolving attribute aliases.
     */
    private FactDscrValue fact;


    public WLFullViewPanel() {
        createGui();
    }

    private void createGui() {
        setLayout(new BorderLayout());
        treeModel = new WLFullTreeModel(null);
        factTree = new JTree(treeModel);
        MetaTreeCellRenderer metaTreeCellRenderer = new MetaTreeCellRenderer();
        factTree.setCellRenderer(metaTreeCellRenderer);//Настройка отображения элементов дерева

        // Children are built only when a node is about to open, because the fact graph can be
        // followed without end through parent and child groups.
        factTree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                DefaultMutableTreeNode tn = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
                // expandTreeNode marks the node full afterwards, so each node's children are built
                // once and not rebuilt on later expansions.
                if (!((MetaTreeObject) tn.getUserObject()).isFull()) {
                    treeModel.expandTreeNode(tn);
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });

        factTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent event) {
                DefaultMutableTreeNode tn = null;
                if (event.getNewLeadSelectionPath() != null) {
                    tn = (DefaultMutableTreeNode) event.getNewLeadSelectionPath().getLastPathComponent();
                }
                // A null lead path (selection cleared) leaves the attribute list unchanged; any
                // non-fact node, such as a group, empties it.
                if (tn != null) {
                    Object o = ((MetaTreeObject) tn.getUserObject()).getObject();
                    if (o instanceof FactDscrValue) {
                        DefaultListModel model = new DefaultListModel();
                        List lst = ((FactDscrValue) o).getFactDscrAttrs();
                        for (int i = 0; i < lst.size(); i++) {
                            model.addElement(lst.get(i));
                        }
                        attrsList.setModel(model);
                    } else {
                        attrsList.setListData(new Vector(0));
                    }
                }
            }
        });
        // Created after the listener above, which reads the field only when an event fires, after
        // createGui has finished.
        attrsList = new JList();

        JPanel rightPanel = new JPanel(new BorderLayout());
        selectionModel = new WLFullSelectTreeModel(null);
        selectTree = new JTree(selectionModel);
        selectTree.setCellRenderer(metaTreeCellRenderer);

        // Mirrors a WLField's value into the text area of the complex field panel so the user can
        // see or edit it; other nodes clear the area.
        selectTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent event) {
                DefaultMutableTreeNode tn = null;
                if (event.getNewLeadSelectionPath() != null) {
                    tn = (DefaultMutableTreeNode) event.getNewLeadSelectionPath().getLastPathComponent();
                }
                if (tn != null) {
                    Object o = ((MetaTreeObject) tn.getUserObject()).getObject();
                    if (o instanceof WLField) {
                        complexFieldPanel.complexArea.setText(((WLField) o).getValue());
                    } else {
                        complexFieldPanel.complexArea.setText("");
                    }
                }
            }
        });

        JPanel selPanel = new JPanel();
        JButton b1 = new JButton("Добавить факт");
        b1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TreePath tp = factTree.getSelectionPath();
                if (tp != null) {
                    DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) tp.getLastPathComponent();
                    if (dmtn != null) {
                        Object o = ((MetaTreeObject) dmtn.getUserObject()).getObject();
                        // A parent and a grandparent are required so that only fact nodes placed
                        // under a group count; the root fact is excluded.
                        if (o instanceof FactDscrValue && dmtn.getParent() != null && dmtn.getParent().getParent() != null) {
                            int type = 2;//type = 2 - Родительские
                            // The parent here is a group node holding a String; a fact under the
                            // child group is added with type 1, and any other fact with type 2.
                            if (((String) ((MetaTreeObject) ((DefaultMutableTreeNode) dmtn.getParent()).getUserObject()).getObject()).equals(WLFullTreeModel.childGroup)) {
                                type = 1;//type = 1 - Дочерние
                            }
                            addMetaObject((MetaObject) o, type);
                        }
                    }
                }
            }
        });
        JButton b2 = new JButton("Добавить атрибут");
        b2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Adds the attribute picked in the list with type -1, which addMetaObject treats
                // as an attribute.
                Object value = attrsList.getSelectedValue();
                if (value != null) {
                    addMetaObject((MetaObject) value, -1);
                }
            }
        });

        JButton b3 = new JButton("Удалить");
        b3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                delSelectedNode();
            }
        });

        JButton b4 = new JButton("Вверх");
        b4.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TreePath tp = selectTree.getSelectionPath();
                if (tp != null) {
                    DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) tp.getLastPathComponent();
                    DefaultMutableTreeNode dmtnParent = (DefaultMutableTreeNode) dmtn.getParent();
                    if (dmtnParent != null) {
                        // The node is removed and reinserted one slot earlier, e.g. index 2 goes
                        // to 1; index 0 is already first and is left alone.
                        int index = dmtnParent.getIndex(dmtn);
                        if (index > 0) {
                            selectionModel.removeNodeFromParent(dmtn);
                            selectionModel.insertNodeInto(dmtn, dmtnParent, index - 1);
                            tp = new TreePath(dmtn.getPath());
                            selectTree.scrollPathToVisible(tp);
                            // Reselects the moved node, since removing it from the model takes it
                            // out of the selection.
                            selectTree.setSelectionPath(tp);
                        }
                    }
                }
            }
        });
        JButton b5 = new JButton("Вниз");
        b5.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TreePath tp = selectTree.getSelectionPath();
                if (tp != null) {
                    DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) tp.getLastPathComponent();
                    DefaultMutableTreeNode dmtnParent = (DefaultMutableTreeNode) dmtn.getParent();
                    if (dmtnParent != null) {
                        int index = dmtnParent.getIndex(dmtn);
                        // The last child cannot move down. For 3 children at index 1, removal
                        // leaves 2 and reinsertion at 2 makes it last.
                        if (index > -1 && index < (dmtnParent.getChildCount() - 1)) {
                            selectionModel.removeNodeFromParent(dmtn);
                            selectionModel.insertNodeInto(dmtn, dmtnParent, index + 1);
                            tp = new TreePath(dmtn.getPath());
                            selectTree.scrollPathToVisible(tp);
                            selectTree.setSelectionPath(tp);
                        }
                    }
                }
            }
        });

        selPanel.add(b1);
        selPanel.add(b2);
        selPanel.add(b3);
        selPanel.add(b4);
        selPanel.add(b5);

        complexFieldPanel = new WLComplexFieldPanel(this);
        rightPanel.add(new JScrollPane(selectTree), BorderLayout.CENTER);
        rightPanel.add(selPanel, BorderLayout.SOUTH);
        JSplitPane jsp1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, rightPanel, complexFieldPanel);
        jsp1.setDividerLocation(400);
        JSplitPane jsp2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(factTree), new JScrollPane(attrsList));
        jsp2.setDividerLocation(300);
        JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jsp2, jsp1);
        jsp.setDividerLocation(300);

        add(jsp, BorderLayout.CENTER);
    }

    /**
     * Adds under the node selected in the selection tree and does nothing when none is selected.
     */
    public void addMetaObject(MetaObject o, int type) {
        //type = -1 - атрибут, 1 - дочерний факт, 2 - родительский факт
        DefaultMutableTreeNode dmtn;
        TreePath tp = selectTree.getSelectionPath();

        if (tp != null) {
            dmtn = (DefaultMutableTreeNode) tp.getLastPathComponent();
            // Attribute nodes get no children: when an attribute is selected, the new node goes
            // under its parent instead.
            if (((MetaObject) ((MetaTreeObject) dmtn.getUserObject()).getObject()).getMetaObjectType() == MetaObjectTypes.FACTDSCRATTR) {
                dmtn = (DefaultMutableTreeNode) dmtn.getParent();
            }
            addMetaObject(dmtn, o, type);
        }
    }

    public void addMetaObject(DefaultMutableTreeNode dmtn, MetaObject o, int type) {
        // The display type is the meta-object type shifted by 64, e.g. a type of 3 becomes 67; the
        // type argument (-1 attribute, 1 child, 2 parent) is kept alongside it.
        MetaTreeObject mto = new MetaTreeObject(o, o.getMetaObjectType() + 63 + 1, type);//смещение +64 к типу метаобъекта
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(mto);
        // Appended as the last child through the model, so the tree view is told about the
        // insertion, then selected and scrolled into view.
        selectionModel.insertNodeInto(node, dmtn, dmtn.getChildCount());
        TreePath tp = new TreePath(node.getPath());
        selectTree.scrollPathToVisible(tp);
        selectTree.setSelectionPath(tp);
    }

    public void delSelectedNode() {
        TreePath tp = selectTree.getSelectionPath();
        if (tp != null) {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) tp.getLastPathComponent();
            // The root has no parent and is never removed; after a removal the parent path becomes
            // the selection.
            if (dmtn != null && (DefaultMutableTreeNode) dmtn.getParent() != null) {
                selectionModel.removeNodeFromParent(dmtn);
                tp = tp.getParentPath();
                selectTree.scrollPathToVisible(tp);
                selectTree.setSelectionPath(tp);
            }
        }
    }

    /**
     * The fact is stored before initForm, which reads it; the list and the text area are cleared
     * because the old selection no longer applies.
     */
    public void init(FactDscrValue dscr, String xmlString, int modelId) {
        fact = dscr;
        treeModel.initTreeModel(dscr, modelId);
        initForm(xmlString, modelId);
        attrsList.setListData(new Vector(0));
        complexFieldPanel.complexArea.setText("");
    }

    /**
     * WLFullHandler fills the stack with tree nodes whose user objects are WLField values. Each
     * popped node is turned into a MetaTreeObject tree by initNode, and the last one popped
     * becomes the selection root.
     */
    public void initForm(String xmlString, int modelId) {
        DefaultMutableTreeNode fields = null;
        if (xmlString != null) {
            InputSource is = new InputSource(new StringReader(xmlString));
            WLFullHandler handler = new WLFullHandler();
            WCStack stack = new WCStack();
            handler.init(stack);
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // External general and parameter entities are turned off, so the parser does not
                // load content that the XML names outside itself.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.newSAXParser().parse(is, handler);//Разбор полученной строки xml
            } catch (Exception e) {
                (Kernel.getInstance()).showError(e);
            }
            // A parse error is reported through Kernel, and the loop still uses whatever the
            // handler had pushed before it failed.
            while (!stack.isEmpty()) {
                // fields ends up as the last element popped; if that element is null, the fallback
                // below is taken.
                fields = (DefaultMutableTreeNode) stack.pop();
                if (fields != null) {
                    initNode(fields, modelId, fact);
                }
            }
        }
        // With no XML, an empty stack or a null last element, the selection tree starts again from
        // the stored fact.
        if (fields == null) {
            selectionModel.init(fact);
        } else {
            selectionModel.setRoot(fields);
        }
    }

    /**
     * Преобразование для нужного отображения в элементе дерева выборки
     */
    private void initNode(DefaultMutableTreeNode node, int modelId, FactDscrValue dscrValue) {
        // The switch acts on the WLField type: 1 keeps the field wrapped as an attribute entry, 0
        // resolves a real attribute and 2 resolves a fact. Any other type keeps the bare WLField,
        // though its children are still converted.
        WLField wlField = (WLField) node.getUserObject();
        switch (wlField.getType()) {
            case 1:
                node.setUserObject(new MetaTreeObject(wlField, MetaTreeObject.VALUE_FACTDSCRATTR));
                break;
            case 0:
                FactDscrAttrValue dscrAttrValue = null;
                try {
                    // The value is first read as a numeric attribute id. If it is not a number, or
                    // the lookup throws, it is treated as an alias of the fact currently in scope.
                    dscrAttrValue = FactDscrAttrValue.getFactDscrAttr(Integer.parseInt(wlField.getValue()), (Kernel.getInstance()).getSuperMetaModelManager());
                } catch (Exception e) {
                    dscrAttrValue = dscrValue.getFactDscrAttrByAlias(wlField.getValue());
                }
                node.setUserObject(new MetaTreeObject(dscrAttrValue, MetaTreeObject.VALUE_FACTDSCRATTR));
                break;
            case 2:
                // The value names the fact's primary-key table field in this model; the node is
                // shown with type 67 and keeps the field's id.
                FactDscrValue dscr = FactDscrValue.getFactDscrByPKTableFieldNameAndInnerType(wlField.getValue(), modelId, (Kernel.getInstance()).getSuperMetaModelManager());
                node.setUserObject(new MetaTreeObject(dscr, 67, wlField.getId()));
                // The fact becomes the scope for its own subtree only: e.g. under fact A, a child
                // type 0 alias is looked up on A, while siblings of A keep the outer fact.
                dscrValue = dscr;
                break;
        }
        // Children are converted after their parent, so a type 2 parent has set dscrValue before
        // its attributes are resolved.
        for (int i = 0; i < node.getChildCount(); i++) {
            initNode((DefaultMutableTreeNode) node.getChildAt(i), modelId, dscrValue);
        }
    }

    /**
     * Clears the stored fact; a later initForm then starts the selection tree from null.
     */
    public void resetFact() {
        fact = null;
    }

    @Override
    public Object getCurrentValue() {
        // Serves the complex field panel: the attribute chosen in the list, or null when none is
        // chosen.
        return attrsList.getSelectedValue();
    }

    @Override
    public Object getSelectedValue() {
        // Returns the raw object of the selected selection node (a MetaObject or WLField), or null
        // with no selection.
        TreePath tp = selectTree.getSelectionPath();
        if (tp != null) {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) tp.getLastPathComponent();
            MetaTreeObject mto = (MetaTreeObject) dmtn.getUserObject();
            return mto.getObject();
        }
        return null;
    }

    @Override
    public void save(WLField field) {
        DefaultMutableTreeNode dmtn;
        TreePath tp = selectTree.getSelectionPath();
        if (tp != null) {
            dmtn = (DefaultMutableTreeNode) tp.getLastPathComponent();
            // As in addMetaObject, a selected attribute sends the new field to its parent, so
            // fields sit beside attributes and never under them.
            if (((MetaObject) ((MetaTreeObject) dmtn.getUserObject()).getObject()).getMetaObjectType() == MetaObjectTypes.FACTDSCRATTR) {
                dmtn = (DefaultMutableTreeNode) dmtn.getParent();
            }
            // The WLField is stored with -1 for both its display type and its add type.
            MetaTreeObject mto = new MetaTreeObject(field, -1, -1);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(mto);
            selectionModel.insertNodeInto(node, dmtn, dmtn.getChildCount());
            tp = new TreePath(node.getPath());
            selectTree.scrollPathToVisible(tp);
            selectTree.setSelectionPath(tp);
        }
    }


    /**
     * Returns the live selection model itself, so the caller sees every later edit made in this
     * panel.
     */
    public DefaultTreeModel getResult() {
        return selectionModel;
    }

}
