/*
 * Fills tree nodes lazily: just before a node expands, its MetaTreeObject is checked with isFull,
 * and only an unfilled node is passed to MetaTreeModel.expandTreeNode.
 */
package com.galsavex.wc.constructor2.controller.listeners;

import com.galsavex.wc.constructor2.model.tree.MetaTreeModel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;

/**
 * Class MetaTreeWillExpandListener.
 * 
 * 
 */
public class MetaTreeWillExpandListener implements TreeWillExpandListener {

	/**
	 * Constructor MetaTreeWillExpandListener.
	 */
	public MetaTreeWillExpandListener() {

	}

	/**
	 * Collapse is never vetoed.
	 */
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
		System.out.println("");
	}

	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        // The last path component is the node about to expand; the tree must hold
        // DefaultMutableTreeNode nodes whose user objects are MetaTreeObject, or these casts
        // throw.
        DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
        MetaTreeObject cnmo = (MetaTreeObject) currentNode.getUserObject();
        
        // Разворачивание узла, если он не был развёрнут ранее
        if (!cnmo.isFull()) {
        	// Swing calls this before expansion, so nodes loaded here appear when the node opens.
        	MetaTreeModel.expandTreeNode(currentNode);
        }
	}
}
