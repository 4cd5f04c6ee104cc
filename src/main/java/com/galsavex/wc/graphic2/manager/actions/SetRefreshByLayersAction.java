/*
 * Toggles the divisions option of the shared options value; action() leaves the switched state
 * alone, and change() syncs that state from the option only while the action is on.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class SetRefreshByLayersAction extends GraphPressedAction {
	public void action(ActionEvent e){
		if(Graph.it().is(false)) {
			Graph.it().optionsValue.setIsDivisions(!Graph.it().optionsValue.getIsDivisions());
		}	
	}
	
	public void change(GraphEvent e) {
		if(e.getSig("67fd15e994f49883")) {
			setIsOn(Graph.it().is(false) && e.getOld()==Graph.it().getCPane().getMMap());
			if(this.getIsOn()) setIsSwitched(Graph.it().optionsValue.getIsDivisions());
		}
	}
}
