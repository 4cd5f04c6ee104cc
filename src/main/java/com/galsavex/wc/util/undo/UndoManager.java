package com.galsavex.wc.util.undo;

import java.util.ArrayList;
import java.util.List;

/**
 * Список операций для отмены и повтора. Операции до позиции применены (их можно отменить), после
 * нее - отменены (их можно повторить). Новая операция отбрасывает отмененные.
 */
public class UndoManager {
	private final List<UndoOp> ops = new ArrayList<UndoOp>();
	/** Количество примененных операций */
	private int position = 0;
	private UndoListener listener;

	/** @param listener null - убрать слушателя */
	public void setUndoListener(UndoListener listener) {
		this.listener = listener;
		fireEvent();
	}

	/** Записать уже выполненную операцию */
	public void addOp(UndoOp op) {
		while (ops.size() > position)
			ops.remove(ops.size() - 1);
		ops.add(op);
		position = ops.size();
		fireEvent();
	}

	public boolean hasUndo() {
		return position > 0;
	}

	public boolean hasRedo() {
		return position < ops.size();
	}

	/**
	 * Отменить последнюю примененную операцию. Если исполнитель не смог ее отменить, позиция не
	 * меняется.
	 * @return true, если операция отменена
	 */
	public boolean undo() {
		if (!hasUndo())
			return false;
		UndoOp op = ops.get(position - 1);
		boolean done = op.target.undo(op);
		if (done)
			position--;
		fireEvent();
		return done;
	}

	/**
	 * Повторить первую отмененную операцию. Если исполнитель не смог ее повторить, позиция не
	 * меняется.
	 * @return true, если операция повторена
	 */
	public boolean redo() {
		if (!hasRedo())
			return false;
		UndoOp op = ops.get(position);
		boolean done = op.target.redo(op);
		if (done)
			position++;
		fireEvent();
		return done;
	}

	private void fireEvent() {
		if (listener != null)
			listener.stateChanged(hasUndo(), hasRedo(), position > 0);
	}
}
