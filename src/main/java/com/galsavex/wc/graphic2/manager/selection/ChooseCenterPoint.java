/*
 * Handles mouse gestures that move the map view. A click recenters the view on the clicked point.
 * A press-drag-release pans it: during the drag only the panel's image is shifted by the pixel
 * offset, and on release the offset is turned into a new map center. The press must come first,
 * because it stores the scale, the center and the start pixel that the release uses.
 */
package com.galsavex.wc.graphic2.manager.selection;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;

import java.awt.event.MouseEvent;

public class ChooseCenterPoint {
	    private GraphicPanel gp;
 
    public ChooseCenterPoint(GraphicPanel gp) {
        this.gp = gp;
    }
    
    /**
     * The clicked pixel is converted into a map coordinate using the panel's current size, center
     * and scale in the current CRS, and that coordinate becomes the new center before redrawing.
     */
    public void theMouseClicked(MouseEvent e) {
        scale = gp.getScale();
        center = gp.getCenter();
        dx = center.getX() +  (((double)gp.getHeight()/2-e.getY())/ scale); 
        dy = center.getY() - (((double)gp.getWidth()/2-e.getX())/  scale);
        gp.setCenter(ProjectionTransform.convertPointToCoord(gp.getMMap().getCurrentCRS(), e.getPoint(), gp.getWidth(), gp.getHeight(), center, scale));
         
        gp.draw(0);
    }

    
    /**
     * These fields are written by theMousePressed and read by the drag and release handlers, so
     * the release computes the move from the view as it was at the press.
     */
    private double scale;
    private double dx;
    private double dy;
    private int pressX;
    private int pressY;
    private int deltaX;
    private int deltaY;
    private Coordinate center;
    private Coordinate coord;
    private boolean startDrag;
 

    public void mouseMoved(MouseEvent e) {
          
    }

    
    /**
     * This moves only the rendered image by the pixel offset from the press point, giving a live
     * preview; the map center itself is left alone until release.
     */
    public void theMouseDragged(MouseEvent e) {
        if(startDrag) {
    	    deltaX = e.getX() - pressX;
            deltaY = e.getY() - pressY;
            gp.setTopLeftCorner(deltaX, deltaY);
            gp.needSuper = true;
    	    gp.repaint();
        }	
    }

    
    /**
     * startDrag is set only here, so drag and release events with no preceding press do nothing.
     */
    public void theMousePressed(MouseEvent e) {
     	scale = gp.getScale();
        center = gp.getCenter();
        coord = CoordinateFactory.newAdvancedCoordinate( center.getX(), center.getY());
        pressX = e.getX();
        pressY = e.getY();
        startDrag = true;
    }

    
    /**
     * For a press at (100,100) and a release at (130,90), move receives deltaX 30 and deltaY -10.
     * A release at the press pixel changes nothing and skips the redraw.
     */
    public void theMouseReleased(MouseEvent e) {
         if(startDrag) {
          deltaX = e.getX() - pressX;
            deltaY = e.getY() - pressY;
            if(!(deltaX == 0 && deltaY == 0)) {
                gp.setCenter(ProjectionTransform.move(gp.getMMap().getCurrentCRS(), coord, deltaX, deltaY, center, scale));
                if(Graph.it().is(true)) gp.draw(4);
                else gp.draw(0);
            }
            // Clearing the flag stops later drag events from panning until the next press.
            startDrag = false;
        }
    }

}
