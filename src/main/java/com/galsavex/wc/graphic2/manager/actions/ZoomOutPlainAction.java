/*
 * Puts the panel into a zoom-out pointer mode rather than zooming directly. It sets the cursor,
 * the status hint icon and two panel flags, then notifies listeners. It stops early if Graph
 * reports a mode-change warning.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class ZoomOutPlainAction extends GraphPressedAction {

	public void action(ActionEvent e){
		if (Graph.it().is(false)){
		    // When showChangeModeWarning returns true, the panel is left untouched.
		    if (Graph.it().showChangeModeWarning())
		    	return;
		    GraphicPanel gp = Graph.it().getCPane();
		    gp.setCursor(Graph.it().getGraphCursor().getCursor("scale_out_cursor", 8, 8));
		    gp.statusHintIcon = (Icon) this.getValue("SmallIcon");
		    gp.setHint();
		    gp.IS_LIFE_ON_MARS = false;
		    // Listeners are notified before zoomin is cleared, so they still see the previous
		    // value of that flag.
		    Graph.it().getPCS().firePropertyChange("77ca372c998fb957", gp.getMMap(), gp);
		    gp.zoomin = false;
		}
	}
	
	public void change(GraphEvent pce){
		if(pce.getSig("4f780eec392170cc")){
	        setIsOn(Graph.it().is(false));
	        // With id(3) false, the first term reduces to !id(2). The action is therefore switched
	        // only when id(1) is true, id(2) and id(3) are false, and IS_LIFE_ON_MARS is false.
	        setIsSwitched(!(Graph.it().id(3) ^ Graph.it().id(2))
	                & Graph.it().id(1) 
	                & !Graph.it().id(3)
	                && !Graph.it().getCPane().IS_LIFE_ON_MARS);
	    }
	}
}
