/*
 * Appends the overlay cutter's cloned branch to the current object's selected contour, rounds
 * every contour coordinate with Math2.round using the parent layer's getPat(), and records the
 * change as one copyBranch undo step built from before and after snapshots. Without a cutter it
 * only cancels through FinishUpCancelAction.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.util.Math2;

import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * <p>
 * Завершает копирование ветки: добавляет точки нарисованной ветки
 * к выбранному контуру текущего объекта и запоминает изменение для undo.
 */
public class FinishBranchCopyAction extends GraphAbstractAction {
	
	@Override
	public void action(final ActionEvent e) {
		GraphicPanel gp = Graph.it().getCPane();
		if (gp.getOverlayObjects().getCutterObj() == null) {
			Graph.it().getFinishUpCancelAction().actionPerformed(null);
		} else {
			// сдублировать текущий объект (стартовое состояние для undo)
			GraphicObject startMember = new GraphicObject();
			// The snapshot is taken before any change so the undo record keeps the original
			// contour data.
			startMember.swapTheGuts(gp.getCurGraphObj(),
					gp.getCurGraphObj().getSettings(false));
			// An object with no contours gets an empty line string, added through the undo
			// functions and selected, so a contour exists to receive the branch.
			if (gp.getCurGraphObj().numContours() == 0) {
				GPLineString gpls = new GPLineString();
				Graph.it().getGen().undoFuncs.addContour(gp.getCurGraphObj(), gpls);
				gp.getCurGraphObj().getGOState().setSelectedContour(gpls);
			}
			GraphicPrimitive gpCn = gp.getCurGraphObj().getGOState().getSelectedContour();
			int indx0 = gpCn.getPointIndex(gp.getCurGraphObj().getGOState().getSelectedPoint());
			GraphicPrimitive cutsCn = gp.getOverlayObjects().getCutterObjCloneBranch().getContour(0);
			// At the contour's first point the branch is prepended; at its last point it is
			// reversed and appended; in all other cases, including index -1 or other contour
			// types, it is appended as is. E.g. a 5-point contour selected at index 4 gets the
			// reversed branch at its end.
			if ((gpCn instanceof GPPoints || gpCn instanceof GPLineString)
					&& (indx0 == 0 || indx0 == gpCn.numPoints() - 1) && indx0 != -1) {
				if (indx0 == 0) {
					gpCn.addPointsAsFirst(cutsCn.getPointsList(), false);
				} else { // indx0 == gpCn.numPoints() - 1
					cutsCn.reversePoints();
					gpCn.addPoints(cutsCn.getPointsList());
				}
			} else {
				gpCn.addPoints(cutsCn.getPointsList());
			}
			ClientLayerValue parent = (ClientLayerValue)gp.getCurGraphObj().getParent();
			for (Iterator it = gpCn.getPoints(); it.hasNext(); ) {
				Coordinate crd = (Coordinate)it.next();
				if (crd != null) {
					crd.setXY(Math2.round(crd.getX(), parent.getPat()), Math2.round(crd.getY(), parent.getPat()));
				}
			}
			// снимем состояние объекта
			gp.getCurGraphObj().getGOState().clearAll(gp.getCurGraphObj());
			// Bounds are recomputed once the points have changed, and then the map cache entry
			// under the parent layer's id is refreshed.
			gp.getCurGraphObj().resetBound();
			gp.getMMap().changeObjectInCache(gp.getCurGraphObj(),
					((ClientLayerValue)gp.getCurGraphObj().getParent()).getId(), true);
			Graph.it().getFinishUpCancelAction().actionPerformed(null);
			// делаем с изменившимся объектом операцию undo
			gp.getCurGraphObj().getGOState().clearAll(startMember);
			GraphicObject endMember = new GraphicObject();
			endMember.swapTheGuts(gp.getCurGraphObj(), 
					gp.getCurGraphObj().getSettings(false));
			Graph.it().getGen().undoFuncs.copyBranch(gp.getCurGraphObj(),
					startMember, endMember);
		}
	}

	@Override
	public void change(final GraphEvent ev) {
	}
}
