package com.galsavex.wc.swing.treewalker;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

// Класс CollectNodesTreeWalker предназначен для обхода деревьев и сбора
//  всех посещаемых узлов в переданный при обходе массив.

public class CollectNodesTreeWalker extends TreeWalker {
    /**
     * Walks must not start until a model is given, since the root is read from it.
     */
    public CollectNodesTreeWalker(TreeModel tree)    {
        this.tree=tree;
    }
    /**
     * data must be an ArrayList. Returning null never stops the walk, so every node, root
     * included, is added in walk order.
     */
    public Object inNode(DefaultMutableTreeNode node, Object data)    {
        ((ArrayList)data).add(node);
        return null;
    }
}
