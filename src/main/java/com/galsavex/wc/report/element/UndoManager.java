package com.galsavex.wc.report.element;

import com.galsavex.wc.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The list is newest-first. A null iterator means nothing has been undone. Otherwise next() gives
 * the op to undo and previous() gives the op to redo.
 */
public final class UndoManager {
	/** Элемент владелец */
	private Element owner;
	/**
	 * Текущий слушатель. Если его нет, операции undo/redo не запоминаются.
	 */
	private UndoListener listener;
	/** Стек undo/redo операций */
	private LinkedList<UndoOp> list = new LinkedList<UndoOp>();
	/** Текущий итератор */
	private ListIterator<UndoOp> iterator;
	/**
	 * Счетчик активности. Если не 0, запоминание операций не производится.
	 */
	private int active = 0;
	/**
	 * Счетчик блокировок undo (количество вызова .blockStart())
	 */
	private int blockCount = 0;
	/**
	 * Блок комманд на undo
	 */
	private List<UndoOp> block;
	/** Количество операций после сохранения; 0 - документ сохранен */
	private int saveMode = 0;

	/**
	 * Установить слушателя
	 * @param lstnr NULL - убрать
	 */
	public void setUndoListener(UndoListener lstnr) {
		Log.getLogger().log(Level.CONFIG, "ENTRY listener=" + lstnr);
		listener = lstnr;
	}

	private void fireEvent() {
		Log.getLogger().log(Level.FINER, "ENTRY");
		if (listener != null)
			listener.stateChanged(hasUndo(), hasRedo(), isModified());
		Log.getLogger().log(Level.FINER, "RETURN");
	}

	/**
	 * Стартуем блок изменений. Все дальнейшие операции сохраняются организованным списком
	 * (в один undo). Список закрывается при вызове .blockStop().
	 */
	public void blockStart() {
		Log.getLogger().log(Level.FINER, "ENTRY");
		// Nested blocks share one list. Only the outermost blockStart creates it.
		blockCount++;
		if (blockCount == 1)
			block = new ArrayList<UndoOp>();
		Log.getLogger().log(Level.FINER, "RETURN, with blockCount=" + blockCount);
	}

	public void blockStop() {
		Logger logger = Log.getLogger();
		logger.log(Level.FINER, "ENTRY, blockCount=" + blockCount);
		// An unmatched blockStop is ignored.
		if (blockCount == 0 || block == null) {
			logger.log(Level.FINER, "RETURN, 'cos blockCount=" + blockCount + " or block=" + block);
			return;
		}
		blockCount--;
		if (blockCount > 0) {
			logger.log(Level.FINER, "RETURN, 'cos blockCount=" + blockCount);
			return;
		}
		List<UndoOp> list = block;
		block = null;
		if (list.size() == 0) {
			logger.log(Level.FINER, "RETURN, no ops in block");
			return;
		}
		// The block op has no element, so undo and redo check the Block code before touching the
		// element. The same list serves as both undo and redo data.
		addOp(new UndoOp(null, UndoOp.Code.Block, list, list));
		logger.log(Level.FINER, "RETURN, OK");
	}

