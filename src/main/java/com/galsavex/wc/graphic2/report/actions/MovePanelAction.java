/*
 * Pans a report panel by mouse drag. A press records the start point. While dragging, the panel's
 * background image is captured once and drawn straight onto the panel's Graphics, offset by the
 * drag distance, with the uncovered strips painted light gray as a preview. On release, the pixel
 * offset is scaled down by the zoom, a new center is computed through ProjectionTransform.move in
 * the map's current CRS, the captured image is dropped, and the panel repaints. A press must set
 * startPoint before drag or release events arrive.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

public class MovePanelAction implements MouseListener, MouseMotionListener{
    private Point startPoint;
    private Point lastPoint;
    /**
     * Background image captured for the current drag; it is null between drags, so the next drag
     * takes a fresh one.
     */
    private BufferedImage buffer;
    private Graphics graphics;
    
    public void mousePressed(MouseEvent me) {
        startPoint = me.getPoint();      
    }
    
    public void mouseClicked(MouseEvent me) {}
    
    public void mouseEntered(MouseEvent me) {} 
    
    public void mouseExited(MouseEvent me) {}
    
    public void mouseReleased(MouseEvent me) {
        AbstractSpecificRGP source = (AbstractSpecificRGP)me.getSource();
        AdvancedCoordinate P1 = CoordinateFactory.newAdvancedCoordinate(0.0, 0.0);
        // Screen offsets are divided by the zoom and rounded to whole units before the projection
        // move, so a 30 pixel drag at zoom 2 gives 15.
        int deltaXl = (int)Math.rint((me.getX() - startPoint.x) / source.getZoom());
        int deltaYl = (int)Math.rint((me.getY() - startPoint.y) / source.getZoom());
        source.setCenter(ProjectionTransform.move(source.getMap().getCurrentCRS(), 
                            P1, deltaXl, deltaYl, source.getCenter(), source.getScale()));
        // Clearing the buffer makes the next drag capture the background as it is at that time.
        buffer = null;
        source.paint(3);
    }
    
    public void mouseDragged(MouseEvent me) {
        AbstractSpecificRGP source = (AbstractSpecificRGP)me.getSource();
        if (lastPoint == null) {
            lastPoint = startPoint;
        }
        graphics = source.getGraphics();
        int brthick = 0;
        // Border thickness plus one gives the inset of the drawable area; the inset stays 0 when
        // there is no border object.
        if (source.getBorderObject() != null) {
            brthick = source.getBorderObject().getThickness() + 1;
        }
        int yi = brthick;
        int width = source.getVisibleWidth() - 1;
        int height = source.getVisibleHeight() - 1;

        // Inset and visible size are multiplied by the zoom, so the clip is in zoomed panel
        // pixels.
        int xi = (int)(brthick * source.getZoom());
        yi = (int)(yi * source.getZoom());
        width = (int)(width * source.getZoom());
        height = (int)(height * source.getZoom());        
        // Clipping keeps the preview inside the border when one is drawn.
        if (source.getDrawBorder()) {          
            graphics.clipRect(xi, yi, width, height);
        } 
        
        // The background is captured only on the first drag event of a gesture.
        if (buffer == null) {
            createBuffer(source);
        }
// move 
        int deltaX = me.getX() - startPoint.x;
        int deltaY = me.getY() - startPoint.y;
        // With a border, the cropped buffer starts inside it, so the draw offset is shifted by the
        // unscaled border thickness plus one.
        if (source.getDrawBorder()) {
            deltaX = deltaX + source.getBorderObject().getThickness() + 1;
            deltaY = deltaY + source.getBorderObject().getThickness() + 1;
        }
        graphics.setColor(Color.lightGray);
        // The left and top strips uncovered by the moved image are filled gray. The two checks
        // below do the same for the right and bottom strips when the image edge falls short of
        // width + 40 or height + 40.
        graphics.fillRect(0, 0, deltaX, height + 40);
        graphics.fillRect(0, 0, width + 40, deltaY);
        if (buffer.getWidth() + deltaX < width + 40) {
            graphics.fillRect(buffer.getWidth() + deltaX, 0, width + 40 - buffer.getWidth() - deltaX, height + 40);           
        }
        if (buffer.getHeight() + deltaY < height + 40) {
            graphics.fillRect(0, buffer.getHeight() + deltaY, width + 40 , height + 40 - buffer.getHeight() - deltaY);            
        }
        graphics.drawImage(buffer, deltaX, deltaY, null);
        lastPoint = me.getPoint();
    }
    
    private void createBuffer(AbstractSpecificRGP source) {
        // With a border, only the interior of the background image is taken. Its origin is the
        // zoomed thickness plus one and its size is the zoomed visible area minus one, each
        // rounded; thickness 1 at zoom 2 starts at (4,4).
        if (source.getDrawBorder()) {
            int xi = (int)Math.rint((source.getBorderObject().getThickness() + 1) * source.getZoom());
            int yi = xi;
            int width = (int)Math.rint((source.getVisibleWidth() - 1) * source.getZoom());
            int height = (int)Math.rint((source.getVisibleHeight() - 1) * source.getZoom());
            buffer = source.getBackgroundImage().getSubimage(xi, yi, width, height);
        }
        else {
            // Without a border, the buffer is whatever getBackgroundImage returns, uncropped.
            buffer = source.getBackgroundImage();
        }
    }
    
    public void mouseMoved(MouseEvent me) {
    }
}
