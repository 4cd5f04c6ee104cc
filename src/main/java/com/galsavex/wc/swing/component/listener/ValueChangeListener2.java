/*
 * The callback through which ModelVcl2 and ObjectSelection hand on value changes.
 */
package com.galsavex.wc.swing.component.listener;

import javax.swing.JComponent;

/**
 * Told with the component whose value has just changed and its new value.
 */
public interface ValueChangeListener2<T> {

    void valueChanged(JComponent source, T value);
}
