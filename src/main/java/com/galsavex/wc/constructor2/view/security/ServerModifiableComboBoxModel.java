/*
 * Combo-box model whose list lives in a ServerSource. Every read goes to source.values(), and each
 * add, remove or update is sent to the source first, which returns the affected index used for the
 * matching list event. The selection is held here, apart from the list, and is reported both to
 * registered ActionListeners and to list listeners. reload() has the source drop its data,
 * announces the removal of the old rows and the addition of the new ones, then selects the first
 * new value.
 */
package com.galsavex.wc.constructor2.view.security;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

import org.jetbrains.annotations.Nullable;

/**
 * Модель для отображения и модифицирования списка значений, получаемых с сервера 
 * 
 */
public class ServerModifiableComboBoxModel extends AbstractListModel implements MutableComboBoxModel {
	
	/**
	 * reset returns how many values were held before, and zero or less means no removal event is
	 * fired. add and update return the index they affected.
	 */
	interface ServerSource {
		int reset();
		List<?> values();
		int add(Object obj);
		void remove(int index);
		int update(Object obj);
	}
	
	private Object selectedValue = null;
	private ServerSource source;
	private List<ActionListener> selectedListeners = new ArrayList<ActionListener>();

	public ServerModifiableComboBoxModel(ServerSource source) {
		this.source = source;
	}

	public final int getSize() {
		return source.values().size();
	}

	public final Object getElementAt(int index) {
		return getValues().get(index);
	}
	
	public List getValues() {
		return source.values();
	}

	/**
	 * An event fires only on a real change by equals. Null to null, or two equal values, fire
	 * nothing, so this cannot be used to make listeners run again.
	 */
	public final void setSelectedItem(Object selectedValue) {
		if ((this.selectedValue != null && !this.selectedValue.equals(selectedValue))
				|| (this.selectedValue == null && selectedValue != null)) {
			this.selectedValue = selectedValue;
			fireChangeSelect();
		}
	}

	@Nullable
	public final Object getSelectedItem() {
		return selectedValue;
	}

	/**
	 * The index is ignored, and the item goes wherever source.add puts it.
	 */
	public final void insertElementAt(Object item, int index) {
		addElement(item);
	}

	public final void removeElement(Object item) {
		int idx = source.values().indexOf(item);
		if (idx == -1) {
			return;
		}
		removeElementAt(idx);
	}

	public final void addElement(Object item) {
		int index = source.add(item);
		fireIntervalAdded(this, index, index);
	}

	public final void removeElementAt(int index) {
		source.remove(index);
		fireIntervalRemoved(this, index, index);
	}
	
	public final void updateElement(Object item) {
		int index = source.update(item);
		fireContentsChanged(this, index, index);
	}
	
	public final void addSelectedListener(ActionListener listener) {
		selectedListeners.add(listener);
	}
	
	public final void removeSelectedListener(ActionListener listener) {
		selectedListeners.remove(listener);
	}
	
    /**
     * Selection listeners are told first. List listeners then get a contentsChanged event with
     * both indexes -1, the form JComboBox treats as a selection change.
     */
    protected final void fireChangeSelect() {
    	ActionEvent event = new ActionEvent(this, -1, "changeSelect");
    	for (ActionListener listener : selectedListeners) {
    		listener.actionPerformed(event);
    	}
    	fireContentsChanged(this, -1, -1);
    }
    
    /**
     * Example: 3 cached values and 5 on the server fire removal of 0..2, then addition of 0..4,
     * then select item 0. An empty server list clears the selection.
     */
    public final void reload() {
    	int oldCount = source.reset();
    	if (oldCount > 0) {
            fireIntervalRemoved(this, 0, oldCount - 1);    		
    	}
    	List<?> newValues = source.values();
    	if (!newValues.isEmpty()) {
	    	fireIntervalAdded(this, 0, newValues.size() - 1);
	    	setSelectedItem(newValues.get(0));
    	} else {
        	setSelectedItem(null);
    	}
    }
}
