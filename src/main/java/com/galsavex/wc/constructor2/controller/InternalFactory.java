package com.galsavex.wc.constructor2.controller;

import com.galsavex.wc.constructor2.view.InternalFrame;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JTree;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class InternalFactory {
	// Свойства полей
	private int sequenceInternal = 0; // Порядковый номер дочернего интерфейса.
	private FrameAdapter frameAdapter = null;
	private IFFocusAdapter focusAdapter = null;
	private Hashtable internals = new Hashtable();
	private InternalFrame currentInternalFrame;

	/**
	 * Pre-increment: the first id is 1, and ids are never reused after a frame closes.
	 */
	private int getSequenceInternal() {
		return ++sequenceInternal;
	}

	/**
	 * Создание компонента - дочерней формы
	 * 
	 * @param bank -
	 *            объект данных формы.
	 */
	public InternalFrame createFactInternalFrame(Object bank) {
		// Checked before the new frame is stored, so the toolbar switches only for the first
		// frame.
		if (internals.size() == 0) { // Если это попытка создания первого дОчернего интерфейса, то
			// изменяем набор кнопок на тулбаре.
			Kernel.getInstance().updateToolbar();
		}

		currentInternalFrame = new InternalFrame(getSequenceInternal(), bank); // Создается новая дочерняя форма.

		// One listener instance is shared by all frames.
		if (focusAdapter == null) {
			focusAdapter = new IFFocusAdapter(); // Создание слушателя события фокуса.
		}

		currentInternalFrame.addFocusListener(focusAdapter); // Добавление слушателя события фокуса.

		if (frameAdapter == null) {
			frameAdapter = new FrameAdapter(); // Создание слушателя событий окна формы.
		}

		currentInternalFrame.addInternalFrameListener(frameAdapter); // Добавление слушателя событий окна формы.
		// The key equals the id passed to the frame, which internalFrameClosed looks up through
		// getIndex().
		internals.put(new Integer(sequenceInternal), currentInternalFrame); // Добавление ссылки на созданную форму в
																			// хэш-таблицу ссылок на все формы.
		return currentInternalFrame;
	}

	public int getInternalsCount() { // Функция, возвращающая количество дочерних форм
		return internals.size();
	}

	/**
	 * Returns the most recently created frame; activation and closing do not change it.
	 */
	public InternalFrame getCurrentInternalFrame() {
		return currentInternalFrame;
	}

	/**
	 * Returns a copy, so callers cannot change the table; the order of the frames is not defined.
	 */
	public ArrayList getAllInternalFrams() {
		return new ArrayList(internals.values());
	}

	private class IFFocusAdapter implements FocusListener {
		// Повторно устанавливаем текущее выделение дерева при получении фокуса.
		public void focusGained(FocusEvent e) {
			JTree tree = ((InternalFrame) e.getSource()).getTree();
			tree.setSelectionPath(tree.getSelectionPath());
		}

		public void focusLost(FocusEvent e) {
		}
	}

	/**
	 * Обработчики событий окна дочернего интерфейса.
	 */
	private class FrameAdapter extends InternalFrameAdapter {
		// Вызывается при закрытии окна дочернего интерфейса.
		@Override
		public void internalFrameClosed(InternalFrameEvent e) {
			InternalFrame internalFrame;
			Object obj;
			internalFrame = (InternalFrame) e.getSource(); // получить ссылку на данный обьект

			internals.remove(new Integer(internalFrame.getIndex())); // удаляется ссылка из хэш-таблицы интерфейсов
			obj = null;

			// Checked after removal, so this is true only when the last frame closes.
			if (internals.size() == 0) { // Если это закрытие последнего окна, то
				// изменяем набор кнопок на тулбаре.
				Kernel.getInstance().updateToolbar();
			}
		}

		@Override
		public void internalFrameActivated(InternalFrameEvent e) {
			// при активации окна обновляем тулбар
			Kernel.getInstance().updateToolbar();
		}
	}
}
