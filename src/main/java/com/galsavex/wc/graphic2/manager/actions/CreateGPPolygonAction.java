/*
 * Turns the selected contour of the current object into a polygon through the undo helpers, then
 * redraws and fires a property change. change enables it only in modes 377 or 378, when the
 * selection is not text and has at least three points.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;

import java.awt.event.ActionEvent;

/**
 * Преобразовать выбранный контур в полигон
 * 
 */
public class CreateGPPolygonAction extends GraphPressedAction
{
	/**
	 * Set from the current panel at the start of every action.
	 */
	GraphicPanel grPanel;

	public CreateGPPolygonAction()
	{
		super();
	}

	public void action(ActionEvent e)
	{
		grPanel = Graph.it().getCPane();
		// Nothing happens, not even a redraw or an event, when there is no current object or the
		// selected contour is already a GPPolygon.
		if (grPanel != null && grPanel.getCurGraphObj() != null && (grPanel.getCurGraphObj().getGOState().getSelectedContour() instanceof GPPolygon) == false)
		{
			// Conversion requires NewObjKeeper's active object to belong to the panel's map;
			// without that, the redraw and the event still happen.
			if (NewObjKeeper.getActiveObject() != null
					&& NewObjKeeper.getActiveObject().getGOState().getMMap().equals(grPanel.getMMap())
					&& grPanel.getCurGraphObj() != null
					&& grPanel.getCurGraphObj().getGOState().getSelectedContour() != null)
			{
				// Stops at the first contour equal to the selected one.
				for (int i = 0; i < grPanel.getCurGraphObj().numContours(); i++)
				{
					GraphicPrimitive contour = grPanel.getCurGraphObj().getContour(i);
					if (contour.equals(grPanel.getCurGraphObj().getGOState().getSelectedContour()))
					{
						// The selection is not rebuilt afterwards.
						Graph.it().getGen().undoFuncs.transferToGPPolygon(grPanel, contour);
						break;
					}
				}
			}

			grPanel.draw(3);
			// Unlike the line-string and points actions, the event fires only inside the guarded
			// branch.
			Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", grPanel.getMMap(), grPanel.getCurGraphObj());
		}
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAction#change(com.galsavex.wc.graphic2.manager.actions.GraphEvent)
	 */
	public void change(GraphEvent evt)
	{
		// Listens to the same signal key as CreateGPImageAction.
		if (evt.getSig("1d0f1599d9969c83"))
			setIsOn(Graph.it().is(true)
					&& Graph.it().getCPane().IS_SELECTED_COUNTUR_GPTEXT == false
					&& Graph.it().getCPane().HAS_THREE_POINTS == true
					&& (Graph.it().getCPane().getEditingMode() == 377 || Graph
							.it()
							.getCPane().getEditingMode() == 378));
	}

}
