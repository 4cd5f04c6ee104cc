package com.galsavex.wc.constructor2.controller.listeners;

import com.galsavex.wc.util.undo.UndoListener;

import javax.swing.Action;

/**
 * Слушатель изменения состояния операций Undo/Redo
 */
public class ConstrUndoListener implements UndoListener {

	/**
	 * Action Undo.
	 */
	private Action undoAction;

	/**
	 * Action Redo.
	 */
	private Action redoAction;

	/**
	 * Конструктор.
	 * 
	 * @param undo
	 *            undo
	 * @param redo
	 *            redo
	 */
	public ConstrUndoListener(Action undo, Action redo) {
		undoAction = undo;
		redoAction = redo;
	}

	/**
	 * The type flag is ignored; only the enabled state of the two actions follows the manager.
	 */
	public void stateChanged(boolean canUndo, boolean canRedo, boolean type) {
		undoAction.setEnabled(canUndo);
		redoAction.setEnabled(canRedo);
	}

	/**
	 * Fixed at 20 operations.
	 */
	public int getMaxUndoNumber() {
		return 20;
	}

}
