/*
 * Tree walker that sets each Condition node's has-next flag to whether the node has a next
 * sibling. Non-condition nodes are skipped, and every visit returns null.
 */
package com.galsavex.wc.sqleditor.filter;

import com.galsavex.wc.swing.treewalker.TreeWalker;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

public class UpdateConditionTreeWalker extends TreeWalker {

    public UpdateConditionTreeWalker(TreeModel tree) {
        super();
        this.tree = tree;
    }

    public Object inNode(DefaultMutableTreeNode dmtn, Object param) {
        if(dmtn.getUserObject() instanceof Condition){
          Condition con = (Condition)dmtn.getUserObject();
          con.setHasNextCondition(dmtn.getNextSibling()!=null);
        }
        return null;
    }

}
