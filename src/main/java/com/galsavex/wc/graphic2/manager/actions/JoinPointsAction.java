/*
 * Joins the selected end point of the current object's line string to a nearby end point. A box
 * around the selected point is searched for an attach point, which must be the first or last point
 * of a GPLineString. A join inside one line string and a join between two line strings with the
 * same grandparent use different routines in Graph.it().getGen().undoFuncs. After either join the
 * change is fired and the panel redrawn. change enables the action only in modes 377 or 378, and
 * only when the selected point is an end of the selected contour.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;

import java.awt.event.ActionEvent;

public class JoinPointsAction 
extends GraphAbstractAction
{
	@Override
	public void action(ActionEvent e) {
		GraphicPanel cPane = Graph.it().getCPane();
		MMap mMap = cPane.getMMap();
		
		// Precondition, which change keeps by enabling the action only then: a current object with
		// a selected point exists.
		Coordinate sCoord = cPane.getCurGraphObj().getGOState().getSelectedPoint();
		// The box reaches 25 divided by the map scale on each side of the selected point; at scale
		// 5 it spans x-5 to x+5 and y-5 to y+5.
		AdvancedCoordinate advc1 = CoordinateFactory.newAdvancedCoordinate(
				sCoord.getX()+25.0/mMap.getScale(), 
				sCoord.getY()+25.0/mMap.getScale());
		AdvancedCoordinate advc2 =  CoordinateFactory.newAdvancedCoordinate(
				sCoord.getX()-25.0/mMap.getScale(), 
				sCoord.getY()-25.0/mMap.getScale());
		
		BoundRect br = new BoundRect(advc1, advc2);
		
		Coordinate tCoord = mMap.getAttachPoint(sCoord, cPane.getCurGraphObj(), br);
		
		if(tCoord!=null) 
		{
			if(tCoord.getParent() instanceof GPLineString)
			{
				GPLineString tgped = (GPLineString)tCoord.getParent();
				
				// Only an end point of the target can be joined; an interior point or a target
				// outside a GPLineString leaves everything unchanged.
				if(tgped.getPoint(0) == tCoord || tgped.getPoint(tgped.numPoints()-1) == tCoord) 
				{
					GPLineString sgped = (GPLineString)sCoord.getParent();
					
					// Both points lie on one line string, so the same-string routine runs and the
					// object's bound is recalculated before listeners are notified.
					if(sgped == tgped) 
					{
						Graph.it().getGen().undoFuncs.joinPointsInSameGPLinestring(cPane, 
								cPane.getCurGraphObj(), 
								tgped, sCoord, tCoord);
						cPane.getCurGraphObj().recalculateBound();
						Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", mMap, cPane.getCurGraphObj());
						cPane.draw(3);
					}
					else 
					{
						// Different line strings are joined only when they share a grandparent and
						// the source point is itself an end of its string; otherwise nothing is
						// fired or drawn.
						if(sgped.getParent().getParent() == tgped.getParent().getParent()) 
						{
							if(sgped.getPoint(0) == sCoord || sgped.getPoint(sgped.numPoints()-1) == sCoord) 
							{
								Graph.it().getGen().undoFuncs.joinPointsInOtherGPLinestring(cPane.getCurGraphObj(), sgped, sCoord, tgped, tCoord);
								Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", mMap, cPane.getCurGraphObj());
								cPane.draw(3);
							}
						}
					}
				}
			}
		}
	}
	@Override
	public void change(GraphEvent e) {
		if (e.getSig("2bd829c8a5551e95"))
		{
			// The selected point is compared with equals against the first and last points of the
			// selected contour, while action compares by identity; both panel flags are read as
			// they stand.
			this.setIsOn((Graph.it().is(false)
									&& Graph.it().getCPane().getCurGraphObj() != null
									&& Graph.it().getCPane().IS_SELECTED_COUNTUR_GPLINESTRING
									&& Graph.it().getCPane().HAS_TWO_POINTS
									&& (Graph.it().getCPane().getEditingMode() == 377 || Graph.it().getCPane().getEditingMode() == 378)
									&& Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint() != null
									&& (Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint().equals(Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour().getPoint(0))
											|| Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint().equals(Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour().getPoint(Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour().numPoints()-1)))));
		}
	}
}
