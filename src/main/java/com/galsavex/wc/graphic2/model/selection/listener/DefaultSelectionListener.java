/*
 * Handles a rectangle selection on the map's active layer. It clears the previous pick, queries
 * the objects inside the event's bound, optionally keeps the objects selected before, and builds
 * the selection tree for the result.
 */
package com.galsavex.wc.graphic2.model.selection.listener;

import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphic2.model.selection.Selection;
import com.galsavex.wc.graphic2.model.selection.event.SelectEvent;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.util.ArrayList;
import java.util.List;

public class DefaultSelectionListener extends AbstractSelectListener {

	@Override
	public List<GraphicObject> select(SelectEvent e) {
		Selection source = e.getSource();
		MMap map = e.getSource().getMap();
		BoundRect selectBound = e.getBound();
		List<GraphicObject> goList=null;
		// Snapshot of the previous selection, taken before unSelectObjects clears its flags.
		List<GraphicObject> previousSelectedObjectList =new ArrayList<GraphicObject>();
		previousSelectedObjectList.addAll(source.getSelectionCenter().stm.getSelectedFeatures());
		unSelectObjects(source.getSelectionCenter().stm);
		
		

		try {
			int layerId = map.getActiveLayer().getId();
			goList = map.selectObjects2(selectBound, false, layerId);
			
			// Addition mode appends previously selected objects after the new hits, skipping any
			// that equal an object already in the list.
			if (e.isAdditionSel()){
				for (int i=0; i<previousSelectedObjectList.size(); i++){
					if (!goList.contains(previousSelectedObjectList.get(i))){
						goList.add(previousSelectedObjectList.get(i));
					}
				}
			}
			
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
		// Depth 10 exceeds every level checked, so contours, points, point scripts and script
		// texts are all walked.
		createSelectionTreeModel(map, goList, selectBound,
				source.getSelectionCenter().stm, 10);
		return goList;
	}

}
