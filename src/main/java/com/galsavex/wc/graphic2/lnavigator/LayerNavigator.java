/*
 * Shows the map's layers as a tree in a dialog, with a combo box for picking the active layer and
 * check boxes that set flags on the selected tree node. initTree(MMap) builds the tree from the
 * map's root groups and collects every layer leaf on the way into the sorted combo list.
 * addTreeObject and delSelectedNode keep the tree and the combo in step. Mouse clicks and combo
 * choices are passed to the LayerManager, which holds the current and last active objects. work()
 * records the switched-on layers before showing the dialog, so that testResultOnRepaint can later
 * grade how much that set has changed.
 */
package com.galsavex.wc.graphic2.lnavigator;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.ClientGroupLayerValue;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Класс, реализующий окно навигации по слоям.
 *
 */
public class LayerNavigator extends JDialog {

    // ---------------------------------------------------------- Private data
    private JLabel jLabel1 = new JLabel();
    /**
     * Created once by initTree(DefaultMutableTreeNode); later rebuilds only swap its root, so the
     * listeners attached there stay in place.
     */
    private LayerTree layerTree;
    protected JComboBox activeCBox = new JComboBox();
    protected JCheckBox scriptBox = new JCheckBox();
    protected JCheckBox srazuBox = new JCheckBox();
    protected JCheckBox findBox = new JCheckBox();
    /**
     * True while the combo box is being refilled, and the combo listener ignores events during
     * that time so that removeAllItems and addItem cannot change the active layer. It starts true,
     * so events fired before the first full build are also ignored.
     */
    private boolean isAdding = true;
    /**
     * Every layer leaf known to the tree, sorted by TreeObject's natural order and copied into
     * activeCBox whenever it changes.
     */
    private List<TreeObject> activeBoxItems = new ArrayList<TreeObject>();
    /**
     * Reset to 0 by work(), raised by testResultOnRepaint, and set directly by layerProperty.
     */
    protected int change; //изменена таблица слоев (признак)
    private LayerManager layerManager;
    private LayerPopupMenu layerMenu;
    /**
     * The switched-on layers recorded by work(); testResultOnRepaint compares against this list,
     * so work() must run first.
     */
    private List<TreeObject> onLayers;

    /**
     * layerManager must be assigned before createGui, because building the tree passes it to
     * LayerTree and the listeners use it.
     */
    public LayerNavigator(Frame parent, LayerManager layerManager) {
        super(parent);
        this.layerManager = layerManager;
        createGui();
    }

