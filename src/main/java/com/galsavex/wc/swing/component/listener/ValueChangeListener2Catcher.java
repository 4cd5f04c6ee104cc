/*
 * An ActionListener meant to be added to source itself; it forwards each action to a
 * ValueChangeListener2 with source as the component.
 */
package com.galsavex.wc.swing.component.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Turns the actions of a component into value changes: a button hands on its selected state, any
 * other component itself.
 */
public class ValueChangeListener2Catcher implements ActionListener {

    private JComponent source;
    private ValueChangeListener2 listener;

    public ValueChangeListener2Catcher(JComponent source, ValueChangeListener2 listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A check box just ticked hands on true; any other component hands itself on as the value.
        Object value = source instanceof AbstractButton ? ((AbstractButton) source).isSelected() : source;
        listener.valueChanged(source, value);
    }
}
