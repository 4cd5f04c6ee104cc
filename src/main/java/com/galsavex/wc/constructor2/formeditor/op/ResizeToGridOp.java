package com.galsavex.wc.constructor2.formeditor.op;

import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.util.undo.UndoOp;
import com.galsavex.wc.util.undo.Undoable;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

/**
 * Operation for resize to grid
 */
public class ResizeToGridOp implements Undoable {

    /**
     * Creation of resize to grid:
     * Set for selected components size attached to grid
     * @param selected - selected components
     * @param gridSize - grid step
     */
    public void create(ArrayList selected, int gridSize) {
        // Holds pairs of component and size, taken before doOp changes them. Undo walks the list
        // two entries at a time.
        ArrayList szLst = new ArrayList(selected.size() * 2);
        for (int i = 0; i < selected.size(); i++) {
            szLst.add(selected.get(i));
            szLst.add(((Component) selected.get(i)).getSize());
        }
        ArrayList redoList = new ArrayList(2);
        redoList.add(selected);
        redoList.add(new Integer(gridSize));
        doOp(selected, gridSize);
        UndoOp undoOp = new UndoOp(this, 2007, szLst, redoList);
        FEKernel.getInstance().getUndoManager().addOp(undoOp);
        FEKernel.getInstance().getFEDialog().updateRulers();
        FEKernel.getInstance().updateToolbar();
    }

    /**
     * Undo resize to grid
     * Set for all components old size
     * @param o - operation
     * @return true
     */
    public boolean undo(UndoOp o) {
        ArrayList szLst = (ArrayList)o.undoData;
        for (int i = 0; i < szLst.size(); i+=2) {
            ((Component)szLst.get(i)).setSize((Dimension) szLst.get(i + 1));
        }
        FEKernel.getInstance().getFEDialog().updateRulers();
        FEKernel.getInstance().updateToolbar();
		return true;
    }

    /**
     * Redo resize to grid
     * Set for all components size in grid
     * @param o - operation
     * @return true
     */
    public boolean redo(UndoOp o) {
        // Redo snaps again from the current positions instead of replaying stored sizes.
        doOp((ArrayList) ((ArrayList) o.redoData).get(0), (Integer) ((ArrayList) o.redoData).get(1));
        FEKernel.getInstance().getFEDialog().updateRulers();
        FEKernel.getInstance().updateToolbar();
		return true;
    }

    private void doOp(ArrayList selected, int gridSize) {
        for (int i = 0; i < selected.size(); i++) {
            attach((Component) selected.get(i), gridSize);
        }
    }

    /**
     * gridSize must be positive, since zero throws ArithmeticException at the modulo. The parent
     * and the editor panel must be showing for getLocationOnScreen.
     */
    public void attach(Component component, int gridSize) {
        // Rounds to the nearest grid multiple, with halves going to even. Example: x 13 plus width
        // 30 with grid 10 gives 4.3, so right is 40.
        int right = (int) Math.rint((component.getX() + component.getWidth()) / (double) gridSize) * gridSize;
        int bottom = (int) Math.rint((component.getY() + component.getHeight()) / (double) gridSize) * gridSize;
        // offset of the parent from the editor panel, relative to the grid
        int borderX = (component.getParent().getLocationOnScreen().x - FEKernel.getInstance().getFEDialog().getEditorPanel().getLocationOnScreen().x) % gridSize;
        int borderY = (component.getParent().getLocationOnScreen().y - FEKernel.getInstance().getFEDialog().getEditorPanel().getLocationOnScreen().y) % gridSize;
        // Java's % keeps the sign, so the border ends up in (-gridSize, gridSize/2]. Example:
        // offset 27 with grid 10 gives 7, which is adjusted to -3.
        if (borderX > gridSize / 2) {
            borderX -= gridSize;
        }
        if (borderY > gridSize / 2) {
            borderY -= gridSize;
        }
        // Continuing the example: width is 40 + 3 - 13 = 30, so the right edge lands at 27 + 13 +
        // 30 = 70 on the editor panel grid.
        component.setSize(right - borderX - component.getX(), bottom - borderY - component.getY());
    }

}
