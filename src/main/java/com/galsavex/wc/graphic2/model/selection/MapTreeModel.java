/*
 * Tree model with one level under the root: the MMap as the root and one leaf per layer.
 */
package com.galsavex.wc.graphic2.model.selection;

import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree of a map and its layers.
 */
public class MapTreeModel extends DefaultTreeModel
{
	public MapTreeModel(TreeNode root)
	{
		super(root);
	}

	/** Makes the map the root and its layers the children. */
	public void createMapTreeModel(MMap map)
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(map);
		// A null map gives a root holding null with no children; layer nodes allow no children, so
		// trees draw them as leaves.
		if (map != null)
			for (ClientLayerValue layer : map.getLayers())
				root.add(new DefaultMutableTreeNode(layer, false));
		setRoot(root);
	}
}
