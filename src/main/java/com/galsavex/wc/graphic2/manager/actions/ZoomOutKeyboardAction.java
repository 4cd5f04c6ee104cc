/*
 * Halves the panel scale on each call, then refreshes the status bar zoom readout, redraws and
 * repaints the status panel. Its enabled state is reset only on one event signature, to the result
 * of Graph.it().is(false).
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;

import java.awt.event.ActionEvent;

public class ZoomOutKeyboardAction extends GraphAbstractAction {

	public void action(ActionEvent e){
		if (Graph.it().is(false)){
		    GraphicPanel gp = Graph.it().getCPane();
		    // The scale changes before the ratio is computed, so the status text reflects the new
		    // scale; for example, 2.0 becomes 1.0.
		    gp.setScale(gp.getScale() * .5);
		    int zoomValue = (int)Math.rint(
		            ProjectionTransform.imageScaleToReal(gp.getMMap().getCurrentCRS(), gp.getScale(), gp.getCenter())
		    );
		    gp.getMyWCInternalFrame().statusComponents.getZoomMenu().setValue(String.valueOf(zoomValue));
		    gp.getMyWCInternalFrame().statusComponents.getLblZoom().setText("1:" +
		    		gp.getMyWCInternalFrame().statusComponents.getZoomMenu().getValue());
		    if(Graph.it().is(true)){
		    	gp.draw(4);
		    } else {
		    	gp.draw(0);
		    }

		    // The status panel is repainted explicitly after its zoom label text changes.
		    gp.getMyWCInternalFrame().statusPanel.repaint();
		}
	}
	
	public void change(GraphEvent pce){
		if(pce.getSig("19cd810c50b34bd9")) {
			if(!Graph.it().is(false)) {
	            setIsOn(false);
	        }else {
	            setIsOn(true);
	        }
		}
	}
}
