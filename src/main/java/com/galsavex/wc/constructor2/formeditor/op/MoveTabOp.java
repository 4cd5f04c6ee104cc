/*
 * Moves one tab of a form tabbed pane to another index, with undo and redo. create records the tab
 * component, its current index and the target index, registers them in an UndoOp with the pane
 * itself, then performs the move. undo and redo share one routine: remove the component, reinsert
 * it at a stored index, select it and show its properties. The pane travels in the op's undoData
 * slot and the index list in its redoData slot, so both methods read the pane from undoData.
 */
package com.galsavex.wc.constructor2.formeditor.op;

import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.constructor2.formeditor.comp.FormInterface;
import com.galsavex.wc.constructor2.formeditor.comp.FormTabbedPane;
import com.galsavex.wc.util.undo.UndoOp;
import com.galsavex.wc.util.undo.Undoable;

import java.awt.Component;
import java.util.ArrayList;

public class MoveTabOp implements Undoable{
    /**
     * Create operation for change tab position
     * @param tabbedPane - owner of tab
     * @param component - tab component for moving
     * @param newIndex - new index in tabbedPane
     */
    public void create(FormTabbedPane tabbedPane, Component component, int newIndex) {
        // Slot 0 holds the component, slot 1 its index before the move and slot 2 the target
        // index, which undo and redo read back.
        ArrayList undoData = new ArrayList(3);
        undoData.add(component);
        // The old index must be read here, before remove below takes the component out of the pane
        // and indexOfComponent can no longer find it.
        undoData.add(new Integer(tabbedPane.indexOfComponent(component)));
        undoData.add(new Integer(newIndex));
        // The pane goes in the undoData position and the list in the redoData position; undo and
        // redo cast the two fields in that arrangement.
        UndoOp undoOp = new UndoOp(this, 2005, tabbedPane, undoData);
        FEKernel.getInstance().getUndoManager().addOp(undoOp);
        tabbedPane.remove(component);
        // The tab is rebuilt with the component's toString as title, no icon and an empty tooltip,
        // so any other title, icon or tooltip the tab had is not carried over.
        tabbedPane.insertTab(component.toString(), null, component, "", newIndex);
        tabbedPane.setSelectedComponent(component);
        // The component must implement FormInterface, or this cast fails after the tab has already
        // moved.
        FEKernel.getInstance().getFEDialog().getPropertyPanel().setProperties(((FormInterface)component).getProperies());
        FEKernel.getInstance().getFEDialog().repaint();
        FEKernel.getInstance().updateToolbar();
    }

    public boolean undo(UndoOp o) {
        FormTabbedPane tabbedPane = (FormTabbedPane) o.undoData;
        ArrayList redoData = (ArrayList) o.redoData;
        Component component = (Component) redoData.get(0);
        // Slot 1 is the index before create moved the tab, so undo puts it back where it was.
        int oldIndex = (Integer) redoData.get(1);
        tabbedPane.remove(component);
        tabbedPane.insertTab(component.toString(), null, component, "", oldIndex);
        tabbedPane.setSelectedComponent(component);
        FEKernel.getInstance().getFEDialog().getPropertyPanel().setProperties(((FormInterface)component).getProperies());
        FEKernel.getInstance().getFEDialog().repaint();
        FEKernel.getInstance().updateToolbar();
        return true;
    }

    public boolean redo(UndoOp o) {
        FormTabbedPane tabbedPane = (FormTabbedPane) o.undoData;
        ArrayList redoData = (ArrayList) o.redoData;
        Component component = (Component) redoData.get(0);
        // Slot 2 is the index create moved the tab to.
        int index = (Integer) redoData.get(2);
        tabbedPane.remove(component);
        tabbedPane.insertTab(component.toString(), null, component, "", index);
        tabbedPane.setSelectedComponent(component);
        FEKernel.getInstance().getFEDialog().getPropertyPanel().setProperties(((FormInterface)component).getProperies());
        FEKernel.getInstance().getFEDialog().repaint();
        FEKernel.getInstance().updateToolbar();
        return true;
    }
}
