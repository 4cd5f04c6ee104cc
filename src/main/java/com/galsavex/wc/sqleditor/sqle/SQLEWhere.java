/*
 * A Swing tree model that holds a where or having condition as nodes under the root: parenthesis
 * markers stored as strings, and expression nodes. Lookup, removal and replacement by position go
 * through tree walkers started with a counter of 0.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.swing.treewalker.CollectTreeWalker;
import com.galsavex.wc.swing.treewalker.FindOrReplaceTreeWalker;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class SQLEWhere extends DefaultTreeModel {

    public SQLEWhere(TreeNode treeNode) {
        super(treeNode);
    }

    /**
     * Appends straight to the root node rather than through insertNodeInto, so model listeners get
     * no insert event; the same holds for addClose and addExpression.
     */
    public void addOpen() {
        final DefaultMutableTreeNode parentNode = new DefaultMutableTreeNode("  (    ");
        ((DefaultMutableTreeNode) getRoot()).add(parentNode);
    }

    public void addClose() {
        final DefaultMutableTreeNode parentNode = new DefaultMutableTreeNode("  )    ");
        ((DefaultMutableTreeNode) getRoot()).add(parentNode);
    }

    public void addExpression(SQLExpression expr) {
        final DefaultMutableTreeNode parentNode = new DefaultMutableTreeNode(expr);
        ((DefaultMutableTreeNode) getRoot()).add(parentNode);
    }

    /**
     * Inserts under the given node at child position i, which must lie between 0 and that node's
     * child count, and returns the new node.
     */
    public DefaultMutableTreeNode addExpression(SQLExpression expr, DefaultMutableTreeNode tn, int i) {
        final DefaultMutableTreeNode parentNode = new DefaultMutableTreeNode(expr);
        tn.insert(parentNode, i);

        return (parentNode);
    }

    public ArrayList getExpressions() {
        ArrayList al = new ArrayList();

        // Only nodes matching the SQLEExpression class are gathered, in walk order.
        new CollectTreeWalker(this, SQLEExpression.class).walkUp(al);

        return (al);
    }

    public SQLEExpression getExpression(int idx) {
        SQLEExpression ret = (SQLEExpression) new FindOrReplaceTreeWalker(this, idx, null, false).walkUp(new Integer(0));

        return (ret);
    }

    public void removeAllExpressions() {
        this.setRoot(new DefaultMutableTreeNode());
    }

    public void removeExpression(int idx) {
        // Same walker as getExpression, with removal turned on instead of lookup.
        new FindOrReplaceTreeWalker(this, idx, null, true).walkUp(new Integer(0));
    }

    public void updateExpression(int idx, SQLExpression expr) {
        new FindOrReplaceTreeWalker(this, idx, expr, false).walkUp(new Integer(0));
    }

    @Override
    public Object clone() {
        // The copy shares this model's root node, so changes to nodes through either model show in
        // both.
        SQLEWhere where = new SQLEWhere((TreeNode) this.getRoot());

        return (where);
    }
}
