/*
 * Walks a tree without acting on any node: inNode always returns null, so every walk visits all
 * nodes and returns null.
 */
package com.galsavex.wc.swing.treewalker;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

// Класс FilterTreeWalker - обходчик деревьев, не обрабатывающий узлы.

public class FilterTreeWalker extends TreeWalker {
    public FilterTreeWalker(TreeModel tree)    {
        this.tree=tree;
    }
    public Object inNode(DefaultMutableTreeNode node, Object data)    {
        return null;
    }
}
