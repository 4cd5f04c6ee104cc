/*
 * Puts the current panel into editing mode 379, marks itself switched and fires a property change
 * carrying the map and the current object. change enables it only for an object being edited with
 * a selected point and a selected line-string or points contour, when the mode is not 373 to 376
 * or 379, and the active layer allows editing or the object id is negative.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

/**
 * Копирование ветви
 * 
 */
public class CopyBranchAction extends GraphPressedAction
{
	public void action(ActionEvent e)
	{
		// The mode is set only when it differs, but the switch state and the event follow in
		// either case.
		if (Graph.it().getCPane().getEditingMode() != 379)
		{
			Graph.it().getCPane().setEditingMode(379);
		}

		setIsSwitched(true);
		// Listeners get the map as the old value and the current object as the new value.
		Graph.it().getPCS()
				.firePropertyChange("61ffc64d5e8f8d8e", Graph.it().getCPane().getMMap(), 
						Graph.it().getCPane().getCurGraphObj());
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAction#change(com.galsavex.wc.graphic2.manager.actions.GraphEvent)
	 */
	public void change(GraphEvent evt)
	{
		if (evt.getSig("67fd15e994f49883") || evt.getSig("31facb7af5bba5cb")
				|| evt.getId() == "1726e363ec67dcb8")
		{
			// An object whose graph id is below zero passes even when the active layer refuses
			// editing.
			setIsOn(Graph.it().is(true) && evt.getOld() == Graph.it().getCPane().getMMap()
					&& Graph.it().getCPane().getCurGraphObj() != null &&
					Graph.it().getCPane().getCurGraphObj().isEditingNow() == true &&
					Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint() != null &&
					(Graph.it().getCPane().IS_SELECTED_COUNTUR_GPLINESTRING || Graph
							.it()
							.getCPane().IS_SELECTED_COUNTUR_GPPOINTS) &&
							Graph.it().getCPane().getEditingMode() != 376 &&
							Graph.it().getCPane().getEditingMode() != 373 &&
							Graph.it().getCPane().getEditingMode() != 374 &&
							Graph.it().getCPane().getEditingMode() != 379 && Graph
							.it()
							.getCPane().getEditingMode() != 375
					&& (Graph.it().getCPane().getMMap().getActiveLayer()
							.canEdit() || Graph.it().getCPane().getCurGraphObj().getGraphId() < 0));
			// The switched state follows the mode: it is on only while the mode is 379.
			setIsSwitched(Graph.it().is(false)
					&& Graph.it().getCPane().getEditingMode() == 379);
		}
	}
}
