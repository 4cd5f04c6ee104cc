/*
 * Turns the selected contour of the current object into a line string. The action finds that
 * contour by equality among the object's contours and converts it through the undo helpers. It
 * then updates holes, rebuilds the selection around the new contour, redraws and fires a property
 * change. change enables it only in modes 377 or 378, when the selection is not text and has at
 * least two points.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;

import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * Преобразовать выбранный контур в ломаную линию
 * 
 */
public class CreateGPLineStringAction extends GraphPressedAction
{
	/**
	 * Overwritten with the current panel on every action.
	 */
	GraphicPanel grPanel;

	public CreateGPLineStringAction()
	{
		super();
	}

	public void action(ActionEvent e)
	{
		grPanel = Graph.it().getCPane();
		// Nothing is converted when there is no current object or the selected contour is already
		// a GPLineString.
		if (grPanel != null && grPanel.getCurGraphObj() != null && (grPanel.getCurGraphObj().getGOState().getSelectedContour() instanceof GPLineString) == false)
		{
			// Conversion runs only when NewObjKeeper's active object belongs to this panel's map;
			// otherwise the panel is still redrawn.
			if (NewObjKeeper.getActiveObject() != null
					&& NewObjKeeper.getActiveObject().getGOState().getMMap().equals(grPanel.getMMap())
					&& grPanel.getCurGraphObj() != null
					&& grPanel.getCurGraphObj().getGOState().getSelectedContour() != null)
			{
				GraphicPrimitive newObjContour = null;

				// The first contour equal to the selected one is converted and the loop stops
				// there.
				for (int i = 0; i < grPanel.getCurGraphObj().numContours(); i++)
				{
					GraphicPrimitive contour = grPanel.getCurGraphObj().getContour(i);
					if (contour.equals(grPanel.getCurGraphObj().getGOState().getSelectedContour()))
					{
						// Only the line-string conversion passes an extra argument, 0.
						newObjContour = Graph
								.it()
								.getGen().undoFuncs.transferToGPLineString(grPanel, contour, 0);

						GraphicObject.setHoles(grPanel.getCurGraphObj(), true);
						// The old selection is cleared and replaced by the new contour, since the
						// old contour object is no longer the one shown.
						grPanel.getCurGraphObj().getGOState().clearAll(grPanel.getCurGraphObj());
						grPanel.getCurGraphObj().getGOState().setSelectedContour(newObjContour);
						// The new contour is marked active only if it is found among the object's
						// contours after the conversion.
						for (Iterator iter = grPanel.getCurGraphObj().getContours(); iter.hasNext();)
							if ((GraphicPrimitive)iter.next() == newObjContour)
							{
								newObjContour.setActive(true, false);
							}
						break;
					}
				}
			}

			grPanel.draw(3);
		}

		// The event fires whether or not anything was converted.
		Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", grPanel.getMMap(), grPanel.getCurGraphObj());
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAction#change(com.galsavex.wc.graphic2.manager.actions.GraphEvent)
	 */
	public void change(GraphEvent evt)
	{
		// HAS_TWO_POINTS is required here, while the polygon action needs three points.
		if (evt.getSig("7554590c65478b04"))
			setIsOn(Graph.it().is(true)
					&& Graph.it().getCPane().IS_SELECTED_COUNTUR_GPTEXT == false
					&& Graph.it().getCPane().HAS_TWO_POINTS == true
					&& (Graph.it().getCPane().getEditingMode() == 377 || Graph
							.it()
							.getCPane().getEditingMode() == 378));
	}

}
