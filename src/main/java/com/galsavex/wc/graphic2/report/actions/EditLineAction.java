/*
 * Mouse and motion listener for lines that ignores click, drag and move. Press, release, enter and
 * exit each throw UnsupportedOperationException, so delivering any of those four events to it
 * raises that exception in the event dispatch that called it.
 */
package com.galsavex.wc.graphic2.report.actions;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class EditLineAction implements MouseListener,MouseMotionListener{
    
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
    }
    
    public void mouseMoved(MouseEvent e) {
    
    }
    
    
}
