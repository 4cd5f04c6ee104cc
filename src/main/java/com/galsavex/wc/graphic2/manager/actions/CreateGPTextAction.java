/*
 * Adds text to the current object. The action clears the object's contour selection, presses the
 * text action held by Graph and fires a property change. change enables it in modes 377 or 378,
 * and shows it switched only while none of the points, line-string, polygon and image actions is
 * pressed.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

/**
 * Добавить текст в текущий объект
 * 
 */
public class CreateGPTextAction extends GraphPressedAction
{
	public void action(ActionEvent e)
	{
		// A call while the action is disabled does nothing.
		if (!getIsOn())
			return;

		GraphicPanel grPanel = Graph.it().getCPane();
		// Any selected contour is cleared, so the new text is not tied to it.
		if (grPanel.getCurGraphObj() != null && grPanel.getCurGraphObj().getGOState().getSelectedContour() != null)
			grPanel.getCurGraphObj().getGOState().clearAll(grPanel.getCurGraphObj());

		// The pressed state goes to the instance that Graph hands out, not necessarily to this
		// object.
		Graph.it().getCreateGPTextAction().setPressed(true);

		Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", grPanel.getMMap(), grPanel.getCurGraphObj());
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAction#change(com.galsavex.wc.graphic2.manager.actions.GraphEvent)
	 */
	public void change(GraphEvent evt)
	{
		if (evt.getSig("55e67f83d2d7fa8e"))
		{
			boolean isOn = Graph.it().is(true)
					&& (Graph.it().getCPane()
							.getEditingMode() == 377 || Graph
							.it()
							.getCPane()
							.getEditingMode() == 378);
			setIsOn(isOn);
			// The switched state requires the enabled state and that all four sibling actions are
			// released.
			setIsSwitched(isOn && !Graph.it().getCreateGPPointsAction().isPressed() &&
					!Graph.it().getCreateGPLineStringAction().isPressed()
					&&
					!Graph.it().getCreateGPPolygonAction().isPressed() &&
					!Graph.it().getCreateGPImageAction().isPressed());
		}
	}
}
