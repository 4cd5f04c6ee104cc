/*
 * Opens the paint settings viewer for the current pane's map and redraws according to the code it
 * returns. 0 leaves the pane unchanged, 1 and 2 select two different draw calls, and any other
 * value prints a warning with the current stack trace.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.MMap;

import java.awt.event.ActionEvent;
import java.util.Arrays;

public class ShowPaintSettingsViewerAction extends GraphAbstractAction
{
	@Override
	public void action(ActionEvent e)
	{
		MMap curMap = Graph.it().getCPane().getMMap();
		int code = Graph.it().getPaintSettingsViewer().work(null, curMap);
		if (code == 0)
			;
		else if (code == 1)
			Graph.it().getCPane().draw(7);
		else if (code == 2)
			Graph.it().getCPane().draw(8);
		else
			System.out.println("Warning!!! Correct repaint was ignored in:" + getClass().getName() + ", " +
					Arrays.toString(Thread.currentThread().getStackTrace()));
	}

	@Override
	public void change(GraphEvent event) {
		// Enabled only for events whose old value is the current pane's map.
		if (event.getSig("67fd15e994f49883"))
			setIsOn(Graph.it().is(false) && event.getOld() == Graph.it().getCPane().getMMap());
	}
}
