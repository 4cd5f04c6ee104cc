package com.galsavex.wc.graphicmodel;

import java.util.EventListener;

/**
 * Called by AKUndoManager after each state change; arguments arrive in the order undo, redo,
 * modified.
 */
public interface AKUndoListener extends EventListener{

    /**
     * was someone modifying the mapForm can it be undone, redone, is it saved to file.
     * @param modified someone modifying the mapForm
     * @param undo can it be undone
     * @param redo can it be redone
     */
    void stateChanged(boolean undo, boolean redo, boolean modified);

    /**
     * maximum number of undo steps
     * @return int
     */
    int getMaxUndoNumber();

}
