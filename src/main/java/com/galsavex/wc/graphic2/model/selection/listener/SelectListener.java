/*
 * Declares the selection operations: picking objects for a SelectEvent, building the selection
 * tree, activating or deactivating one feature, clearing a selection, and reporting the last
 * select bound.
 */
package com.galsavex.wc.graphic2.model.selection.listener;

import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphic2.model.selection.SelectionTreeModel;
import com.galsavex.wc.graphic2.model.selection.event.SelectEvent;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.util.List;

public interface SelectListener {
	
	 List<GraphicObject> select(SelectEvent e);

	/**
	 * depth limits how many nesting levels below each object are walked and added to the tree.
	 */
	void createSelectionTreeModel(MMap map, List<GraphicObject> goList,
			BoundRect selectBound, SelectionTreeModel stm, int depth);

	void selectFeature(GraphicObject go, GraphicFeature gf, SelectionTreeModel stm);

	void unActivateFeature(GraphicObject go, GraphicFeature gf);

	BoundRect getLastSelectBound();

	void unSelectObjects(SelectionTreeModel stm);
}
