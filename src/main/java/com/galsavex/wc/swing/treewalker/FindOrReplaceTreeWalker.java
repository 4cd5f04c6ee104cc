package com.galsavex.wc.swing.treewalker;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

// Класс FindOrReplaceTreeWalker предназначен для поиска/замены объекта в листе.
//  Узловый объект поиска определяется сравнением переданного номера с num.
//  Дерево просматривается сверху-вниз! Возвращается изменяемый объект листа, 
//   но не узла, а стоящего в данных узла.

public class FindOrReplaceTreeWalker extends TreeWalker {
    private int num;
    private Object obj;
    private boolean isDelete;
    private Integer counter;

    public FindOrReplaceTreeWalker(TreeModel tree, int num, Object obj, boolean isDelete)    {
        this.tree=tree;
        this.num=num;
        this.obj=obj;
        this.isDelete=isDelete;
    }
    /**
     * A node matches when its position in the walk, counted on from the first data value, equals
     * num. A match returns the node's user object, which ends the walk.
     */
    public Object inNode(DefaultMutableTreeNode node, Object data)    {
        if (counter==null)
            counter=(Integer)data;
        if (counter++==num)    {
            // Removal detaches the node from its parent, so it must not be the root. After removal
            // the user object is still returned.
            if (isDelete)
                ((DefaultMutableTreeNode)(node.getParent())).remove(node);
            else if (obj!=null)
                node.setUserObject(obj);
            // Null is returned here if the user object is null, and then the walk goes on.
            return node.getUserObject();
        }
        return null;
    }
}
