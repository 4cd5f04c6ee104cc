package com.galsavex.wc.constructor2.formeditor.op;

import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.util.undo.UndoOp;
import com.galsavex.wc.util.undo.Undoable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;

/**
 * Operation for move/resize components
 */
public class MoveResizeOp implements Undoable {
    /**
     * Registers move/resize of selected components
     * @param selection - selected components
     * @param oldpoint  - old location
     * @param newPoint  - new location
     * @param oldSize   - old size of components
     * @param newSize   - new size of components
     */
    public void create(ArrayList selection, Point oldpoint, Point newPoint, Dimension oldSize, Dimension newSize) {
        // Both lists keep the order selection, point, size, and undo and redo read them by index.
        // Both lists share one selection list. Nothing is moved here; the move is only recorded.
        ArrayList undoData = new ArrayList(3);
        undoData.add(selection);
        undoData.add(oldpoint);
        undoData.add(oldSize);
        ArrayList redoData = new ArrayList(3);
        redoData.add(selection);
        redoData.add(newPoint);
        redoData.add(newSize);
        UndoOp undoOp = new UndoOp(this, 2000, undoData, redoData);
        FEKernel.getInstance().getUndoManager().addOp(undoOp);
        FEKernel.getInstance().getFEDialog().updateRulers();
        FEKernel.getInstance().updateToolbar();
    }

    /**
     * Undo operation.
     * Restores old location of selected components
     * @param o - operation
     * @return - true if operation was undo correct
     */
    public boolean undo(UndoOp o) {
        ArrayList undoData = (ArrayList)o.undoData;
        ArrayList comps = (ArrayList)undoData.get(0); //selection
        Point point = (Point) undoData.get(1); //components location for left upper component
        Dimension oldSize = (Dimension)undoData.get(2); //size
        // A single component gets back its exact location and size. A group is only shifted by the
        // recorded move, and sizes are left as they are.
        if (comps.size() == 1) {
            ((Component)comps.get(0)).setLocation(point);
            ((Component)comps.get(0)).setSize(oldSize);
        } else {
            Point newPoint = (Point) ((ArrayList)o.redoData).get(1);
            // Example: old point (10,20) and new point (40,25) give a delta of (30,5), so each
            // component moves back by 30 and 5.
            int delta_x = newPoint.x - point.x;
            int delta_y = newPoint.y - point.y;
            for (int i = 0; i < comps.size(); i++) {
                Component c = (Component) comps.get(i);
                c.setLocation(c.getX() - delta_x, c.getY() - delta_y);
            }

        }
        // Reselecting the moved components keeps the selection in step with their new positions.
        FEKernel.getInstance().getSelector().clearSelection();
        FEKernel.getInstance().getSelector().selectAll(comps, true);
        FEKernel.getInstance().getFEDialog().getEditorPanel().repaint();
        FEKernel.getInstance().updateToolbar();
        return true;
    }

    /**
     * Redo operation.
     * Set new location of selected components
     * @param o - operation
     * @return - true if operation was redo correct
     */
    public boolean redo(UndoOp o) {
        ArrayList redoData = (ArrayList)o.redoData;
        ArrayList comps = (ArrayList)redoData.get(0); //selection
        Point point = (Point) redoData.get(1); //components location for left upper component
        Dimension newSize = (Dimension)redoData.get(2);
        if (comps.size() == 1) {
            ((Component)comps.get(0)).setLocation(point);
            ((Component)comps.get(0)).setSize(newSize);
        } else {
            // Here newPoint holds the old point from the undo data. The delta is old minus new, so
            // subtracting it moves the components forward.
            Point newPoint = (Point) ((ArrayList)o.undoData).get(1);
            int delta_x = newPoint.x - point.x;
            // Example: old (10,20) and new (40,25) give a delta of (-30,-5), so each component
            // moves by +30 and +5.
            int delta_y = newPoint.y - point.y;
            for (int i = 0; i < comps.size(); i++) {
                Component c = (Component) comps.get(i);
                c.setLocation(c.getX() - delta_x, c.getY() - delta_y);
            }

        }
        FEKernel.getInstance().getSelector().clearSelection();
        FEKernel.getInstance().getSelector().selectAll(comps, true);
        FEKernel.getInstance().getFEDialog().getEditorPanel().repaint();
        FEKernel.getInstance().updateToolbar();
        return true;
    }
}
