package com.galsavex.wc.util.undo;

/**
 * Слушатель состояния {@link UndoManager}.
 */
public interface UndoListener {
	/**
	 * @param canUndo  есть что отменить
	 * @param canRedo  есть что повторить
	 * @param modified есть примененные операции
	 */
	void stateChanged(boolean canUndo, boolean canRedo, boolean modified);
}
