/*
 * Turns the selected contour of the current object into a point set. The conversion is skipped,
 * and the action just marks itself switched, when the image action is pressed. Otherwise it
 * converts through the undo helpers and redraws. Both paths end with a property change.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;

import java.awt.event.ActionEvent;

/**
 * Преобразовать выбранный контур в набор точек
 * 
 */
public class CreateGPPointsAction extends GraphPressedAction
{
	/**
	 * Set from the current panel at the start of every action.
	 */
	GraphicPanel grPanel;

	public void action(ActionEvent e)
	{
		grPanel = Graph.it().getCPane();
		// While the image action is pressed, no contour is converted.
		if (Graph.it().getCreateGPImageAction().isPressed())
			setIsSwitched(true);
		else
		{
			// This guard also rejects an object with no state and no selected contour, and one
			// whose contour is already a point set.
			if (grPanel != null && grPanel.getCurGraphObj() != null
					&& grPanel.getCurGraphObj().getGOState() != null
					&& grPanel.getCurGraphObj().getGOState().getSelectedContour() != null
					&& (grPanel.getCurGraphObj().getGOState().getSelectedContour() instanceof GPPoints) == false)
			{
				grPanel = Graph.it().getCPane();
				if (grPanel != null)
				{
					// Conversion requires NewObjKeeper's active object to belong to the same map
					// as the panel.
					if (NewObjKeeper.getActiveObject() != null
							&& NewObjKeeper.getActiveObject().getGOState().getMMap().equals(grPanel.getMMap())
							&& grPanel.getCurGraphObj() != null
							&& grPanel.getCurGraphObj().getGOState().getSelectedContour() != null)
					{
						// Only the first contour equal to the selected one is converted.
						for (int i = 0; i < grPanel.getCurGraphObj().numContours(); i++)
						{
							GraphicPrimitive contour = grPanel.getCurGraphObj().getContour(i);
							if (contour.equals(grPanel.getCurGraphObj().getGOState().getSelectedContour()))
							{
								// Unlike the line-string action, the selection is not rebuilt
								// after the conversion.
								Graph.it().getGen().undoFuncs.transferToGPPoints(grPanel, contour);
								break;
							}
						}
					}

					if (Graph.it().is(true))
					{
					}

					grPanel.draw(3);
				}
			}
		}

		// The event also fires on the image-pressed path and when no conversion happened.
		Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", grPanel.getMMap(), grPanel.getCurGraphObj());
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAction#change(com.galsavex.wc.graphic2.manager.actions.GraphEvent)
	 */
	public void change(GraphEvent evt)
	{
		// No minimum point count applies, unlike the line-string (two) and polygon (three)
		// actions.
		if (evt.getSig("765832baa05a8aff"))
			setIsOn(Graph.it().is(true)
					&& Graph.it().getCPane().IS_SELECTED_COUNTUR_GPTEXT == false
					&& (Graph.it().getCPane().getEditingMode() == 377 || Graph
							.it()
							.getCPane().getEditingMode() == 378));
	}

}
