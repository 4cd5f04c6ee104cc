/*
 * Holds, besides the tree, the list of selected objects and the active feature together with the
 * object it belongs to. The listener and SelectionViewer read and set these through the accessors,
 * and clear resets all of them together.
 */
package com.galsavex.wc.graphic2.model.selection;

import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Tree of the selected objects with their contours, points and scripts (built by the
 * SelectListener), the list of selected objects and the feature that is active in it.
 */
public class SelectionTreeModel extends DefaultTreeModel
{
	private List<GraphicObject> selectedFeatures = new ArrayList<GraphicObject>();
	private GraphicFeature activeFeature;
	private GraphicObject activeFeatureRoot;

	public SelectionTreeModel()
	{
		super(new DefaultMutableTreeNode(""));
	}

	public List<GraphicObject> getSelectedFeatures()
	{
		// The live list is returned, so changes the caller makes to it change the selection.
		return selectedFeatures;
	}

	public void setSelectedFeatures(List<GraphicObject> selectedFeatures)
	{
		// null becomes an empty list, so getSelectedFeatures never returns null.
		this.selectedFeatures = selectedFeatures != null ? selectedFeatures : new ArrayList<GraphicObject>();
	}

	public GraphicFeature getActiveFeature()
	{
		return activeFeature;
	}

	public void setActiveFeature(GraphicFeature activeFeature)
	{
		this.activeFeature = activeFeature;
	}

	public GraphicObject getActiveFeatureRoot()
	{
		return activeFeatureRoot;
	}

	public void setActiveFeatureRoot(GraphicObject activeFeatureRoot)
	{
		this.activeFeatureRoot = activeFeatureRoot;
	}

	/** Takes the object out of the selected list and out of the tree. */
	public void removeFromSelection(GraphicObject obj)
	{
		selectedFeatures.remove(obj);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		// Children are visited from the end so that a removal does not shift those still to be
		// checked; nodes are matched by identity and only at the first level.
		for (int i = root.getChildCount() - 1; i >= 0; i--)
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) root.getChildAt(i);
			if (n.getUserObject() == obj) removeNodeFromParent(n);
		}
	}

	/** Empties the tree and the selection. */
	public void clear()
	{
		// A new list is made rather than the old one emptied, so a list taken earlier from
		// getSelectedFeatures keeps its contents.
		selectedFeatures = new ArrayList<GraphicObject>();
		activeFeature = null;
		activeFeatureRoot = null;
		setRoot(new DefaultMutableTreeNode(""));
	}
}
