/*
 * A combo box model over a fixed array of elements copied at construction; only the selection can
 * change. The selection is stored as an index into that array, with -1 meaning none.
 * setSelectedItem finds the first element equal to the given object and notifies the registered
 * listeners only when that index actually changes. equals and hashCode compare the element arrays
 * alone, ignoring selection and listeners.
 */
package com.galsavex.wc.swing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A ComboBoxModel that is immutable for a user.
 */
public class ImmutableListModel<E> implements ComboBoxModel<E> {
    /**
     * Elements are stored as Object[] and cast back to E on read.
     */
    private Object[] delegate;
    /**
     * Index of the selected element, or -1 when nothing is selected.
     */
    private int selected = -1;
    /**
     * Created on the first addListDataListener call; null until then.
     */
    private List<ListDataListener> listeners;

    public ImmutableListModel(Collection<? extends E> list) {
        delegate = list.toArray();
    }

    @SafeVarargs
    public ImmutableListModel(E ... list) {
        delegate = new Object[list.length];
        // Copies the elements, so later writes to the caller's array do not change the model.
        System.arraycopy(list, 0, delegate, 0, list.length);
    }

    public int getSize() {
        return delegate.length;
    }

    @SuppressWarnings("unchecked")
    public E getElementAt(int index) {
        // An index outside 0..getSize()-1 throws ArrayIndexOutOfBoundsException from the array
        // access.
        return (E) delegate[index];
    }

    public void addListDataListener(ListDataListener l) {
        if (listeners == null)
            listeners = new ArrayList<ListDataListener>(1);
        listeners.add(l);
    }

    public void removeListDataListener(ListDataListener l) {
        if (listeners != null)
            listeners.remove(l);
    }

    public Object getSelectedItem() {
        if (selected >= 0)
            return delegate[selected];
        else
            return null;
    }

    /**
     * Sets an element as selected in the combo box.
     *
     * @param object a selected element
     */
    public void setSelectedItem(Object object) {
        // A null object, or one that equals no element, leaves -1 and so clears the selection.
        int index = -1;
        if (object != null) {
            for (int i = 0; i < delegate.length; i ++) {
                // The first match wins: with elements "a", "b", "a", selecting "a" gives index 0.
                if (delegate[i].equals(object)) {
                    index = i;
                    break;
                }
            }
        }
        // Selecting the already selected element fires no event.
        if (index != selected) {
            selected = index;
            if (listeners != null && !listeners.isEmpty()) {
                // Indices -1, -1 mark a selection change, not a change to a range of elements.
                ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1);
                for (int i = 0; i < listeners.size(); i ++)
                    listeners.get(i).contentsChanged(e);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two models with the same elements but different selections are equal, which matches
        // hashCode.
        if (o instanceof ImmutableListModel)
            return Arrays.equals(delegate, ((ImmutableListModel)o).delegate);
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(delegate);
    }
}
