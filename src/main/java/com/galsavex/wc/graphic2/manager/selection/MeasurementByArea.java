/*
 * Collects a polygon in map coordinates from mouse input and uses it to select map objects. Single
 * left releases add vertices, a right release removes the last one, and mouse moves track a cursor
 * vertex. draw renders the outline on screen and also rebuilds the map-coordinate path that a left
 * double click turns into a selection Area. After the selection everything is reset. Because the
 * selection shape is rebuilt only during painting, it matches the outline last drawn, including
 * the cursor vertex.
 */
package com.galsavex.wc.graphic2.manager.selection;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.util.MeasureConverter;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

public class MeasurementByArea {
    private GraphicPanel gp;

    private GPPolygon points = new GPPolygon();
    /**
     * This is rebuilt on every draw call and holds map coordinates, not pixels.
     */
    GeneralPathDouble polygon = new GeneralPathDouble(0);

    public MeasurementByArea(GraphicPanel gp) {
        this.gp = gp;	
    }

    public void theMouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
            // Shift keeps the previously selected objects. The first click of a double click has
            // already added a vertex through theMouseReleased.
            gp.objectsSelection.makeNewSelection(new Area(polygon), e.isShiftDown());
            completeMeasure();
            gp.repaint();
        }
    }

    /**
     * The panel is repainted only if something was actually collected: a vertex, or a path that
     * reports a current point.
     */
    public void completeMeasure() {
        boolean changed = false;
        if (points.numPoints() > 0) changed = true;
        points = new GPPolygon();
        if (polygon.getCurrentPoint() != null) changed = true;
        polygon = new GeneralPathDouble(0);
        currentPoint = null;
        if (changed) gp.repaint();
    }

    public boolean isInAction() { return points.numPoints() > 0; }

    public void theMouseReleased(MouseEvent e) {
        // When no release point is recorded, the event is ignored completely, including the
        // right-button undo.
        if (gp.gPt.getReleasePoint() == null) return;
        if (e.getButton() == MouseEvent.BUTTON3 && points.numPoints() > 0) {
            points.delPoint(points.numPoints()-1);
            // Dropping the cursor vertex with the last point means the next first vertex comes
            // from the release point again.
            if(points.numPoints() == 0 )currentPoint = null;
            gp.repaint();
        }
        // clickCount below 2 stops the second click of a double click from adding a duplicate
        // vertex.
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() < 2) {
            // The cursor vertex is kept up to date by mouse moves once a vertex exists, so it is
            // reused here. Only the first vertex is converted from the release pixel.
            if (currentPoint != null) 
                points.addPoint(currentPoint);
            else {
                Coordinate coord = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getReleasePoint(), gp);
                points.addPoint(coord);
            }
        }
    }

    Coordinate currentPoint;

    public void theMouseMoved(MouseEvent e) {
        if (gp.gPt.getCurrPoint() == null) return;
        // Before the first vertex there is nothing to stretch a line from, so the cursor is not
        // tracked.
        if (points.numPoints() > 0) {
            currentPoint = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getCurrPoint(), gp);
            gp.repaint();
        }
    }

    /**
     * Each vertex is projected to pixels and offset by the panel's left and top. With vertices A
     * and B and cursor C, both paths run A, B, C and then close back to A.
     */
    public void draw(Graphics2D g2D) {
        int n = points.numPoints();
        if (n > 0) {
            Color temp  = g2D.getColor();
            g2D.setColor(Color.black.brighter());
            int xp[] = new int[n];
            int yp[] = new int[n];
            for (int i = 0; i < n; i++) {
                xp[i] = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), points.getPoint(i), gp).x + gp.getLeft();
                yp[i] = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), points.getPoint(i), gp).y + gp.getTop();
            }
            Point p1 = null;
            if (currentPoint != null) {
                MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), points.getPoint(n-1), gp);
                p1 = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), currentPoint, gp);
            }
            g2D.setStroke(Graph.it().getGen().dashed);
            GeneralPath poly = new GeneralPath(GeneralPath.WIND_EVEN_ODD, xp.length);
            // polygon is rebuilt in parallel from the same vertices in map units, so the selection
            // made on double click matches this outline.
            polygon = new GeneralPathDouble(0, xp.length);
            poly.moveTo(xp[0], yp[0]);
            polygon.moveTo(points.getPoint(0).getX(), points.getPoint(0).getY());
            for (int i = 1; i < xp.length; i++) {
                poly.lineTo(xp[i], yp[i]);
                polygon.lineTo(points.getPoint(i).getX(), points.getPoint(i).getY());
            }
            if(p1 != null) {
                poly.lineTo(p1.x, p1.y);
                polygon.lineTo(currentPoint.getX(), currentPoint.getY());
            }
            poly.closePath();
            polygon.closePath();
            g2D.draw(poly);
            // Only the color is restored here; the dashed stroke stays set on g2D.
            g2D.setColor(temp);
        }
    }

}
