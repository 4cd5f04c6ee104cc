/*
 * Draws a dashed rubber-band rectangle while the mouse is dragged over a Selection panel. The
 * first drag event fixes the anchor corner, and each later event redraws the previous rectangle in
 * XOR mode, which erases it, before drawing the new one. Press and release do nothing, so the
 * anchor stays until reset is called, and callers read it through getFirstPoint.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.model.selection.Selection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Zoom-In action
 *
 */
public class ScaleInAction implements MouseListener, MouseMotionListener {

   /**
    * Anchor corner, set by the first drag event after a reset.
    */
   Point firstPoint;
   /**
    * Corner of the rectangle currently on screen, kept so the next drag can erase that rectangle.
    */
   Point lastPoint;
   private float dash[] = {4.0f, 4.0f};
   /**
    * Half-pixel-wide stroke dashed 4 on, 4 off.
    */
   private BasicStroke selectionStroke = new BasicStroke(
           0.5f,
           BasicStroke.CAP_BUTT,
           BasicStroke.JOIN_BEVEL,
           0.0f,
           dash,
           0.0f);



    public void mouseClicked(MouseEvent me) {

    }

    public void mouseEntered(MouseEvent me) {

    }

    public void mouseExited(MouseEvent me) {

    }

    public void mousePressed(MouseEvent me) {
    }

    public void mouseReleased(MouseEvent me) {
    }

    public void mouseDragged(MouseEvent me) {

       if (firstPoint == null) {
          firstPoint = me.getPoint();
       } else {
          // This local shadows the field, so this.lastPoint still holds the previous corner here.
          Point lastPoint = me.getPoint();
          if (me.getSource() instanceof Selection) {

             Selection panel = (Selection) me.getSource();
             Graphics2D g = (Graphics2D) (panel).getGraphics();
             // XOR mode: redrawing the previous rectangle erases it
             g.setXORMode(Color.white);
             Stroke stroke = g.getStroke();

             g.setStroke(selectionStroke);
             if (this.lastPoint != null) {

                // Corners are normalized with min and abs, so anchor (50,40) and cursor (20,60)
                // give a 30×20 rectangle at (20,40).
                g.drawRect(Math.min(firstPoint.x, this.lastPoint.x), Math.min(firstPoint.y, this.lastPoint.y), Math.abs(firstPoint.x - this.lastPoint.x), Math.abs(firstPoint.y - this.lastPoint.y));
             }
             g.drawRect(Math.min(firstPoint.x, lastPoint.x), Math.min(firstPoint.y, lastPoint.y), Math.abs(firstPoint.x - lastPoint.x), Math.abs(firstPoint.y - lastPoint.y));
             g.setStroke(stroke);
             g.setPaintMode();
          }
          // Updated even when the source is not a Selection panel.
          this.lastPoint = lastPoint;
       }

    }

    public void mouseMoved(MouseEvent me) {

    }

    public Point getFirstPoint() {
        return firstPoint;
    }

    public void reset() {
        firstPoint = null;
        lastPoint = null;
    }
}
