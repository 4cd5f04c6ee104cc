/*
 * Base for selection models with a left and a right list that report insertions and removals to
 * registered ObjectSelectionListener instances. Subclasses change their data and then call the
 * protected fire methods. Each fire method calls every listener in registration order. The
 * single-index overloads wrap the index in a one-element array, so listeners always receive
 * removals as arrays.
 */
package com.galsavex.wc.swing.component.objectselection;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractObjectSelectionModel<T> implements ObjectSelectionModel<T> {

    /**
     * Duplicates are allowed, and removeListener drops only the first match; a listener must not
     * add or remove listeners while being notified, or the for-each iterator throws
     * ConcurrentModificationException.
     */
    private List<ObjectSelectionListener> listeners = new ArrayList<ObjectSelectionListener>();

    public void addListener(ObjectSelectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ObjectSelectionListener listener) {
        listeners.remove(listener);
    }

    protected void fireInsertLeft(int position) {
        for (ObjectSelectionListener listener : listeners) {
            listener.insertLeft(position);
        }
    }

    protected void fireInsertRight(int position) {
        for (ObjectSelectionListener listener : listeners) {
            listener.insertRight(position);
        }
    }

    protected void fireRemoveLeft(int[] indexes) {
        for (ObjectSelectionListener listener : listeners) {
            listener.removeLeft(indexes);
        }
    }

    protected void fireRemoveRight(int[] indexes) {
        for (ObjectSelectionListener listener : listeners) {
            listener.removeRight(indexes);
        }
    }

    protected void fireRemoveLeft(int index) {
        int[] indexes = new int[1];
        indexes[0] = index;
        for (ObjectSelectionListener listener : listeners) {
            listener.removeLeft(indexes);
        }
    }

    protected void fireRemoveRight(int index) {
        int[] indexes = new int[1];
        indexes[0] = index;
        for (ObjectSelectionListener listener : listeners) {
            listener.removeRight(indexes);
        }
    }
}
