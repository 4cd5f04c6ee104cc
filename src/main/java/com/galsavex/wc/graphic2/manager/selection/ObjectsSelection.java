/*
 * Selects map objects inside an area and publishes the resulting list through property change
 * support, with the map as the event source.
 */
package com.galsavex.wc.graphic2.manager.selection;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.util.List;

public class ObjectsSelection {

    private final GraphicPanel gp;

    public ObjectsSelection(GraphicPanel gp) {
        this.gp = gp;
    }

    /**
     * The measurement tools pass Shift as keepPreviouslySelected.
     */
    public void makeNewSelection(Object selectionArea, boolean     keepPreviouslySelected){
    	List result = gp.getMMap().selectObjects(selectionArea, Graph.it().optionsValue.getGlobalSearch(), keepPreviouslySelected);
        Graph.it().getPCS().firePropertyChange("3faf4ee8b7b378e6", gp.getMMap(),  result); 
    }
	
}
