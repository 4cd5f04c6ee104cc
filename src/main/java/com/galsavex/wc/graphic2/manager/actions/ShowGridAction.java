/*
 * Toggle that sets the grid visibility in the current map's MapSettings to the action's switched
 * state, then repaints the pane so the change shows at once.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;

import java.awt.event.ActionEvent;

public class ShowGridAction extends GraphPressedAction
{
	@Override
	public void action(ActionEvent e) 
	{
		((MapSettings) Graph.it().getCPane().getMMap().getSettings(false)).getGridManager().setVisible(this.getIsSwitched());
		Graph.it().getCPane().repaint();
	}

	@Override
	public void change(GraphEvent event) {
		if (event.getSig("40813318d643f26a"))
			this.setIsOn(Graph.it().is(false));
	}
}
