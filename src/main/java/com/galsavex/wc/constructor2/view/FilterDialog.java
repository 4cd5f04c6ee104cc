/*
 * Modal dialog that edits a selection filter as a tree of conditions and bracket nodes, then
 * applies the result to the main window. initializeFilter must run first: it builds the field and
 * and/or combo boxes, creates or clones the filter, and hands them to the tree cell editor.
 * Adding, removing and grouping all follow one pattern: flatten the filter tree into a node list,
 * change that list, then rebuild a fresh root from it. Selecting a condition node refreshes the
 * condition table, and executeFilter pushes the edited filter into the current frame's tree node
 * and meta table.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.controller.listeners.MetaTreeListener;
import com.galsavex.wc.constructor2.model.FilterTreeCellEditor;
import com.galsavex.wc.constructor2.model.FilterTreeCellRenderer;
import com.galsavex.wc.constructor2.model.table.FilterTableModel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.sqleditor.filter.Condition;
import com.galsavex.wc.sqleditor.filter.FilterTree;
import com.galsavex.wc.sqleditor.filter.SqlFilter;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.renderer.BooleanCellRenderer;
import com.galsavex.wc.swing.treewalker.CollectNodesTreeWalker;
import com.galsavex.wc.util.FieldTypes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Диалоговое окно для задания условий на выборку.
 */
public class FilterDialog extends EscapeDialog {

    /**
     * Action buttons are created with localized captions at construction time;
     * removeConditionsButton gets its caption later from the Action set in addListeners.
     */
    private JButton                cleanFilterButton = new JButton(LocaleResources
                                                             .getString("dialog.filter.button.clearFilter")); 
    private JButton                addConditionButton = new JButton(LocaleResources
                                                           .getString("dialog.filter.button.addCondition")); 
    private JButton                removeConditionsButton = new JButton();
    private JButton                executeFilterButton = new JButton(LocaleResources.getString("button.ok")); 
    private JButton                removeFilterButton = new JButton(LocaleResources
                                                            .getString("dialog.filter.button.removeFilter")); 
    private JButton                closeButton = new JButton(LocaleResources.getString("button.cancel")); 

    /**
     * Редактируемый фильтр.
     */
    private SqlFilter              innerFilter = null;

    /**
     * Never read or written in this class.
     */
    private Vector                 factDscrAttrs = null;

    /**
     * Table bound to filterTableModel and shared with the tree renderer fcr; updateFilterTable
     * configures its per-cell editors for the selected condition.
     */
    private CustomCellTable        filterTable;

    /**
     * Model for filterTable; updateFilterTable rebinds it to the current condition.
     */
    private FilterTableModel       filterTableModel;

    /**
     * Metaobject whose field names, types and values drive the combo boxes and the default
     * condition; set by initializeFilter.
     */
    private MetaObject             metaObject;

    /**
     * Built in initializeFilter, so it is null until that call; used for column 0 of the condition
     * table and by the tree editor.
     */
    private JComboBox              fieldTypesBox;

    /**
     * And/or choice for column 3, also built in initializeFilter.
     */
    private JComboBox              unionTypeBox;

    private FilterTree             filterTree;

    private JButton                groupButton = new JButton("(");

    private JButton                ungroupButton = new JButton(")");

    /**
     * Tree cell editor, which renders through its own table t rather than filterTable.
     */
    private FilterTreeCellEditor   editor;

    /**
     * Second table model, owned by the editor's table t and refreshed through the editor in
     * updateFilterTable.
     */
    private FilterTableModel       ftm;

    private CustomCellTable        t;

    /**
     * Создает новое диалоговое окно с заданным родителем.
     * 
     * @param parent родитель
     */
    public FilterDialog(Frame parent) {
        // The true flag makes the dialog modal.
        super(parent, true);

        setTitle(LocaleResources.getString("dialog.filter.title")); 
        // Only builds widgets; the dialog holds no filter until initializeFilter is called.
        createGui();
    }

