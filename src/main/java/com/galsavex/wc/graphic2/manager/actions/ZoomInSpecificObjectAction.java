/*
 * Centres the view on one object and updates the status bar's zoom readout to match the new scale.
 * The panel's current graph object is used first, with its bounds recomputed; otherwise the map's
 * active object is used, found by its parent layer id and graph id. After redrawing, the scale is
 * converted to a real-world ratio and written into the zoom menu and the "1:" label.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;

import java.awt.event.ActionEvent;

public class ZoomInSpecificObjectAction extends GraphAbstractAction {

	public void action(ActionEvent e){
		GraphicPanel gp = Graph.it().getCPane();
	    // Nothing happens, not even a redraw, when the map has no active object, even if the panel
	    // holds a current object.
	    if (Graph.it().getCPane().getMMap().getActiveObject() != null) {
	    	GraphicObject go = gp.getCurGraphObj();
			if(go != null) {
	            // Bounds are recalculated before centring, so the centre comes from the object's
	            // current geometry.
	            go.recalculateBound();
	            gp.getMMap().calculateCenterForObject(
	            		((ClientLayerValue)go.getParent()).getId(), go.getGraphId());
	        } else {
	            gp.getMMap().calculateCenterForObject(
	                    ((ClientLayerValue)gp.getMMap().getActiveObject().getParent()).getId(),
	                    gp.getMMap().getActiveObject().getGraphId()
	            );
	        }
	        // The same 4-or-0 choice of draw argument appears in the keyboard zoom-out action.
	        if(Graph.it().is(true)) {
	        	gp.draw(4);
	        } else {
	        	gp.draw(0);
	        }
	        // Math.rint rounds halves to even, so a ratio of 2500.5 shows as 2500. The label then
	        // reads the value back from the menu.
	        gp.getMyWCInternalFrame().statusComponents.getZoomMenu().setValue(
	                String.valueOf((int)Math.rint(
	                        ProjectionTransform.imageScaleToReal(
	                        		gp.getMMap().getCurrentCRS(), 
	                                gp.getScale(),
	                                gp.getCenter()
	                        )
	                ))
	        );
	        gp.getMyWCInternalFrame().statusComponents.getLblZoom().setText("1:" +
	        		gp.getMyWCInternalFrame().statusComponents.getZoomMenu().getValue());
	    }
	}
	
	public void change(GraphEvent pce){
		// The action's state follows the same events as the selection zoom, without any check on
		// how many objects are selected.
		if(pce.getId() == "7c67e291da1ba09"
				|| pce.getSig("67fd15e994f49883"))
	        setIsOn(Graph.it().is(false) && pce.getOld() == Graph.it().getCPane().getMMap() 
	                && Graph.it().getCPane().getMMap().getActiveObject() != null);
	}
}
