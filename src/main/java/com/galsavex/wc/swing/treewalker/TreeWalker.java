package com.galsavex.wc.swing.treewalker;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

// Это класс абстракции для обхода деревьев.
//  Основная ф-я \ метод walkDown(Object data) - обход сверху-вниз в глубь-вглубь.
//  Основная ф-я \ метод walkUp(Object data) - обход снизу-вверх в глубь (сначала потомки, затем узел).
//  walkChildsUp(DefaultMutableTreeNode node, Object data) - обход снизу-вверх в глубь (сначала потомки, затем узел).
//  walkChildsDown(DefaultMutableTreeNode node, Object data) - обход сверху-вниз в глубь-вглубь.
//  inNode(DefaultMutableTreeNode node, Object data) - метод для работы с обходимым узлом.

public abstract class TreeWalker {
    /**
     * The root must be a DefaultMutableTreeNode, or the casts in walkUp and walkDown fail.
     */
    protected TreeModel tree;
    
    public void setTree(TreeModel tree)    {
        this.tree=tree;
    }
    /**
     * Post-order: children first, then the node. The same data object is passed to every call.
     */
    public Object walkUp(Object data)    {
       return walkChildsUp((DefaultMutableTreeNode)tree.getRoot(), data);
    }
    public Object walkDown(Object data)    {
        return walkChildsDown((DefaultMutableTreeNode)tree.getRoot(), data);
    }
    /**
     * The first non-null result from any subtree ends the whole walk, so later siblings and this
     * node are not visited.
     */
    public Object walkChildsUp(DefaultMutableTreeNode node, Object data)    {
        for (int i=0; i<node.getChildCount(); i++)    {
            Object obj=walkChildsUp((DefaultMutableTreeNode)node.getChildAt(i), data);
            if (obj!=null) return obj;
        }
        return inNode(node, data);
    }
    /**
     * Pre-order: a non-null result for a node stops the walk before its children are visited. Null
     * is returned only when every inNode call returned null.
     */
    public Object walkChildsDown(DefaultMutableTreeNode node, Object data)    {
        Object obj=inNode(node, data);
        if (obj!=null) return obj;
        else for (int i=0; i<node.getChildCount(); i++)    {
            obj=walkChildsDown((DefaultMutableTreeNode)node.getChildAt(i), data);
            if (obj!=null) return obj;    
         }
        return null;
    }
    /**
     * A non-null return value means "stop and return this".
     */
    public abstract Object inNode(DefaultMutableTreeNode node, Object data);
}
