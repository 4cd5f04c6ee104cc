/*
 * Lets the user drag out a circle to select map objects and shows its radius. The press stores the
 * center as a map coordinate, and each drag computes the radius to the cursor, updates the
 * map-space ellipse and the status-bar radius label, then repaints. draw shows a screen-space
 * circle, an arrow from the center and the label text. The release selects the objects inside the
 * map-space ellipse, resets the state and sets the label back to zero.
 */
package com.galsavex.wc.graphic2.manager.selection;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.util.MeasureConverter;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.swing.Arrow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

public class MeasurementByCircle {
    private GraphicPanel gp;
    /**
     * ellipse is in map coordinates and is used for selection; ellipse2 is the same circle in
     * screen pixels, used only for painting.
     */
    private Ellipse2D.Double ellipse = new Ellipse2D.Double();
    private Ellipse2D.Double ellipse2 = new Ellipse2D.Double();

    public MeasurementByCircle(GraphicPanel gp) {
        this.gp = gp;	
    }

    public void theMouseClicked(MouseEvent e) {	}

    public void completeMeasure() {
        boolean changed = false;
        // Either ellipse being non-empty means something was drawn and a repaint is needed to
        // erase it.
        if (!ellipse.isEmpty()) changed = true;
        if (!ellipse2.isEmpty()) changed = true;
        ellipse = new Ellipse2D.Double();
        ellipse2 = new Ellipse2D.Double();
        startingPoint = null;
        currentPoint = null;
        startingPoint = null;
        if (changed) gp.repaint();
    }

    /**
     * The width is positive only after at least one drag with a nonzero radius.
     */
    public boolean isInAction() { return ellipse.width > 0; }

    public void theMouseReleased(MouseEvent e) {		
        // A press and release with no drag between them still runs a selection, using an empty
        // ellipse. Shift keeps the earlier selection.
        gp.objectsSelection.makeNewSelection(new Area(ellipse), e.isShiftDown());
        completeMeasure();
        gp.getMyWCInternalFrame().statusComponents.getLblRadius().setText(" радиус: 0");
        gp.getMyWCInternalFrame().statusComponents.getLblRadius().setToolTipText(gp.getMyWCInternalFrame().statusComponents.getLblRadius().getText());
    }

    Coordinate startingPoint;

    public void theMousePressed(MouseEvent e) {	
        // With no press point, startingPoint stays as it was, and drags do nothing if it is null.
        if (gp.gPt.getPressPoint() == null) return;
        startingPoint = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getPressPoint(), gp);
    }

    Coordinate currentPoint;

    public void theMouseDragged(MouseEvent e) {
        if (gp.gPt.getCurrPoint() == null) return;	
        if (startingPoint != null) {
            currentPoint = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), gp.gPt.getCurrPoint(), gp);
            // For a start at (10,20) and a cursor at (13,24), dx is 3, dy is 4 and the radius is
            // 5. The frame corner is (15,25), so the ellipse spans x 5 to 15 and y 15 to 25.
            double dx = Math.abs(currentPoint.getX() - startingPoint.getX());
            double dy = Math.abs(currentPoint.getY() - startingPoint.getY());
            double radius = Math.sqrt((dx * dx) + (dy * dy));
            double ch = startingPoint.getX() + radius;
            double cv = startingPoint.getY() + radius;
            ellipse.setFrameFromCenter(startingPoint.getX(), startingPoint.getY(), ch, cv);
            // The radius is formatted in map units; draw later copies this label text next to the
            // cursor.
            gp.getMyWCInternalFrame().statusComponents.getLblRadius().setText(" радиус: " + gp.getTheFormat(false).format(radius));
            gp.getMyWCInternalFrame().statusComponents.getLblRadius().setToolTipText(gp.getMyWCInternalFrame().statusComponents.getLblRadius().getText());
            gp.repaint();
        }
    }

    /**
     * Both points are converted to pixels and offset by the panel's left and top. The screen
     * radius is measured in pixels from those points, so it follows the current zoom without
     * reusing the map radius.
     */
    public void draw(Graphics2D g2D) {
        if (currentPoint != null && startingPoint != null) { 
            Point spoint = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), startingPoint, gp);		
            Point cpoint = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), currentPoint, gp);
            Color temp = g2D.getColor();
            int ch = spoint.x + gp.getLeft();
            int cv = spoint.y + gp.getTop();
            int cch = cpoint.x + gp.getLeft();
            int ccv = cpoint.y + gp.getTop();
            g2D.drawLine(ch, cv, cch, ccv);
            int l = Math.abs(cch - ch);
            int t = Math.abs(ccv - cv);
            double radius = Math.sqrt((l * l) + (t * t));
            int radch = (int) (ch + radius);
            int radcv = (int) (cv + radius);
            // The arrow uses the unshifted pixel points, while the line and the circle use the
            // offset ones.
            new Arrow(spoint, cpoint).draw(g2D);
            g2D.setColor(Color.black.brighter());
            g2D.drawString(gp.getMyWCInternalFrame().statusComponents.getLblRadius().getText(), cpoint.x + 16, cpoint.y + 6);
            g2D.setStroke(Graph.it().getGen().dashed);
            ellipse2.setFrameFromCenter(ch, cv, radch, radcv);
            g2D.draw(ellipse2);
            g2D.setColor(temp); 
        }
    }

}
