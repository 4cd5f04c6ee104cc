/*
 * Opens the general options frame when Graph.it().is(false) holds. The frame is created once from
 * Graph.it().optionsValue and the main frame and is hidden rather than disposed on close, and
 * work() is called on it each run.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.OptionsFrame;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class ShowGeneralOptionsDialogAction extends GraphAbstractAction
{
	@Override
	public void action(ActionEvent e) 
	{
		if (Graph.it().is(false))
		{
			if (Graph.it().optionsFrame == null)
			{
				Graph.it().optionsFrame = new OptionsFrame(Graph.it().optionsValue, Graph.it().frame);
				Graph.it().optionsFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				Graph.it().optionsFrame.setLocale(Graph.it().getCurrentLocale());
				Graph.it().optionsFrame.setLocationRelativeTo(Graph.it().frame);
			}
			Graph.it().optionsFrame.work();
		}
	}

	@Override
	public void change(GraphEvent event) {
		// Enabled only when the event's old value is the current pane's map and the same condition
		// the action checks holds.
		if (event.getSig("67fd15e994f49883"))
			this.setIsOn(Graph.it().is(false) && event.getOld() == Graph.it().getCPane().getMMap());
	}
}
