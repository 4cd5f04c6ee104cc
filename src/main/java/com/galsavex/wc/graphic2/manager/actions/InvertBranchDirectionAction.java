/*
 * Reverses the branch held as the overlay's cutter clone, and reacts to no events. The object's
 * first two contours swap their line settings, each contour is reversed point for point and put
 * back, and the end-point marks are updated before the panel is redrawn.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;

import java.awt.event.ActionEvent;

public class InvertBranchDirectionAction extends GraphAbstractAction 
{
	@Override
	public void change(GraphEvent e) {}

	@Override
	public void action(ActionEvent e) 
	{
		if(Graph.it().is(false)) 
		{
			GraphicPanel cPane = Graph.it().getCPane();
			if(cPane.getOverlayObjects().getCutterObjCloneBranch() != null) 
			{
				GraphicObject go = cPane.getOverlayObjects().getCutterObjCloneBranch();
				GPLineString ct1 = (GPLineString)go.getContour(0);
				GPLineString ct2 = (GPLineString)go.getContour(1);
				
				// The swap goes through a temporary so each contour ends up with the other's
				// style; the casts throw ClassCastException for contours of another type.
				LineSettings ls = (LineSettings)ct1.getSettings(false);
				ct1.setSettings((LineSettings)ct2.getSettings(false));
				ct2.setSettings(ls);
				
				// Both contours are removed first; ct2 is re-added straight after reversing, and
				// ct1 only after its end points are updated.
				go.remove(ct1);
				go.remove(ct2);
				
				ct2.reversePoints();
				go.addContour(ct2, false);
				
				Coordinate cc1_1 = ct2.getPoint(0);
				Coordinate cc1_2 = ct2.getPoint(ct2.numPoints()-1);
				
				// If the start point is active it loses that mark and becomes selected, while the
				// end becomes active and unselected; otherwise the end takes the selected mark and
				// the start the active one.
				if(cc1_1.isActive(false)) 
				{
					cc1_1.setActive(false, true);
					cc1_1.setSelected(true, true);
					cc1_2.setSelected(false, true);
					cc1_2.setActive(true, true);
				}
				else {
					cc1_2.setActive(false, true);
					cc1_2.setSelected(true, true);
					cc1_1.setSelected(false, true);
					cc1_1.setActive(true, true);
				}
				
				cc1_1 = ct1.getPoint(0);
				cc1_2 = ct1.getPoint(ct1.numPoints()-1);
				
				if(cc1_1.isActive(false)) 
				{
					cc1_1.setActive(false, true);
					cc1_1.setSelected(true, true);
					cc1_2.setSelected(false, true);
					cc1_2.setActive(true, true);
				}
				else {
					cc1_2.setActive(false, true);
					cc1_2.setSelected(true, true);
					cc1_1.setSelected(false, true);
					cc1_1.setActive(true, true);
				}
				
				// ct1 is reversed only after its end points are read, unlike ct2, which is
				// reversed before its ends are read.
				ct1.reversePoints();
				go.addContour(ct1, false);
				
				cPane.draw(3);
			}
		}
	}
}
