/*
 * Switches the legend panel's type. change() enables it only when is(false) holds and the event's
 * old value is the current panel's map.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class SwitchLegendTypeAction extends GraphAbstractAction {

   public void action(ActionEvent p) {
      Graph.it().getLayerManager().getLegendPanel().switchLegendType();
   }

   public void change(GraphEvent p) {
    	if (p.getSig("67fd15e994f49883") ) {
    		if(Graph.it().is(false) && p.getOld() == Graph.it().getCPane().getMMap()) {
    			setIsOn(true);
    		} else
    			setIsOn(false);
	   	}
   }
}
