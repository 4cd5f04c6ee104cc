/*
 * Toggles the global search option and reflects it in the button's switched state and in the
 * options frame's find-all checkbox, then repaints the panel.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.OptionsFrame;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class SetGlobalSearchAction extends GraphPressedAction {
	public void action(ActionEvent e){
		if(Graph.it().is(false)) {
			// The stored option is flipped first, and the switched state and checkbox both read it
			// back afterwards; for example, false becomes true for both.
			Graph.it().optionsValue.setGlobalSearch(!Graph.it().optionsValue.getGlobalSearch());
			setIsSwitched(Graph.it().optionsValue.getGlobalSearch());
		    // The frame is created lazily, as in the other option toggles.
		    if (Graph.it().optionsFrame == null) {
		        Graph.it().optionsFrame = new OptionsFrame(
		            Graph.it().optionsValue, Graph.it().frame);
		        Graph.it().optionsFrame.setLocationRelativeTo(Graph.it().frame);
		        Graph.it().optionsFrame.validate();
		        Graph.it().optionsFrame.setCheckboxes();
		    }
		    Graph.it().optionsFrame.chkboxOptionsFindAll.setSelected(Graph.it().optionsValue.getGlobalSearch());
			Graph.it().getCPane().repaint();
		}
	}
	
	public void change(GraphEvent e) {
		if(e.getSig("67fd15e994f49883")) {
			setIsOn(Graph.it().is(false) && e.getOld()==Graph.it().getCPane().getMMap());
			setIsSwitched(Graph.it().optionsValue.getGlobalSearch());
		}
	}
}
