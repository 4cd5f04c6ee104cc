/*
 * Tree model whose init() discards any previous tree and sets a new root: a single node wrapping
 * the given fact as a MetaTreeObject of kind VALUE_FACTDSCR.
 */
package com.galsavex.wc.weblite;

import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class WLFullSelectTreeModel extends DefaultTreeModel
{
    public WLFullSelectTreeModel(TreeNode root)
    {
        super(root);
    }

    public void init(FactDscrValue fact)
    {
        MetaTreeObject treeObject = new MetaTreeObject(fact, MetaTreeObject.VALUE_FACTDSCR);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(treeObject);
        setRoot(root);
    }
}
