/*
 * A plain list of listeners; fireValueChanged reads the source's value and passes it, with the
 * source, to each listener.
 */
package com.galsavex.wc.swing.component.listener;

import com.galsavex.wc.swing.component.ValueComponent2;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Keeps the value change listeners of a ValueComponent2 and tells them its current value.
 */
public class ModelVcl2<T> {

    private List<ValueChangeListener2<T>> listeners = new ArrayList<ValueChangeListener2<T>>();

    public void addValueChangeListener(ValueChangeListener2<T> listener) {
        listeners.add(listener);
    }

    public void removeValueChangeListener(ValueChangeListener2<T> listener) {
        listeners.remove(listener);
    }

    /**
     * source must be a JComponent; listeners are told in the order they were added.
     */
    public void fireValueChanged(ValueComponent2<T> source) {
        // Read once, so every listener gets the same value even if one of them changes it.
        T value = source.getValue();
        // A copy is iterated so listeners may unregister while being told; a source that is no
        // JComponent fails with ClassCastException here.
        for (ValueChangeListener2<T> listener : new ArrayList<ValueChangeListener2<T>>(listeners))
            listener.valueChanged((JComponent) source, value);
    }
}
