/*
 * Non-modal dialog that shows a panel's SelectionTreeModel in a JTree. When the user picks a node,
 * it activates that node's feature through the panel's SelectListener and repaints the panel.
 * setSource switches the model shown, so one window can follow different panels.
 */
package com.galsavex.wc.graphic2.model.selection.viewer;

import com.galsavex.wc.graphic2.model.selection.SelectionCenter;
import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Window with the tree of the selection of a report graphic panel. Choosing a node makes its
 * feature the active one.
 */
public class SelectionViewer extends JDialog
{
	private final JTree tree = new JTree();
	private AbstractSpecificRGP source;

	public SelectionViewer(Frame owner)
	{
		super(owner, "Выделение", false);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
		setSize(300, 400);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				activate(e.getNewLeadSelectionPath());
			}
		});
	}

	/** Shows the selection of the panel. */
	public void setSource(AbstractSpecificRGP source)
	{
		this.source = source;
		// A null source leaves the tree with no model.
		tree.setModel(source != null ? source.getSelectionCenter().stm : null);
	}

	public void work(AbstractSpecificRGP source)
	{
		setSource(source);
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	private void activate(TreePath path)
	{
		// A path of one element is the root alone; the node just under the root is taken as the
		// object, and the picked node as the feature.
		if (source == null || path == null || path.getPathCount() < 2) return;
		Object root = ((DefaultMutableTreeNode) path.getPathComponent(1)).getUserObject();
		Object leaf = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (!(root instanceof GraphicObject) || !(leaf instanceof GraphicFeature)) return;
		SelectionCenter sc = source.getSelectionCenter();
		// The previously active feature is deactivated with the object stored for it before the
		// new one is selected.
		if (sc.stm.getActiveFeature() != null)
			sc.listener.unActivateFeature(sc.stm.getActiveFeatureRoot(), sc.stm.getActiveFeature());
		sc.listener.selectFeature((GraphicObject) root, (GraphicFeature) leaf, sc.stm);
		source.repaint();
	}
}
