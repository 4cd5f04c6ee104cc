/*
 * Moves to the next object in one of three ways. With a cutter list of more than one entry, it
 * rotates the list until the current cutter is first and makes the second entry the new cutter.
 * For an object being edited in the current pane, it advances the selected contour and wraps at
 * the end. Otherwise it asks the map for the next active object and updates the frame's status
 * selection.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;

import java.awt.event.ActionEvent;
import java.util.Collections;

public class ShowNextObjectAction extends GraphAbstractAction
{

	@Override
	public void action(ActionEvent e)
	{
		GraphicPanel cPane = Graph.it().getCPane();
		if (Graph.it().is(true) && 
				cPane.getOverlayObjects().getCutterObj() != null && cPane.getOverlayObjects().getCutterObjArr() != null && 
				cPane.getOverlayObjects().getCutterObjArr().size() > 1)
		{ 
			// rotate the list until the current cutter object is first
			int cnt = 0;
			// Example: the list [A, B, C] with cutter C rotates once to [C, A, B], so index 1
			// gives A as the new cutter. The rotation changes the shared list in place.
			while (cPane.getOverlayObjects().getCutterObj() != cPane.getOverlayObjects().getCutterObjArr().get(0))
			{	
				Collections.rotate(cPane.getOverlayObjects().getCutterObjArr(), 1);
				cnt++;
				// Bounds the loop when the cutter is not in the list; the error is reported and
				// the action returns without changing the cutter.
				if (cnt == 1000001)
					try {throw new GraphicException(GraphicErrors.G_THIS_SHOULD_NEVER_HAPPEN, "This should never happen"); }
					catch (GraphicException ge) {
						Graph.it().errorMe(ge, "3841d41ef8d665b7", null);
					return;
				}
			}
			// The old cutter is killed before the new one is set and processed; then the extending
			// state is reset and the pane is redrawn.
			cPane.getObjectEditor().killCutterObj();
			cPane.getOverlayObjects().setCutterObj(cPane.getOverlayObjects().getCutterObjArr().get(1));
			cPane.getObjectEditor().doTheCutterObj();
			cPane.getObjectEditor().resetExtendingState();			
			cPane.draw(4);
		}
		else if (Graph.it().isCPane(cPane) && Graph.it().is(true))
		{
			if (cPane.getCurGraphObj() != null && cPane.getCurGraphObj().isEditingNow())
			{
				int total = cPane.getCurGraphObj().numContours();
				if (total != 0)
				{
					// With a single contour, the only step is to select it when nothing is
					// selected yet.
					if (total == 1)
					{
						if (cPane.getCurGraphObj().getGOState().getSelectedContour() == null)
							cPane.getCurGraphObj().getGOState().setSelectedContour(cPane.getCurGraphObj().getContour(0));
					}
					else
					{
						GraphicPrimitive previous = cPane.getCurGraphObj().getGOState().getSelectedContour();
						if (previous == null)
							cPane.getCurGraphObj().getGOState().setSelectedContour(cPane.getCurGraphObj().getContour(0));
						else
						{
							int previousIndex = cPane.getCurGraphObj().getContourIndex(previous);
							// Example: with three contours and index 2 selected, the selection
							// wraps to contour 0; index 0 moves on to 1.
							if (previousIndex == total - 1)
								cPane.getCurGraphObj().getGOState().setSelectedContour(cPane.getCurGraphObj().getContour(0));
							else
								cPane.getCurGraphObj().getGOState().setSelectedContour(cPane.getCurGraphObj().getContour(previousIndex + 1));
						
						}
				
					}
				}
				// Fired whenever the current object is being edited, even when it has no contours.
				Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", cPane.getMMap(),
						cPane.getCurGraphObj());
				cPane.draw(3);
			}
			
		}
		else
		{
			// The global-search option is passed both to the map's search and to the status bar,
			// so both use the same scope.
			Graph.it().getCPane().getMMap().nextActiveObject(Graph.it().optionsValue.getGlobalSearch());
			Graph.it().getCPane().getMyWCInternalFrame().statusComponents.setSelection(
					Graph.it().getCPane().getMMap(), Graph.it().optionsValue.getGlobalSearch());
			Graph.it().getCPane().repaint();
		}
	}

	@Override
	public void change(GraphEvent event) {
		// Two event kinds are matched by signature and two by comparing the id with == against
		// literals. The action is then enabled when more than one object is selected or the cutter
		// list has more than one entry.
		if (event.getSig("3e8e5295b2e11acc") ||
					event.getId() == "7c67e291da1ba09" ||
					event.getSig("67fd15e994f49883") ||
					event.getId() == "3faf4ee8b7b378e6")
			if (Graph.it().is(false) && event.getOld() == Graph.it().getCPane().getMMap() && 
					(Graph.it().getCPane().getMMap().getSelectedObjects(true).size() > 1 ||
							Graph.it().is(true) && Graph.it().getCPane().getOverlayObjects().getCutterObjArr() != null &&
									Graph.it().getCPane().getOverlayObjects().getCutterObjArr().size() > 1))
				this.setIsOn(true);
			else
				this.setIsOn(false);
	}
}