    /**
     * Создает графические компоненты.
     */
    private void createGui() {
        // Listeners are attached before the components are placed; they read fields only when
        // fired, so the order is harmless.
        addListeners();
        // Four column headers: field, comparison, value, and an unnamed fourth column that later
        // gets the and/or editor.
        Vector v = new Vector(4);
        v.add(LocaleResources.getString("dialog.filter.label.field")); 
        v.add(LocaleResources.getString("dialog.filter.label.compareType")); 
        v.add(LocaleResources.getString("dialog.filter.label.value")); 
        v.add(""); 
        filterTable = new CustomCellTable();
        filterTable.useSpecRenderers(true);
        // Both table models get the same header vector.
        filterTableModel = new FilterTableModel(this, v);
        filterTable.setModel(filterTableModel);

        JPanel bl = new JPanel(new BorderLayout());

        filterTree = new FilterTree();
        // The renderer draws tree rows through filterTable, while the editor below uses the
        // separate table t, so rendering and editing never share one table instance.
        FilterTreeCellRenderer fcr = new FilterTreeCellRenderer(filterTable);
        filterTree.setCellRenderer(fcr);

        ftm = new FilterTableModel(this, v);
        t = new CustomCellTable(ftm);
        t.useSpecRenderers(true);

        FilterTreeCellRenderer ftcr = new FilterTreeCellRenderer(t);

        editor = new FilterTreeCellEditor(filterTree, ftcr);
        filterTree.setCellEditor(editor);
        filterTree.setEditable(true);

        // The root is a blank container node; only its descendants are shown.
        filterTree.setRootVisible(false);
        filterTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // Bracket nodes carry strings as user objects, so only condition nodes refresh the
                // table.
                Object object = ((DefaultMutableTreeNode)e.getPath().getLastPathComponent())
                    .getUserObject();
                if (object instanceof Condition) {
                    updateFilterTable((Condition)object);
                }
            }
        });

        bl.add(new JScrollPane(filterTree), BorderLayout.CENTER);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(bl, BorderLayout.CENTER);

        JPanel ep = new JPanel(new BorderLayout());
        ep.setBorder(new EmptyBorder(3, 3, 3, 3));
        // Five rows for the editing buttons; the three dialog-result buttons go in a separate grid
        // at the bottom.
        JPanel epp = new JPanel(new GridLayout(5, 1, 0, 2));
        epp.add(addConditionButton);
        epp.add(removeConditionsButton);
        epp.add(cleanFilterButton);

        epp.add(groupButton);
        epp.add(ungroupButton);
        JPanel buttonPanel1 = new JPanel(new BorderLayout());
        buttonPanel1.add(epp, BorderLayout.NORTH);

        JPanel ppp = new JPanel(new GridLayout(3, 1, 0, 2));
        ppp.add(executeFilterButton);
        ppp.add(closeButton);
        ppp.add(removeFilterButton);
        ep.add(buttonPanel1, BorderLayout.NORTH);
        ep.add(ppp, BorderLayout.SOUTH);

        getContentPane().add(ep, BorderLayout.EAST);

        // pack lays out the components, but the fixed size set afterwards replaces the packed
        // size.
        pack();

        // Enter in the dialog triggers the OK button, which calls executeFilter.
        getRootPane().setDefaultButton(executeFilterButton);
        setSize(640, 350);
    }

    /**
     * Регистрирует слушателей событий.
     */
    private void addListeners() {
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // Puts initial focus on OK once the window is shown.
                executeFilterButton.requestFocus();
            };
        });

        executeFilterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                executeFilter();
            }
        });

        removeFilterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeFilter();
            }
        });

        cleanFilterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cleanFilter();
            }
        });

        addConditionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addCondition();
            }
        });

        // An Action is used so the same handler serves both the button and the Delete key binding.
        Action removeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                removeConditions();
            }
        };
        removeAction.putValue(Action.NAME, LocaleResources
            .getString("dialog.filter.button.removeConditions")); 
        removeConditionsButton.setAction(removeAction);

        // WHEN_IN_FOCUSED_WINDOW lets Delete remove the selected condition whichever component has
        // focus, including the tree.
        getRootPane().registerKeyboardAction(removeAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        closeButton.addActionListener(getEscapeAction());
        // This is the second listener on removeFilterButton, so a click both runs removeFilter and
        // calls escapeAction, and both dispose the dialog.
        removeFilterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                escapeAction();
            }
        });
        groupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Bracket nodes are recognized elsewhere only by equals on these exact strings,
                // spaces included, so the literals must match in every place.
                DefaultMutableTreeNode g = new DefaultMutableTreeNode("  (    ");
                openGroup(g);
            }
        });
        ungroupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DefaultMutableTreeNode g = new DefaultMutableTreeNode("  )    ");
                openGroup(g);
            }
        });
    }

    /**
     * Вставляет скобку рядом с выбранным узлом и перестраивает дерево фильтра.
     */
    private void openGroup(DefaultMutableTreeNode g) {
        // Without a selection there is no anchor for the bracket, so nothing changes.
        TreePath selectionPath = filterTree.getSelectionPath();
        if (selectionPath == null) {
            return;
        }
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selectionPath
            .getLastPathComponent();
        CollectNodesTreeWalker cntw = new CollectNodesTreeWalker(innerFilter);
        ArrayList list = new ArrayList();
        cntw.walkDown(list);
        // Position of the selected node in the flattened list; "(" is inserted at that index,
        // before the node, and ")" at index+1, after it.
        int index = list.indexOf(selectedNode);
        if (g.getUserObject().equals("  )    ")) {
            index++;
        }
        // Worked example: flattened [first entry, A, B] with B selected gives index 2; "(" becomes
        // [first entry, A, "(", B], while ")" becomes [first entry, A, B, ")"].
        list.add(index, g);

        DefaultMutableTreeNode root2 = new DefaultMutableTreeNode();
        DefaultMutableTreeNode parentNode = root2;
        // The loop starts at 1, so the first collected entry is never re-added. "(" is appended to
        // the current parent and becomes the new parent. ")" first climbs one level, staying put
        // if the parent is already root2, then is appended there. For [first entry, A, "(", B,
        // ")", C], root2 ends with children A, "(" holding B, ")", and C.
        for (int i = 1; i < list.size(); i++) {
            DefaultMutableTreeNode element = (DefaultMutableTreeNode)list.get(i);
            Object uo = element.getUserObject();
            if (uo.equals("  (    ")) {
                parentNode.add(element);
                parentNode = element;
            } else if (uo.equals("  )    ")) {
                TreeNode parent = parentNode.getParent();
                if (parent != null) {
                    parentNode = (DefaultMutableTreeNode)parent;
                }
                parentNode.add(element);
            } else {
                parentNode.add(element);
            }
        }
        innerFilter.setRoot(root2);
        // The selected node object is kept, so it is reselected at its new path; the inserted
        // bracket is expanded so grouped children stay visible.
        filterTree.setSelectionPath(new TreePath(selectedNode.getPath()));
        filterTree.expandPath(new TreePath(g.getPath()));
        // updateUI is used to make the tree pick up the replaced root.
        filterTree.updateUI();
    }

    /**
     * Установка данных в фильтр.
     * 
     * @param proccessFilter обрабатываемый фильтр
     * @param metaObj МО, по которому работаем с фильтром
     * @param kv не используется
     */
    public void initializeFilter(SqlFilter proccessFilter, MetaObject metaObj, int kv) {

        // The field order from getMetaObjectFieldNames sets the combo indexes, which must line up
        // with the field numbers used by conditions.
        metaObject = metaObj;
        String[] factFields = metaObj.getMetaObjectFieldNames();
        Vector v = new Vector(factFields.length);
        for (int i = 0; i < factFields.length; i++) {
            // Each label comes from the resource key "tablehead." plus the lower-cased field name.
            String key = "tablehead." + factFields[i].toLowerCase();
            v.add(LocaleResources.getString(key));
        }
        fieldTypesBox = new JComboBox(v);
        Vector v2 = new Vector(2);
        // Union choices are the Russian words for "and" and "or".
        v2.add("и"); 
        v2.add("или"); 
        unionTypeBox = new JComboBox(v2);

        // A null or condition-free filter is replaced by a new one with an empty root.
        // addCondition then takes its else branch and adds one default condition, so
        // getCondition(0) below has something to return.
        if ((proccessFilter == null) || (proccessFilter.getConditions().size() == 0)) {
            innerFilter = new SqlFilter(new DefaultMutableTreeNode(), LocaleResources.getLocale());
            filterTree.setFilter(innerFilter);
            addCondition();
        } else {
            // The dialog edits the object returned by clone(), not the reference passed in;
            // executeFilter later clones again before storing.
            innerFilter = (SqlFilter)proccessFilter.clone();
            filterTree.setFilter(innerFilter);
        }
        // The editor needs the combos built above, so this must follow their creation.
        editor.setFieldTypesBox(fieldTypesBox);
        editor.setUnionTypeBox(unionTypeBox);
        editor.setMetaObject(metaObject);

        // Selects the first visible row, which fires the selection listener; the explicit call
        // below still loads condition 0 into the table.
        filterTree.setSelectionRow(0);
        updateFilterTable(innerFilter.getCondition(0));
    }

    /**
     * Установка данных в таблицу условий, при этом учитываются типы
     * параметров, заданных в условии.
     * @param condition отображаемое условие
     */
    public void updateFilterTable(Condition condition) {
        // With no conditions the table and editor are left as they are.
        if (innerFilter.getConditions().size() > 0) {
            filterTableModel.setCondition(condition);

            // A structure change makes the table rebuild its columns, and the model is then set
            // again on the table.
            filterTableModel.fireTableStructureChanged();
            filterTable.setModel(filterTableModel);
            // The field combo is installed only when cell (0,0) does not already edit through a
            // JComboBox, which keeps repeated calls from replacing an existing combo editor.
            if (!(((DefaultCellEditor)filterTable.getCellEditor(0, 0)).getComponent() instanceof JComboBox)) {
                filterTable.setCellEditor(0, 0, new DefaultCellEditor(fieldTypesBox));
            }
            
            
            if (!(((DefaultCellEditor)filterTable.getCellEditor(0, 1)).getComponent() instanceof JComboBox)) {
                // The operator list depends on the type of the field numbered by the filter's
                // first condition. Integer and double share getCompares, string and CLOB share
                // getCompareStrings, boolean uses getCompareBooleans, and undefined uses
                // getComparesForNull. Any other type leaves the cell's editor unchanged.
                switch (metaObject.getMetaObjectFieldTypes()[innerFilter.getCondition(0)
                    .getFieldNum()]) {
                    case FieldTypes.UNDEFINED:
                        filterTable.setCellEditor(0, 1, new DefaultCellEditor(new JComboBox(condition
                            .getComparesForNull())));
                        break;
                    case FieldTypes.INTEGER:
                        filterTable.setCellEditor(0, 1, new DefaultCellEditor(new JComboBox(condition
                            .getCompares())));
                        break;
                    case FieldTypes.STRING:
                        filterTable.setCellEditor(0, 1, new DefaultCellEditor(new JComboBox(condition
                            .getCompareStrings())));
                        break;
                    case FieldTypes.BOOLEAN:
                        filterTable.setCellEditor(0, 1, new DefaultCellEditor(new JComboBox(condition
                            .getCompareBooleans())));
                        break;
                    case FieldTypes.DOUBLE:
                        filterTable.setCellEditor(0, 1, new DefaultCellEditor(new JComboBox(condition
                            .getCompares())));
                        break;
                    case FieldTypes.CLOB:
                        filterTable.setCellEditor(0, 1, new DefaultCellEditor(new JComboBox(condition
                            .getCompareStrings())));
                        break;
                }
            }
            // A checkbox-style editor is installed only when the value cell holds a Boolean; other
            // values keep the table's default editor.
            if (filterTable.getValueAt(0, 2) instanceof Boolean) {
                filterTable.setCellEditor(0, 2, new DefaultCellEditor(new BooleanCellRenderer()));
            }
            // Unlike columns 0 and 1, the and/or editor is reinstalled on every call.
            filterTable.setCellEditor(0, 3, new DefaultCellEditor(unionTypeBox));
            filterTable.getColumnModel().getColumn(0).setPreferredWidth(150);
            filterTable.getColumnModel().getColumn(1).setPreferredWidth(100);
            filterTable.getColumnModel().getColumn(2).setPreferredWidth(150);
            filterTable.getColumnModel().getColumn(3).setPreferredWidth(30);
            filterTable.repaint();
            if (filterTree != null) {
                filterTree.repaint();
            }
            ((FilterTreeCellEditor)filterTree.getCellEditor()).updateFilterTable(ftm, t,
                condition);
        }
    }

    /**
     * Действие "Применить".
     */
    public void executeFilter() {
        // The dialog is disposed before the filter is applied. Because the dialog is modal, the
        // caller continues once it closes.
        dispose();
        MetaTree tr = Kernel.getInstance().getCurrentFrame().getTree();
        // This needs a selection in the main tree, because getSelectionPath is dereferenced
        // without a null check.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)tr.getSelectionPath()
            .getLastPathComponent();
        // When a metaobject node itself is selected, the filter goes to its parent node instead;
        // otherwise it goes to the selected node.
        if (((MetaTreeObject)node.getUserObject()).getObject() instanceof MetaObject) {
            node = (DefaultMutableTreeNode)node.getParent();
        }

        if (node != null) {
            ((MetaTreeObject)node.getUserObject()).setFilter((SqlFilter)innerFilter.clone());

            // The node is refreshed before being expanded, so the expansion shows the refreshed
            // children.
            Kernel.getInstance().manualRefresh(node);
            tr.expandPath(new TreePath(node.getPath()));
            tr.revalidate();

            MetaTreeListener.change(node, null, false);

            // Selects the first child if the refresh produced any children.
            if (node.getChildCount() > 0) {
                tr.setSelectionPath(new TreePath(((DefaultMutableTreeNode)node.getChildAt(0)).getPath()));
            }
        }

        MetaObjectTable metaTable = Kernel.getInstance().getCurrentFrame().getMetaTable();
        // The meta table is reinitialised with the edited filter, and its first row is selected.
        metaTable.setFilter(innerFilter);
        metaTable.initTable();
        metaTable.getSelectionModel().setSelectionInterval(0, 0);
    }

    /**
     * Действие "Удалить фильтр".
     */
    public void removeFilter() {
        // Applying an empty filter pushes a condition-free filter into both the tree node and the
        // table.
        innerFilter.removeAllConditions();
        executeFilter();
    }

    /**
     * Действие "Добавить условие".
     */
    private void addCondition() {
        TreePath path = filterTree.getSelectionPath();
        // Insert-after-selection needs a selection and at least one condition. Otherwise the else
        // branch seeds an empty tree and does nothing when the tree already has children.
        if ((path != null) && (innerFilter.getConditions().size() > 0)) {
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)path
                .getLastPathComponent();
            CollectNodesTreeWalker cntw = new CollectNodesTreeWalker(innerFilter);
            ArrayList list = new ArrayList();
            cntw.walkDown(list);
            int index = list.indexOf(selectedNode);
            // A new condition defaults to equality on field 0, with that field's value from the
            // metaobject.
            Condition cond = new Condition(metaObject, Condition.EQUALITY, metaObject.getMetaObjectFieldValue(0), 0, LocaleResources.getLocale());
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(cond);
            // Inserting at index+1 places the new condition directly after the selected node, at
            // that node's nesting level as rebuilt by the loop below.
            list.add(index + 1, node);

            DefaultMutableTreeNode root2 = new DefaultMutableTreeNode();
            DefaultMutableTreeNode parentNode = root2;
            // The rebuild follows the same bracket rules as openGroup, again skipping the first
            // collected entry.
            for (int i = 1; i < list.size(); i++) {
                DefaultMutableTreeNode element = (DefaultMutableTreeNode)list.get(i);
                Object uo = element.getUserObject();
                if (uo.equals("  (    ")) {
                    parentNode.add(element);
                    parentNode = element;
                } else if (uo.equals("  )    ")) {
                    TreeNode parent = parentNode.getParent();
                    if (parent != null) {
                        parentNode = (DefaultMutableTreeNode)parent;
                    }
                    parentNode.add(element);
                } else {
                    parentNode.add(element);
                }
            }
            innerFilter.setRoot(root2);
            // The new condition is selected, which fires the selection listener and loads it into
            // the table.
            filterTree.setSelectionPath(new TreePath(node.getPath()));
            filterTree.updateUI();
        } else {
            // This reads the root from the tree's model rather than from innerFilter.
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)filterTree.getModel().getRoot();
            if (root.getChildCount() == 0) {
                Condition cond = new Condition(metaObject, Condition.EQUALITY, metaObject.getMetaObjectFieldValue(0), 0, LocaleResources.getLocale());
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(cond);
                root.add(node);
                filterTree.setSelectionPath(new TreePath(node.getPath()));
                filterTree.updateUI();
            }
        }
 
    }

    /**
     * Действие "Удалить условия".
     */
    private void removeConditions() {

        TreePath selectionPath = filterTree.getSelectionPath();
        if (selectionPath == null) {
            return;
        }
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selectionPath
            .getLastPathComponent();
        // Only condition nodes are removed; a selected bracket node leaves the tree unchanged.
        if (selectedNode.getUserObject() instanceof Condition) {
            // The next selection is chosen before removal while the tree links still exist. The
            // order tried is next leaf, previous leaf, next sibling, previous sibling, then the
            // parent.
            DefaultMutableTreeNode nextSelectedNode = selectedNode.getNextLeaf();
            if (nextSelectedNode == null) {
                nextSelectedNode = selectedNode.getPreviousLeaf();
                if (nextSelectedNode == null) {
                    nextSelectedNode = selectedNode.getNextSibling();
                    if (nextSelectedNode == null) {
                        nextSelectedNode = selectedNode.getPreviousSibling();
                        if (nextSelectedNode == null) {
                            nextSelectedNode = (DefaultMutableTreeNode)selectedNode.getParent();
                        }
                    }
                }
            }
            CollectNodesTreeWalker cntw = new CollectNodesTreeWalker(innerFilter);
            ArrayList list = new ArrayList();
            cntw.walkDown(list);

            // Removal is by object identity in the flattened list, so only the selected node is
            // dropped.
            list.remove(selectedNode);
            DefaultMutableTreeNode root2 = new DefaultMutableTreeNode();
            DefaultMutableTreeNode parentNode = root2;
            for (int i = 1; i < list.size(); i++) {
                DefaultMutableTreeNode element = (DefaultMutableTreeNode)list.get(i);
                // Children are cleared before re-adding, so each node ends up with only the
                // children this pass gives it.
                element.removeAllChildren();
                Object uo = element.getUserObject();
                if (uo.equals("  (    ")) {
                    parentNode.add(element);
                    parentNode = element;
                } else if (uo.equals("  )    ")) {
                    TreeNode parent = parentNode.getParent();
                    if (parent != null) {
                        parentNode = (DefaultMutableTreeNode)parent;
                    }
                    parentNode.add(element);
                } else {
                    parentNode.add(element);
                }
            }
            innerFilter.setRoot(root2);
            // The chosen node may be one that the rebuild has placed at a new path; its path is
            // read after the rebuild.
            if (nextSelectedNode != null) {
                filterTree.setSelectionPath(new TreePath(nextSelectedNode.getPath()));
            }

            filterTree.updateUI();
        }
    }

    /**
     * Действие "Очистить фильтр".
     */
    private void cleanFilter() {
        // This replaces the root with an empty node but leaves the condition table showing its
        // last condition.
        innerFilter.setRoot(new DefaultMutableTreeNode());
        filterTree.updateUI();
    }

    /**
     * Действие закрытия диалога.
     */
    public void escapeAction() {
        // Closes without applying; innerFilter is simply dropped with the dialog.
        dispose();
    }
    
    /**
     * Exposes the live tree component itself.
     */
    public JTree getFilterTree() {
        return filterTree;
    }

}
