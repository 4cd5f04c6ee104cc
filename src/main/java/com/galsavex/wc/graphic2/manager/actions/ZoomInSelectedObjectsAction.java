/*
 * Centres the map view on the current selection when the action fires, and enables or disables the
 * action on graph events. When more than one object is selected it centres on all of them and
 * redraws. Otherwise it hands off to the single-object zoom action held by Graph.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;
import java.util.List;

public class ZoomInSelectedObjectsAction extends GraphAbstractAction {

	public void action(ActionEvent e){        
	    if (Graph.it().is(false)){
	        List selObjs = Graph.it().getCPane().getMMap().getSelectedObjects(false);
	        // One or zero selected objects go to the shared single-object action, which acts only
	        // when an active object exists.
	        if(selObjs.size() > 1){
	            Graph.it().getCPane().getMMap().calculateCenterForObjects(selObjs);
	            Graph.it().getCPane().draw(0);
	        } else
	            ((GraphAbstractAction) Graph.it().getZoomInSpecificObjectAction()).action(null);
	    }
    }
	
	public void change(GraphEvent pce){	    
		if(pce.getId() == "7c67e291da1ba09"
				|| pce.getId() == "3faf4ee8b7b378e6"
				|| pce.getSig("67fd15e994f49883")){
	        // The action is enabled only when the event's old value is the current map, compared
	        // by reference, and either several objects are selected or an active object exists;
	        // other events leave its state unchanged.
	        setIsOn(Graph.it().is(false) && pce.getOld() == Graph.it().getCPane().getMMap()
	                && !Graph.it().is(true) 
	                && (Graph.it().getCPane().getMMap().getSelectedObjects(true).size() > 1
	                        || Graph.it().getCPane().getMMap().getActiveObject() != null));	        
	    }
	}
}
