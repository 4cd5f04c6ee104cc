/*
 * Toggles the edit-by-double-click option and mirrors the new value into the options frame,
 * creating that frame on first use, then redraws the panel.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.OptionsFrame;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class SetEditByDoubleClickAction extends GraphPressedAction {
	public void action(ActionEvent e){
		if(Graph.it().is(false)) {
			boolean switched = !Graph.it().optionsValue.getIsEditByDoubleClick();
			Graph.it().optionsValue.setIsEditByDoubleClick(switched);
			setIsSwitched(switched);
		    // The frame is built lazily and shared through Graph.it().optionsFrame, so its
		    // checkbox is updated even if the frame was never opened.
		    if (Graph.it().optionsFrame == null) {
		        Graph.it().optionsFrame = new OptionsFrame(
		            Graph.it().optionsValue, Graph.it().frame);
		        Graph.it().optionsFrame.setLocationRelativeTo(Graph.it().frame);
		        Graph.it().optionsFrame.validate();
		        Graph.it().optionsFrame.setCheckboxes();
		    }
		    Graph.it().optionsFrame.chkboxOptionsEditByDoubleClick.setSelected(switched);
		    Graph.it().optionsFrame.valueObject.setIsEditByDoubleClick(switched);
			Graph.it().getCPane().draw(0);
		}		
	}
	
	public void change(GraphEvent e) {
		if(e.getSig("67fd15e994f49883")) {
			// The switched state is read back from the option, so a change made elsewhere shows
			// here as well.
			setIsOn(Graph.it().is(false) && e.getOld()==Graph.it().getCPane().getMMap());
			setIsSwitched(Graph.it().optionsValue.getIsEditByDoubleClick());
		}
	}
}
