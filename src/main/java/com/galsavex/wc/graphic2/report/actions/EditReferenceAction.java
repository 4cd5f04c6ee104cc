/*
 * Mouse listener for references. Click and move do nothing; press, release, enter and exit throw
 * UnsupportedOperationException. Drag reads the panel's zoom and moving delta and checks
 * actionManager.currentFeature.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class EditReferenceAction implements MouseListener,MouseMotionListener{
    
    public void mouseClicked(MouseEvent e) {
        
    }
    
    public void mousePressed(MouseEvent e) {
        throw new UnsupportedOperationException("Method mousePressed() not yet implemented.");
    }
    
    public void mouseReleased(MouseEvent e) {
        throw new UnsupportedOperationException("Method mouseReleased() not yet implemented.");
    }
    
    public void mouseEntered(MouseEvent e) {
        throw new UnsupportedOperationException("Method mouseEntered() not yet implemented.");
    }
    
    public void mouseExited(MouseEvent e) {
        throw new UnsupportedOperationException("Method mouseExited() not yet implemented.");
    }
    
    public void mouseDragged(MouseEvent e) {
        AbstractSpecificRGP rgp = (AbstractSpecificRGP)e.getSource();
        // The drag position is unzoomed, then offset by the moving delta; for example, x 300 at
        // zoom 2 with delta 10 gives 140.
        int x = (int)(e.getX()/rgp.getZoom()-rgp.getMovingDeltaX());
        int y = (int)(e.getY()/rgp.getZoom()-rgp.getMovingDeltaY());
        if(rgp.actionManager.currentFeature != null) {
        }
    }
    
    public void mouseMoved(MouseEvent e) {
    
    }
    
    
}