    private void createGui() {
        Container cp = getContentPane();
        GridBagLayout gbc = new GridBagLayout();
        cp.setLayout(gbc);

        setResizable(true);

        scriptBox.setFocusPainted(false);
        srazuBox.setFocusPainted(false);
        findBox.setFocusPainted(false);

        // Starts with an empty placeholder root; initTree(MMap) later replaces it through setRoot
        // and keeps the same LayerTree.
        initTree(new DefaultMutableTreeNode(""));

        activeCBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null selection occurs when the combo has just been emptied; isAdding filters
                // out the events fired while items are re-added.
                if (!isAdding && activeCBox.getSelectedItem() != null) {
                    layerManager.setCurrentObject((TreeObject) activeCBox.getSelectedItem());
                    layerManager.activateLayer();
                    layerTree.repaint();
                }
            }
        });

        scriptBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag is written to the object of the last node on the selection path; when
                // nothing is selected the click changes no object.
                TreePath activePath = layerTree.getSelectionPath();
                if (activePath == null) {
                    return;
                }
                ((TreeObject) ((DefaultMutableTreeNode) activePath.getPathComponent(activePath.getPathCount() - 1)).getUserObject()).setNadpis(((JCheckBox) e.getSource()).isSelected());
            }
        });

        findBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TreePath activePath = layerTree.getSelectionPath();
                if (activePath == null) {
                    return;
                }
                ((TreeObject) ((DefaultMutableTreeNode) activePath.getPathComponent(activePath.getPathCount() - 1)).getUserObject()).setPoisk(((JCheckBox) e.getSource()).isSelected());
            }
        });

        GridBagConstraints gbcons = new GridBagConstraints();
        gbcons.fill = GridBagConstraints.BOTH;
        gbcons.insets = new Insets(3, 3, 3, 3);
        gbcons.weightx = 1.0; //резиновость по ширине
        gbcons.gridheight = 1; //высота по вертикали - в одну ячейку
        gbcons.anchor = GridBagConstraints.NORTH;

        // REMAINDER makes the label, the combo and the scroll pane each take a whole row.
        gbcons.gridwidth = GridBagConstraints.REMAINDER; //последний по горизонтали
        gbc.setConstraints(jLabel1, gbcons);
        cp.add(jLabel1);
        gbc.setConstraints(activeCBox, gbcons);
        cp.add(activeCBox);
        // The scroll pane gets weight 20 against 1 for the check box row, so nearly all extra
        // height on resize goes to the tree.
        gbcons.weighty = 20.0;
        JScrollPane js = new JScrollPane();
        gbc.setConstraints(js, gbcons);
        cp.add(js);
        gbc.setConstraints(layerTree, gbcons);
        js.getViewport().add(layerTree);
        gbcons.weighty = 1.0;
        // A gridwidth of 1 places the three check boxes side by side in the last row.
        gbcons.gridwidth = 1; //не последний
        gbc.setConstraints(scriptBox, gbcons);
        cp.add(scriptBox);
        gbc.setConstraints(srazuBox, gbcons);
        cp.add(srazuBox);
        gbc.setConstraints(findBox, gbcons);
        cp.add(findBox);

        setSize(new Dimension(220, 380));
        setLocationRelativeTo(getParent());
        // Texts come from the Graph resource bundle; the method is public, so it can be called
        // again to relabel the dialog.
        setNames();
    }

    public void setNames() {
        jLabel1.setText(Graph.it().getResourceBundle().getString("graph.res.active_layer"));
        setTitle(Graph.it().getResourceBundle().getString("graph.res.layers"));
        scriptBox.setText(Graph.it().getResourceBundle().getString("graph.res.labels"));
        srazuBox.setText(Graph.it().getResourceBundle().getString("graph.res.srazu"));
        findBox.setText(Graph.it().getResourceBundle().getString("graph.res.find"));
    }

    /**
     * Resets the change grade and records which layers are on before the dialog becomes visible;
     * this gives the baseline for testResultOnRepaint.
     */
    public void work() {
        change = 0;
        onLayers = getOnLayers((DefaultMutableTreeNode) layerTree.getModel().getRoot());
        setVisible(true);
    }

    /**
     * Grades the change since work(). The grade becomes 2 as soon as any included layer is missing
     * from the record. It becomes 1 when no layer is new but the count differs, and only while the
     * grade is still 0. Once the grade is 2 nothing is recomputed. Example: recorded {A,B}, now
     * {A} gives 1; now {A,C} gives 2 because C is new.
     */
    public void testResultOnRepaint() {
        if (!(change == 2)) {
            List<TreeObject> l = getOnLayers((DefaultMutableTreeNode) layerTree.getModel().getRoot());
            for (int i = 0; i < l.size(); i++) {
                if (!onLayers.contains(l.get(i))) {
                    change = 2;
                    break;
                }
            }
            if (change == 0 && l.size() != onLayers.size()) {
                change = 1;
            }
        }
    }

    public LayerTree getLayerTree() {
        return layerTree;
    }

    /**
     * updateUI reinstalls the tree's UI delegate; revalidate and repaint then redo layout and
     * drawing.
     */
    public void refreshTreeView() {
        layerTree.updateUI();
        layerTree.revalidate();
        layerTree.repaint();
    }

    /**
     * Replaces the tree with an empty root and clears the collected leaves.
     */
    public void resetTree() {
        initTree(new DefaultMutableTreeNode(""));
        activeBoxItems.clear();
    }

    /**
     * Inserts the node as the last child through the model, so the tree is notified, then selects
     * the node and scrolls to it. The combo is rebuilt from the sorted list while isAdding is set.
     * Afterwards the combo reselects the manager's last active object, not the new one.
     */
    public void addTreeObject(DefaultMutableTreeNode parentNode, TreeObject currentObject) {
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(currentObject);
        ((DefaultTreeModel) layerTree.getModel()).insertNodeInto(newNode, parentNode, parentNode.getChildCount());
        TreePath newPath = new TreePath(newNode.getPath());
        layerTree.scrollPathToVisible(newPath);
        layerTree.setSelectionPath(newPath);
        isAdding = true;
        activeCBox.removeAllItems();
        activeBoxItems.add(currentObject);
        //отсортируем список перед добавлением в combobox
        Collections.sort(activeBoxItems);
        for (TreeObject treeObject : activeBoxItems) {
            activeCBox.addItem(treeObject);
        }
        isAdding = false;
        activeCBox.setSelectedItem(layerManager.getLastActiveObject());
    }

    /**
     * Precondition: a node below the root is selected, because a null selection or a parentless
     * root fails when the path or the parent is read. Selection moves to the parent, and the
     * removed node's own object is dropped from the combo list before the list is rebuilt.
     */
    public void delSelectedNode() {
        DefaultMutableTreeNode thisNode = (DefaultMutableTreeNode) layerTree.getSelectionPath().getLastPathComponent();
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) thisNode.getParent();
        ((DefaultTreeModel) layerTree.getModel()).removeNodeFromParent(thisNode);
        TreePath newPath = new TreePath(parentNode.getPath());
        layerTree.scrollPathToVisible(newPath);
        layerTree.setSelectionPath(newPath);
        isAdding = true;
        activeCBox.removeAllItems();
        activeBoxItems.remove((TreeObject) thisNode.getUserObject());
        //отсортируем список перед добавлением в combobox
        Collections.sort(activeBoxItems);
        for (TreeObject treeObject : activeBoxItems) {
            activeCBox.addItem(treeObject);
        }
        isAdding = false;
        activeCBox.setSelectedItem(layerManager.getLastActiveObject());
    }

    /**
     * Rebuilds everything for a map. The root holds the map as type 3, and each root group becomes
     * a subtree through createTreeNode. The leaves gathered during that build fill the combo.
     */
    public void initTree(MMap map) {
        activeBoxItems.clear();
        isAdding = true;
        activeCBox.removeAllItems();
        TreeObject rootObject = new TreeObject(map, 3);

        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rootObject);
        initTree(rootNode);

        DefaultTreeModel treeModel = ((DefaultTreeModel) layerTree.getModel());
        List<ClientGroupLayerValue> rootLayers = map.getRootGroupLayers();
        boolean rootInclude = true;
        // Walking the list backwards while inserting at index 0 leaves the children in list order:
        // for groups [G1,G2], G2 goes in first and G1 then lands before it.
        for (int i = rootLayers.size() - 1; i >= 0; i--) {
            ClientGroupLayerValue groupLayer = rootLayers.get(i);
            if (!groupLayer.isOn()) {
                rootInclude = false;
            }
            treeModel.insertNodeInto(createTreeNode(groupLayer), rootNode, 0);
        }
        // The root is marked included only when every root group is on; otherwise its flag is left
        // as TreeObject created it.
        if (rootInclude) {
            rootObject.setInclude(true);
        }
        layerTree.setShowsRootHandles(true);
        // With a toggle count of 20, a double click does not expand or collapse a node, so double
        // clicks are left to the listener that switches layers on and off.
        layerTree.setToggleClickCount(20);
        //добавим в комбобокс список всех объектов
        Collections.sort(activeBoxItems);
        for (int i = 0; i < activeBoxItems.size(); i++) {
            activeCBox.addItem(activeBoxItems.get(i));
        }
        isAdding = false;
        activeCBox.setSelectedItem(layerManager.getLastActiveObject());
    }

    /**
     * Builds a group subtree recursively, adding nested groups first and then the group's layers,
     * so subgroups appear above layers. Group objects are type 1 and are included when the group
     * is on. Layer objects come from the manager and are added to the combo list. An active layer
     * becomes the manager's last active object, and if several are active the last one visited
     * wins.
     */
    private DefaultMutableTreeNode createTreeNode(ClientGroupLayerValue groupLayer) {
        TreeObject groupObject = new TreeObject(groupLayer, 1);
        groupObject.setInclude(groupLayer.isOn());

        DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(groupObject);
        List<ClientGroupLayerValue> groupLayers = groupLayer.getClientGroupLayers();
        for (int i = 0; i < groupLayers.size(); i++) {
            ClientGroupLayerValue bLayer = groupLayers.get(i);
            groupNode.add(createTreeNode(bLayer));
        }

        List<ClientLayerValue> leaves = groupLayer.getClientLayers();
        TreeObject leaveObject;
        for (int i = 0; i < leaves.size(); i++) {
            leaveObject = layerManager.getLayerTreeObject(leaves.get(i));
            groupNode.add(new DefaultMutableTreeNode(leaveObject));
            activeBoxItems.add(leaveObject);
            if (leaveObject.isActive()) {
                layerManager.setLastActiveObject(leaveObject);
            }
        }

        return groupNode;
    }

    /**
     * The first call creates the LayerTree and registers its mouse listener; later calls only swap
     * the root, so the listener is registered once.
     */
    private void initTree(DefaultMutableTreeNode root) {
        if (layerTree == null) {
            layerTree = new LayerTree(root, this, layerManager);
            layerTree.addMouseListener(new MouseAdapter() {
                /*
                 *
                 * for enable/disable checkbox
                 */
                @Override
                public void mousePressed(MouseEvent e) {
                    // A row of -1 means the pointer is over no row. Any press on a row, right
                    // clicks included, makes that row the selection and the manager's current
                    // object. It then syncs the find box, the label box and the popup menu's
                    // enabled items to that object.
                    int selRow = layerTree.getRowForLocation(e.getX(), e.getY());
                    if (selRow != -1) {
                        layerTree.setSelectionRow(selRow);
                        TreePath tp = layerTree.getPathForLocation(e.getX(), e.getY());
                        DefaultMutableTreeNode pNode = (DefaultMutableTreeNode) tp.getPathComponent(tp.getPathCount() - 1);
                        layerManager.setCurrentObject((TreeObject) pNode.getUserObject());
                        findBox.setSelected(layerManager.getCurrentObject().isPoisk());
                        scriptBox.setSelected(layerManager.getCurrentObject().isNadpis());
                        getLayerPopupMenu().setState(layerManager.getCurrentObject());
                    }
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        int selRow = layerTree.getRowForLocation(e.getX(), e.getY());
                        if (selRow > -1) {
                            layerTree.setSelectionRow(selRow);
                            TreePath tp = layerTree.getPathForLocation(e.getX(), e.getY());
                            DefaultMutableTreeNode pNode = (DefaultMutableTreeNode) tp.getPathComponent(tp.getPathCount() - 1);
                            layerManager.setCurrentObject((TreeObject) pNode.getUserObject());
                            // Mode 0 equals LayerPopupMenu.LAYER_NAVIGATOR_SOURCE; the double
                            // click flips the current object's include flag through the manager.
                            layerManager.onLayer(0, !layerManager.getCurrentObject().isInclude());
                        }
                    }
                }
            });
        } else {
            layerTree.setRoot(root);
        }
    }

    /**
     * Sets the include flag on the selected node and its whole subtree, then repairs the
     * ancestors. When switching on, a parent is marked on only if all its children are on. When
     * switching off, every ancestor that has an off child is marked off.
     */
    private void pathOn(boolean include) {
        layerTree.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        TreePath tp = layerTree.getSelectionPath();
        if (tp != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getPathComponent(tp.getPathCount() - 1);
            // getTreeObjects already forces every descendant on while collecting; the loop below
            // then applies the requested value, so the end state is the same either way.
            List<TreeObject> nodesForOn = getTreeObjects(node);
            nodesForOn.add((TreeObject) node.getUserObject());
            for (int i = 0; i < nodesForOn.size(); i++) {
                nodesForOn.get(i).setInclude(include);
            }
            if (node.getParent() != null) {
                if (include) {
                    parentOn((DefaultMutableTreeNode) node.getParent());
                } else {
                    parentOff((DefaultMutableTreeNode) node.getParent());
                }
            }

            layerTree.repaint();
            layerTree.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Example: group G has layer A on and layer B off. Switching B on leaves all of G's children
     * on, so G is switched on and the check repeats for G's parent. If any sibling is still off,
     * the walk stops.
     */
    private void parentOn(DefaultMutableTreeNode node) {
        boolean realOn = true;

        for (int i = 0; i < node.getChildCount(); i++) {
            if (((TreeObject) ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject()).isInclude() == false) {
                realOn = false;
                break;
            }
        }
        if (realOn) {
            ((TreeObject) node.getUserObject()).setInclude(true);
            if (node.getParent() != null) {
                parentOn((DefaultMutableTreeNode) node.getParent());
            }
        }
    }

    /**
     * Mirror of parentOn, where one off child is enough to switch the parent off. Example: turning
     * A off in G{A,B} switches G off. G's parent then has an off child, so it is switched off too,
     * and so on up to the root.
     */
    private void parentOff(DefaultMutableTreeNode node) {
        boolean realOn = false;

        for (int i = 0; i < node.getChildCount(); i++) {
            if (((TreeObject) ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject()).isInclude() == false) {
                realOn = true; //нужно выключать слой, если там выкл хоть 1 лист
                break;
            }
        }
        if (realOn) {
            ((TreeObject) node.getUserObject()).setInclude(false);
            if (node.getParent() != null) {
                parentOff((DefaultMutableTreeNode) node.getParent());
            }
        }
    }

    /**
     * Collects the objects of all descendants in depth-first order and sets each one included on
     * the way. A node without children returns a list that holds its own object.
     */
    private List<TreeObject> getTreeObjects(DefaultMutableTreeNode node) {
        List<TreeObject> result = new ArrayList<TreeObject>();
        if (node.getChildCount() != 0) {
            Enumeration c = node.children();
            DefaultMutableTreeNode child;
            while (c.hasMoreElements()) {
                child = (DefaultMutableTreeNode) c.nextElement();
                ((TreeObject) child.getUserObject()).setInclude(true);
                result.add((TreeObject) child.getUserObject());
                result.addAll(getTreeObjects(child));
            }
            return result;
        } else {
            result.add((TreeObject) node.getUserObject());
            return result;
        }
    }

    //список включенных видимых слоев
    private List<TreeObject> getOnLayers(DefaultMutableTreeNode node) {
        List<TreeObject> result = new ArrayList<TreeObject>();
        // Only childless nodes are examined, and only those holding an included ClientLayerValue
        // count; an empty group is childless but holds a group, so it never counts.
        if (node.getChildCount() != 0) {
            Enumeration c = node.children();
            while (c.hasMoreElements()) {
                result.addAll(getOnLayers((DefaultMutableTreeNode) c.nextElement()));
            }
            return result;
        } else {
            if (((TreeObject) node.getUserObject()).getObjectValue() instanceof ClientLayerValue
                    && ((TreeObject) node.getUserObject()).isInclude()) {
                result.add((TreeObject) node.getUserObject());
            }
            return result;
        }
    }

    /**
     * Delegates to LayerTree, starting from the root node.
     */
    protected void updateLayersModel() {
        layerTree.updateLayersModel((DefaultMutableTreeNode) layerTree.getModel().getRoot());
    }

    /**
     * Created on first use in navigator mode, so it carries the add, remove and rename items; the
     * same instance is reused and reconfigured by setState on each press.
     */
    protected LayerPopupMenu getLayerPopupMenu() {
        if (layerMenu == null) {
            layerMenu = new LayerPopupMenu(layerManager, LayerPopupMenu.LAYER_NAVIGATOR_SOURCE);
        }
        return layerMenu;
    }

    /**
     * Acts on the currently selected tree node, not on a node passed in.
     */
    public void onLayer(boolean isOn) {
        pathOn(isOn);
    }

    /**
     * Stores type as the change grade directly; work() resets it to 0.
     */
    public void layerProperty(int type) {
        change = type;
    }

    public int getChange() {
        return change;
    }
}