	/**
	 * Фиксируем операции в списке (undo). Тут все просто: если мы уже
	 * были в списке и вызвали undo, то, небось, захотим еще или redo - 
	 * значит все то, что сдвинуто включая итератор - выбрасываем. Итератор
	 * всегда указывает _ПЕРЕД_ чем делать (или переделывать)
	 */
	public void addOp(UndoOp op) {
		Logger logger = Log.getLogger();
		logger.log(Level.FINER, "ENTRY op=" + op + ", active=" + active + ", blockCount=" + blockCount);
		logger.log(Level.FINEST, "redodata=" + op.getRedoData() + ", undodata=" + op.getUndoData());
		if (active != 0) {
			logger.log(Level.FINER, "RETURN, non-active");
			return;
		}
		// A new op after undo discards the undone ops. For example, with [A,B,C] and two undos,
		// nextIndex is 2. A and B are removed, and adding D gives [D,C].
		if (iterator != null) {
			int index = iterator.nextIndex();
			logger.log(Level.FINEST, "iter!=null, remove " + index + " ops");
			while (index != 0) {
				index--;
				list.removeFirst();
			}
			// The saved state was among the discarded ops and can no longer be reached.
			if (saveMode < 0)
				saveMode = list.size() + 1;
			iterator = null;
		}
		int maxOp = 0;
		if (listener != null)
			maxOp = listener.getMaxUndoNumber();
		// чистка лишней памяти
		while (list.size() > maxOp - 1) {
			if (list.isEmpty())
				break;
			logger.log(Level.FINEST, "maxOp exceeded, remove last op");
			list.removeLast();
		}
		if (maxOp > 0) {
			// Inside a block, ops are collected without changing saveMode or firing. Both happen
			// once the Block op itself is added.
			if (block != null) {
				block.add(op);
			} else {
				list.addFirst(op);
				saveMode++;
				// имеем изменения
				fireEvent();
			}
		}
		logger.log(Level.FINER, "RETURN");
	}

	/**
	 * Просто дергаем правильную UndoOp и, если итератор неведом, заскакиваем
	 * в список и где как  Пример действий:
	 * [PP]  список (те самые, которые вставили при addOp())
	 * [P1P] undo (список для redo должен получится например так: [1PP])
	 * [1PP] undo (для redo: [21PP])
	 * [21PP] redo (для redo: [1PP])
	 * [1PP] addOp(newOp) (для redo: [00PP], для undo: [newOp 1 PP]).
	 * Пример действия с Block:
	 * [PP]  список (те самые, которые вставили при addOp())
	 * [[обыч]P]  undo (список для redo должен получится например так: [[redo]]PP])
	 */
	public void undo() {
		Logger logger = Log.getLogger();
		logger.log(Level.FINER, "ENTRY");
		if (iterator == null) {
			if (list.size() == 0) {
				logger.log(Level.FINER, "RETURN, nothing to undo");
				return;
			}
			iterator = list.listIterator();
		}
		if (iterator.hasNext() == false) {
			logger.log(Level.FINER, "RETURN, no next op");
			return;
		}
		UndoOp op = iterator.next();
		logger.log(Level.FINER, "op=" + op);
		logger.log(Level.FINEST, "redodata=" + op.getRedoData() + ", undodata=" + op.getUndoData());
		// stop and start bracket the replay. active goes from 0 to -1 and back to 0, so ops the
		// element reports while replaying are not recorded. From 0, start alone leaves active at
		// 0.
		stop();
		if (op.getCode() == UndoOp.Code.Block) {
			List<UndoOp> list = (List<UndoOp>) op.getUndoData();
			logger.log(Level.FINEST, "block, size=" + list.size());
			// When the first op's element is a pane, every op in the block is cast to a pane.
			if (list.isEmpty() == false && list.get(0).getElement() instanceof AbstractPaneModel) {
				List<AbstractPaneModel> panes = new ArrayList<AbstractPaneModel>(list.size());
				for (int i = list.size() - 1; i >= 0; i--) {
					panes.add((AbstractPaneModel) list.get(i).getElement());
				}
				owner.getPaneSelectionManager().setSelected(panes);
			}
			// A block is undone in reverse recording order and redone in recording order.
			for (int i = list.size() - 1; i >= 0; i--) {
				UndoOp op2 = list.get(i);
				logger.log(Level.FINER, "[" + i + "] op=" + op2);
				logger.log(Level.FINEST, "redodata=" + op2.getRedoData() + ", undodata=" + op2.getUndoData());
				op2.getElement().undo(op2);
			}
		} else {
			if (op.getElement() instanceof AbstractPaneModel) {
				owner.getPaneSelectionManager().setSelected((AbstractPaneModel) op.getElement());
			}
			 op.getElement().undo(op);
		}
		start();
		// Undoing back to the save point returns saveMode to 0. For example, save (0), two edits
		// (2), then two undos gives 0, which is unmodified. Undoing past the save point gives -1,
		// which counts as modified.
		saveMode--;
		fireEvent();
		logger.log(Level.FINER, "RETURN");
	}

