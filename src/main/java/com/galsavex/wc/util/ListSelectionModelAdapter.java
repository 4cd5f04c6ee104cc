/*
 * Exposes the single selected item of a ComboBoxModel through the ListSelectionModel interface.
 * Every setter turns an index into model.setSelectedItem(model.getElementAt(index)), and every
 * getter recomputes the index by searching the model for the selected item, so the selection
 * follows the item rather than a stored index. The constructor registers a ModelListener on the
 * model; any data change there, and any call to setValueIsAdjusting, sends one ListSelectionEvent
 * whose first and last index are both the current index. Only single selection is supported.
 */
package com.galsavex.wc.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Адаптер между моделью списка {@link ComboBoxModel} и {@link ListSelectionModel}
 */
public class ListSelectionModelAdapter implements ListSelectionModel {
	/**
	 * Модель списка {@link ComboBoxModel}
	 */
	private ComboBoxModel model;
	/**
	 * Флаг того, что значение находится в процессе изменения
	 */
	private boolean valueIsAdjusting;

	/**
	 * @param model модель списка {@link ComboBoxModel}
	 */
	public ListSelectionModelAdapter(ComboBoxModel model) {
		this.model = model;
		// The listener is added once; no method here removes it.
		model.addListDataListener(new ModelListener());
	}

	/**
	 * Список слушателей.
	 */
	private List<ListSelectionListener> listeners = new ArrayList<ListSelectionListener>();

	/**
	 * Отправка сообщения слушателям
	 * @param firstIndex первый индекс
	 * @param lastIndex последний индекс
	 * @param valueIsAdjusting флаг того, что значение ещё изменяется
	 */
	private void fireSendEvent(int firstIndex, int lastIndex, boolean valueIsAdjusting) {
		// One event object is built and passed to every listener in registration order.
		ListSelectionEvent event = new ListSelectionEvent(this, firstIndex, lastIndex, valueIsAdjusting);
		for (ListSelectionListener listener : listeners) {
			listener.valueChanged(event);
		}
	}

	/**
	 * Уведомляет слушателей о текущем выбранном индексе
	 */
	private void fireChangeSelection() {
		// With nothing selected, or an item not found in the list, the event carries -1 for both
		// indexes.
		int index = getSelectedIndex();
		fireSendEvent(index, index, valueIsAdjusting);
	}

	@Override
	public void addListSelectionListener(ListSelectionListener x) {
		listeners.add(x);
	}

	@Override
	public void removeListSelectionListener(ListSelectionListener x) {
		listeners.remove(x);
	}

	@Override
	public void addSelectionInterval(int index0, int index1) {
		// Only index1 is used: addSelectionInterval(2, 5) selects element 5 and drops any previous
		// item.
		setSelectintIndex(index1);
	}

	@Override
	public void clearSelection() {
		// The selection becomes empty because isSelectionEmpty tests the selected item for null.
		model.setSelectedItem(null);
	}

	@Override
	public int getAnchorSelectionIndex() {
		// Anchor, lead, minimum and maximum are all the same single index.
		return getSelectedIndex();
	}

	@Override
	public int getLeadSelectionIndex() {
		return getSelectedIndex();
	}

	@Override
	public int getMaxSelectionIndex() {
		return getSelectedIndex();
	}

	@Override
	public int getMinSelectionIndex() {
		return getSelectedIndex();
	}

	@Override
	public void insertIndexInterval(int index, int length, boolean before) {
		// Nothing to shift: the index is recomputed from the selected item on each call.
		;
	}

	@Override
	public boolean isSelectedIndex(int index) {
		return getSelectedIndex() == index;
	}

	@Override
	public boolean isSelectionEmpty() {
		// Tests the item, not the index, so an item that is not in the list counts as a selection
		// even though its index is -1.
		return model.getSelectedItem() == null;
	}

	@Override
	public void removeIndexInterval(int index0, int index1) {
		;
	}

	@Override
	public void removeSelectionInterval(int index0, int index1) {
		int index = getSelectedIndex();
		// The bounds may come in either order: with index 3, (5, 2) clears the selection; -1 never
		// falls inside non-negative bounds.
		if (index >= Math.min(index0, index1) && index <= Math.max(index0, index1)) {
			model.setSelectedItem(null);
		}
	}

	@Override
	public void setAnchorSelectionIndex(int index) {
		setSelectintIndex(index);
	}

	@Override
	public void setLeadSelectionIndex(int index) {
		setSelectintIndex(index);
	}

	@Override
	public void setSelectionInterval(int index0, int index1) {
		setSelectintIndex(index1);
	}

	/**
	 * Установить признак «значение изменяется»
	 */
	@Override
	public void setValueIsAdjusting(boolean b) {
		valueIsAdjusting = b;
		// Fires even when the flag does not change.
		fireChangeSelection();
	}

	/**
	 * Получить признак «значение изменяется»
	 */
	@Override
	public boolean getValueIsAdjusting() {
		return valueIsAdjusting;
	}

	/** Set Selection Mode */
	@Override
	public void setSelectionMode(int selectionMode) {
		// Any mode other than SINGLE_SELECTION throws; setting SINGLE_SELECTION does nothing.
		if (selectionMode != SINGLE_SELECTION) { throw new IllegalArgumentException(); }
	}

	/** Получить режим выбора */
	@Override
	public int getSelectionMode() {
		return SINGLE_SELECTION;
	}

	/**
	 * Устанавливает выбранный элемент списка
	 * @param index индекс выбранного элемента, начиная с нуля
	 */
	private void setSelectintIndex(int index) {
		// No bounds check here; what an out-of-range index does depends on the model's
		// getElementAt.
		model.setSelectedItem(model.getElementAt(index));
	}

	/**
	 * Получите индекс выбранного представления в списке
	 * @return индекс выбранного или -1
	 */
	private int getSelectedIndex() {
		return getElementIndex(model.getSelectedItem());
	}

	/**
	 * Получить номер для определенного объекта в списке
	 * @param o объект
	 * @return индекс заданного объекта в списке или -1
	 */
	private int getElementIndex(Object o) {
		// A linear search on every call, calling equals on each element; a null element in the
		// model throws NullPointerException.
		for (int i = 0; i < model.getSize(); i++) {
			if (model.getElementAt(i).equals(o)) { return i; }
		}
		return -1;
	}

	/**
	 * Слушатель изменений в данных модели
	 */
	private class ModelListener implements ListDataListener {
		@Override
		public void intervalAdded(ListDataEvent e) {
			// Fires for every data change, whether or not the selected index moved.
			fireChangeSelection();
		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
			fireChangeSelection();
		}

		@Override
		public void contentsChanged(ListDataEvent e) {
			fireChangeSelection();
		}
	}
}
