/*
 * Observer that limits how many undo steps are kept and is told when undo, redo or modified state
 * changes.
 */
package com.galsavex.wc.report.element;

import java.util.EventListener;

public interface UndoListener extends EventListener {
	public int getMaxUndoNumber();

	public void stateChanged(boolean canUndo, boolean canRedo, boolean isModified);
}
