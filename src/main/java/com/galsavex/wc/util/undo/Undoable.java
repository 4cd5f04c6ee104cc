package com.galsavex.wc.util.undo;

/**
 * Исполнитель отмены и повтора своих операций {@link UndoOp}.
 */
public interface Undoable {
	/**
	 * Отменить операцию (по op.undoData).
	 * @return true, если операция отменена
	 */
	boolean undo(UndoOp op);

	/**
	 * Повторить операцию (по op.redoData).
	 * @return true, если операция повторена
	 */
	boolean redo(UndoOp op);
}
