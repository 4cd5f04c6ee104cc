/*
 * Mutable record of one undoable operation: the Undoable that performs it, an int command code,
 * and the undo and redo data objects handed to it, whose meaning that performer defines.
 */
package com.galsavex.wc.util.undo;

/**
 * Записанная операция: исполнитель, код команды и данные для отмены и повтора (их смысл знает
 * исполнитель).
 */
public class UndoOp {
	/** Исполнитель отмены и повтора */
	public Undoable target;
	/** Код команды */
	public int command;
	/** Данные для отмены */
	public Object undoData;
	/** Данные для повтора */
	public Object redoData;

	/** Данные отмены и повтора остаются null */
	public UndoOp(Undoable target, int command) {
		this.target = target;
		this.command = command;
	}

	public UndoOp(Undoable target, int command, Object undoData, Object redoData) {
		this(target, command);
		this.undoData = undoData;
		this.redoData = redoData;
	}

	@Override
	public String toString() {
		// The data objects are left out of the text.
		return "UndoOp: {command=" + command + ", target=" + target + '}';
	}
}
