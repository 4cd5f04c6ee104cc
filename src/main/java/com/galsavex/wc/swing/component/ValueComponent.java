/*
 * Shared contract for the Value components: a value that can be read and set, and listeners told
 * through fireValueChanged when it changes.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.component.listener.ValueChangeListener;

public interface ValueComponent
{
    Object getValue();
    void setValue(Object value);
    void addValueChangeListener(ValueChangeListener listener);
    void removeValueChangeListener(ValueChangeListener listener);
    void fireValueChanged();
}
