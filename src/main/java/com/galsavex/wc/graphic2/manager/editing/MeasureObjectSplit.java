/*
 * Collects a polygon from mouse input on the panel and, on a double click, cuts it out of the
 * panel's current graphic object. Left releases add vertices, right releases remove the last one,
 * and mouse moves track a live cursor point that can snap to existing geometry. draw paints the
 * vertices and live point as a closed dashed outline in screen space and rebuilds polygon2 in map
 * coordinates. completeMeasure resets points, polygon2 and currentPoint, and redraws if anything
 * was shown.
 */
package com.galsavex.wc.graphic2.manager.editing;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.util.MeasureConverter;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;

public class MeasureObjectSplit {
	private GraphicPanel gp;

	/**
	 * Vertices in map coordinates; a non-empty list means a split is in progress.
	 */
	public GPPolygon points = new GPPolygon();

	/**
	 * Rebuilt on every draw from the vertices and the live point.
	 */
	GeneralPathDouble polygon2 =  new GeneralPathDouble(GeneralPath.WIND_EVEN_ODD);
	/**
	 * The live cursor position in map coordinates, possibly snapped. It is set only by moves made
	 * while at least one vertex exists.
	 */
	Coordinate currentPoint;

	public MeasureObjectSplit(GraphicPanel gp) {
		super();
		this.gp = gp;
	}

	public void theMouseClicked(MouseEvent e){
		// During a double click, the release with a click count of 2 is ignored by
		// theMouseReleased, so only the first click of the pair adds a vertex.
		if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
			// At least three vertices are needed to make an area to cut; with fewer, the double
			// click changes nothing.
			if(points.numPoints() > 2){
				if (gp.getCurGraphObj() != null){
					GraphicObject go = new GraphicObject();
					go.addContour(points, true);
					Graph.it().getGen().undoFuncs.cutObjectFromObject(gp.getCurGraphObj(), go, gp);
					gp.setEditingMode(
							Graph.it().getCreateNewObjectAction().isPressed() ? 
									378 : 377
					);
					gp.getCurGraphObj().getGOState().clearAll(gp.getCurGraphObj());
					gp.getCurGraphObj().setEdited(true);
					gp.getCurGraphObj().recalculateBound();
					Graph.it().getCutObjectAction().unPressAll();
					// The vertices are cleared before listeners are notified, so isInAction
					// already returns false when they run.
					completeMeasure();
					Graph.it().getPCS().firePropertyChange(
							"61ffc64d5e8f8d8e", gp.getMMap(), gp.getCurGraphObj()
					);
					gp.draw(3);
				}
			}
		}
	}

	public void completeMeasure(){
		// A redraw is requested only if vertices existed or an outline had been started.
		boolean requestDraw = false;
		if(points.numPoints() > 0) requestDraw = true;
		points = new GPPolygon();
		if(polygon2.getCurrentPoint() != null) requestDraw = true;
		polygon2 = new GeneralPathDouble(GeneralPath.WIND_EVEN_ODD);
		currentPoint = null;
		if(requestDraw) gp.draw(3);
	}

	public boolean isInAction(){
		return points.numPoints() > 0;
	}

	public void theMouseReleased(MouseEvent mouseEvent){
		// Releases with no recorded release point are ignored.
		if((gp.gPt.getReleasePoint()) == null) return;

		if(mouseEvent.getButton() == MouseEvent.BUTTON3){
			if(points.numPoints() > 0){
				// Removing the last vertex also clears the live point, so the next left release
				// uses the release position rather than a stale cursor point.
				points.delPoint(points.numPoints() - 1);
				if(points.numPoints() == 0)
					currentPoint = null;
				gp.draw(3);
			}
		}

		if (mouseEvent.getButton() == MouseEvent.BUTTON1 && mouseEvent.getClickCount() < 2) {
			Coordinate crd;
			// The live point is reused when present, so the new vertex matches what was shown,
			// including any snap; otherwise the release point is converted to map coordinates.
			if(this.currentPoint != null)
				crd = currentPoint;
			else
				crd = MeasureConverter.getCoordByPoint(
						gp.getMMap().getCurrentCRS(), gp.gPt.getReleasePoint(), gp
				);

			points.addPoint(crd);

			gp.draw(3);
		}
	}     

	public void theMouseMoved(MouseEvent e){
		if((gp.gPt.getCurrPoint()) == null) return;

		if (points.numPoints() > 0) {
			currentPoint = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getCurrPoint(), gp);
			if(Graph.it().optionsValue.getStickPoints()){
				// The snap tolerance is 4 pixels in map units. At a scale of 2.0 it is 2 units,
				// giving a 4 by 4 search box centred on the cursor.
				double lenSens = 4.0 / gp.getScale();
				double x = currentPoint.getX();
				double y = currentPoint.getY();
				BoundRect tmpBR = new BoundRect(
						x - lenSens, y - lenSens, x + lenSens, y + lenSens
				);
				Coordinate dC = null;
				try {
					dC = gp.getMMap().getAttach(
							tmpBR, Graph.it().optionsValue.getGlobalSearch(), null 
					);
				} catch (Exception ex) {
					// When the lookup fails, the error is shown and the unsnapped point is kept.
					Graph.it().showError(ex);
				}
				if(dC != null)
					currentPoint = dC;
			}
			gp.draw(3);
		}
	}

	public void draw(Graphics2D g2d){
		int pcnt = points.numPoints();
		if (pcnt > 0){
			Color oldClr;
			oldClr = g2d.getColor();
			g2d.setColor(Color.black.brighter());
			int xAr[] = new int[pcnt];
			int yAr[] = new int[pcnt];
			for (int i = 0; i < pcnt; i++) {
				// Screen positions add the panel's left and top offsets to each converted vertex.
				xAr[i] = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), points.getPoint(i), gp).x + gp.getLeft();
				yAr[i] = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), points.getPoint(i), gp).y + gp.getTop();
			}
			Point p = null;
			if(currentPoint != null){
				MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), points.getPoint(pcnt-1), gp);
				p = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), currentPoint, gp);
			}

			g2d.setStroke(Graph.it().getGen().dashed);
			// polygon2 mirrors the screen path in map coordinates, which lets completeMeasure tell
			// that an outline was started.
			GeneralPath polyline = new GeneralPath(GeneralPath.WIND_EVEN_ODD, xAr.length);
			polygon2 = new GeneralPathDouble(GeneralPath.WIND_EVEN_ODD, xAr.length);
			polyline.moveTo(xAr[0], yAr[0]);
			polygon2.moveTo(
					points.getPoint(0).getX(), 
					points.getPoint(0).getY()
			);
			for (int index = 1; index < xAr.length; index++) {
				polyline.lineTo(xAr[index], yAr[index]);
				polygon2.lineTo(
						points.getPoint(index).getX(),
						points.getPoint(index).getY()
				);
			}
			// The live point extends both paths before they are closed, so the preview includes
			// the cursor position.
			if(p != null){
				polyline.lineTo(p.x, p.y);
				polygon2.lineTo(currentPoint.getX(), currentPoint.getY());
			} 

			// Closing joins the last point back to the first; for example, three vertices plus the
			// live point draw a four-sided outline.
			polyline.closePath();
			polygon2.closePath();
			g2d.draw(polyline);

			g2d.setColor(oldClr);
		}
	}
}
