/*
 * Declares the contract of a typed editor: reading and setting its value, and adding or removing
 * listeners told of its changes.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.component.listener.ValueChangeListener2;

/**
 * A component that edits a value of type T and tells listeners of its changes.
 */
public interface ValueComponent2<T> {

    T getValue();

    void setValue(T value);

    void addValueChangeListener(ValueChangeListener2<T> listener);

    void removeValueChangeListener(ValueChangeListener2<T> listener);
}
