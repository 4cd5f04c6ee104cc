/*
 * Callback receiving the JComponent whose value changed.
 */
package com.galsavex.wc.swing.component.listener;

import javax.swing.JComponent;

public interface ValueChangeListener {

    void valueChanged(JComponent component);
}