	public void redo() {
		Logger logger = Log.getLogger();
		logger.log(Level.FINER, "ENTRY");
		if (iterator == null) {
			logger.log(Level.FINER, "RETURN, iter==null, nothing to redo");
			return;
		}
		if (iterator.hasPrevious() == false) {
			logger.log(Level.FINER, "RETURN, no prev op");
			return;
		}
		UndoOp op = iterator.previous();
		logger.log(Level.FINER, "op=" + op);
		logger.log(Level.FINEST, "redodata=" + op.getRedoData() + ", undodata=" + op.getUndoData());
		stop();
		if (op.getCode() == UndoOp.Code.Block) {
			List<UndoOp> list = (List<UndoOp>) op.getRedoData();
			logger.log(Level.FINEST, "block, size=" + list.size());
			if (list.isEmpty() == false && list.get(0).getElement() instanceof AbstractPaneModel) {
				List<AbstractPaneModel> panes = new ArrayList<AbstractPaneModel>(list.size());
				for (int i = list.size() - 1; i >= 0; i--) {
					panes.add((AbstractPaneModel) list.get(i).getElement());
				}
				owner.getPaneSelectionManager().setSelected(panes);
			}
			for (int i = 0; i < list.size(); i++) {
				UndoOp op2 = list.get(i);
				logger.log(Level.FINER, "[" + i + "] op=" + op2);
				logger.log(Level.FINEST, "redodata=" + op2.getRedoData() + ", undodata=" + op2.getUndoData());
				op2.getElement().redo(op2);
			}
		} else {
			if (op.getElement() instanceof AbstractPaneModel) {
				owner.getPaneSelectionManager().setSelected((AbstractPaneModel) op.getElement());
			}
			op.getElement().redo(op);
		}
		start();
		saveMode++;
		fireEvent();
		logger.log(Level.FINER, "RETURN");
	}

	/**
	 * Очищаем undo.
	 *
	 * @param saved FALSE - операций не было
	 */
	public void clear(boolean saved) {
		Log.getLogger().log(Level.FINER, "ENTRY saved=" + saved);
		list.clear();
		iterator = null;
		// clear(false) sets saveMode to 1, so the document still counts as modified.
		saveMode = saved ? 0 : 1;
		fireEvent();
		Log.getLogger().log(Level.FINER, "RETURN");
	}

	/**
	 * Документ только что сохранен
	 */
	public void saved() {
		saveMode = 0;
		fireEvent();
	}

	public boolean isModified() {
		return (saveMode != 0);
	}

	public boolean hasUndo() {
		Log.getLogger().log(Level.FINER, "ENTRY");
		if (iterator == null) {
			Log.getLogger().log(Level.FINER, "RETURN " + (list.isEmpty() == false) + ", iter==null");
			return list.isEmpty() == false;
		}
		Log.getLogger().log(Level.FINER, "RETURN " + iterator.hasNext());
		return iterator.hasNext();
	}

	public boolean hasRedo() {
		Log.getLogger().log(Level.FINER, "ENTRY");
		if (iterator == null) {
			Log.getLogger().log(Level.FINER, "RETURN false, iter==null");
			return false;
		}
		Log.getLogger().log(Level.FINER, "RETURN " + iterator.hasPrevious());
		return iterator.hasPrevious();
	}

	public void start()
	{
		Log.getLogger().log(Level.FINER, "ENTRY");
		if (active != 0)
			active++;
		Log.getLogger().log(Level.FINER, "RETURN, active=" + active);
	}

	public void stop()
	{
		Log.getLogger().log(Level.FINER, "ENTRY");
		active--;
		Log.getLogger().log(Level.FINER, "RETURN, active=" + active);
	}

	/**
	 * Undo and redo of pane ops use the owner's selection manager, so the owner must be set first.
	 */
	public void setOwner(Element owner) {
		this.owner = owner;
	}
}
