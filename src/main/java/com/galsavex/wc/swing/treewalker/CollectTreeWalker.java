package com.galsavex.wc.swing.treewalker;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

// Класс CollectTreeWalker предназначен для обхода деревьев и сбора
//  данных узлов заданного типа в переданный при обходе массив.

public class CollectTreeWalker extends TreeWalker {
    /**
     * Null means no filtering by type.
     */
    private Class objectClass;

    public CollectTreeWalker(TreeModel tree, Class objectClass)    {
        this.tree=tree;
        this.objectClass=objectClass;
    }
    /**
     * Only an exact class match is collected, so subclass instances are skipped. With a null
     * objectClass every user object is added, nulls included. data must be an ArrayList.
     */
    public Object inNode(DefaultMutableTreeNode node, Object data)    {
        if (objectClass==null
                ||node.getUserObject()!=null
                &&node.getUserObject().getClass()==objectClass)
            ((ArrayList)data).add(node.getUserObject());
        // Null keeps the walk going over the whole tree.
        return null;
    }
}
