/*
 * Toggle that puts the current panel into editing mode 374 and stays pressed while that mode is
 * set. A click sets the mode, presses the button and fires a change carrying the map and current
 * object. change recomputes enabled and pressed state for three event kinds.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class JoinObjectsAction
	extends GraphPressedAction
{
	@Override
	public void action(ActionEvent e) {
		// The mode is written only when it differs, so repeated clicks leave it as is.
		if (Graph.it().getCPane().getEditingMode() != 374)
			Graph.it().getCPane().setEditingMode(374);
		this.setIsSwitched(true);
		Graph.it().getPCS()
			.firePropertyChange("61ffc64d5e8f8d8e", Graph.it().getCPane().getMMap(), Graph.it().getCPane().getCurGraphObj());
	}
	@Override
	public void change(GraphEvent e) {
		if (e.getSig("67fd15e994f49883")
				|| e.getSig("4815556675bd2064")
				|| e.getId() == "1726e363ec67dcb8") {
			// Enabled needs the event's old value to be the panel's map, an active object and a
			// current object, and a mode other than 373 to 376 or 379. That excludes 374 itself.
			// The active layer must also be editable, or the current object's graph id negative.
			this.setIsOn((Graph.it().is(false)
					&& e.getOld() == Graph.it().getCPane().getMMap()
					&& Graph.it().getCPane().getMMap().getActiveObject() != null
					&& Graph.it().is(true)
					&& Graph.it().getCPane().getCurGraphObj() != null
					&& Graph.it().getCPane().getEditingMode() != 376
					&& Graph.it().getCPane().getEditingMode() != 373
					&& Graph.it().getCPane().getEditingMode() != 374
					&& Graph.it().getCPane().getEditingMode() != 379
					&& Graph.it().getCPane().getEditingMode() != 375
					&& (Graph.it().getCPane().getMMap().getActiveLayer().canEdit() || Graph
							.it().getCPane().getCurGraphObj().getGraphId() < 0)));
			this.setIsSwitched((Graph.it().is(false)
					&& Graph.it().getCPane().getEditingMode() == 374));
		}
	}
}
