/*
 * Turns tree selection changes into "select" events on the change center. A group node fires
 * "tree_group" with its child metaobjects; its children are loaded lazily on the first visit. A
 * metaobject node fires "tree_object" with its index, its parent and a flag that tells whether the
 * previous selection had the same parent. A metaobject node without a parent is reported as a
 * group of one.
 */
package com.galsavex.wc.constructor2.controller.listeners;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeModel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.metamodel.valueobject.MetaObject;

import java.util.ArrayList;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Class MetaTreeListener.
 * Обработчик выделения узла дерева.
 */
public class MetaTreeListener implements TreeSelectionListener {

    /**
	* Constructor MetaTreeListener.
	*/
    public MetaTreeListener() {
        
    }

    /**
     * Обработчик выделения узла дерева.
     * 
     * @param event событие
     */
    public void valueChanged(TreeSelectionEvent event) {
        DefaultMutableTreeNode selNode = null;
        if (event.getOldLeadSelectionPath() != null) {
            selNode = (DefaultMutableTreeNode)event.getOldLeadSelectionPath().getLastPathComponent();
        }
        DefaultMutableTreeNode newNode = null;
        if (event.getNewLeadSelectionPath() != null) {
            newNode = (DefaultMutableTreeNode)event.getNewLeadSelectionPath().getLastPathComponent();
        }
        // `same` stays true only when one node is the direct parent of the other. For example,
        // moving from a group to its child is not a change of subtree.
        boolean same = true;
        if (selNode == null || newNode == null) {
            same = false;
        } else {
            // A node without a parent cannot be in a parent relation here. These checks also guard
            // the getParent().equals calls below.
            if (selNode.getParent() == null && newNode != null) {
                same = false;
            } else if (newNode.getParent() == null && selNode != null) {
                same = false;
            } else if (!selNode.getParent().equals(newNode) && !newNode.getParent().equals(selNode)) {
                same = false;
            }
        }
        change(newNode, selNode, !same);
    }
    
    /**
     * Обработчик выделения узла дерева.
     * 
     * @param selNode новый узел
     * @param oldSelNode старый узел
     * @param isDifferent true, если selNode и oldSelNode - узлы из разных поддеревьев
     */
    public static void change(DefaultMutableTreeNode selNode, DefaultMutableTreeNode oldSelNode, boolean isDifferent) {
        // A null new node means the selection was cleared, and no event is fired.
        if (selNode == null) {
            return;
        }
        MetaTreeObject mto = (MetaTreeObject)selNode.getUserObject();
        // A String user object marks a group node.
        if (mto.getObject() instanceof String) {
            // Разворачивание узла, если он не был развёрнут ранее
            if (!mto.isFull()) {
                MetaTreeModel.expandTreeNode(selNode);
                // The full flag makes the children expand only once. A later selection reuses the
                // existing child nodes.
                mto.setFull(true);
            }
            // The array is sized by the child count. An entry whose child does not hold a
            // MetaObject stays null.
            MetaObject metaList[] = new MetaObject[selNode.getChildCount()];
            for (int i = 0; i < metaList.length; i++) {
                MetaTreeObject childMto = (MetaTreeObject)((DefaultMutableTreeNode)selNode.getChildAt(i)).getUserObject();
                if (childMto.getObject() instanceof MetaObject) {
                    metaList[i] = (MetaObject)childMto.getObject();
                }
            }
            // Событие выделения группы объектов
            if (metaList != null) {
                Kernel.getInstance().getChangeCenter().firePropertyChange("select", "tree_group", metaList);
            }
        }
        // This branch handles a node that holds a metaobject.
        if (mto.getObject() instanceof MetaObject) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selNode.getParent();
            if (parent != null) {
                int index = -1;
                // The node's position is found by comparing it with each child of its parent in
                // turn.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i).equals(selNode)) {
                        index = i;
                        break;
                    }
                }
                if (index > -1) {
                    // Событие выделения узла дерева
                    ArrayList list = new ArrayList(4);
                    list.add(new Integer(index));
                    list.add(mto.getObject());
                    list.add(parent);
                    // The flag is true when the old selection shared this parent. For example, it
                    // is true when moving between two siblings.
                    list.add(Boolean.valueOf(oldSelNode != null && parent.equals(oldSelNode.getParent())));
                    Kernel.getInstance().getChangeCenter().firePropertyChange("select", "tree_object", list);
                }
            } else {
                // Событие выделения группы объектов
                MetaObject metaList[] = new MetaObject[1];
                metaList[0] = (MetaObject)mto.getObject();
                Kernel.getInstance().getChangeCenter().firePropertyChange("select", "tree_group", metaList);
            }  
        }
    }
}
