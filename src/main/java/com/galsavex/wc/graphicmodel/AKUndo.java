package com.galsavex.wc.graphicmodel;

/**
 * Delegate that applies undo and redo; AKUndoManager ignores the boolean results of both calls.
 */
public interface AKUndo {

	/**
	 * Выполнение отмены операции.
	 * @param op - операция отмены.
	 */
	boolean undo(AKUndoOp op);
	
	/**
	 * Выполнение повторения операции.
	 * @param op - операция повторения.
	 */
	boolean redo(AKUndoOp op);
	
}
