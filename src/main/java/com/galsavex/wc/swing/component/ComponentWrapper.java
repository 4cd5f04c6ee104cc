/*
 * Wraps one component in a BorderLayout panel at the given constraint, keeps a reference so
 * callers can reach it, and passes enabled changes on to it.
 */
package com.galsavex.wc.swing.component;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Holds one component at a place of a BorderLayout, so that the layout around does not stretch it
 * (e.g. at WEST it keeps its preferred width). Forms read the value of the held component.
 */
public class ComponentWrapper extends JPanel {

    private final JComponent component;

    public ComponentWrapper(JComponent component, String constraint) {
        super(new BorderLayout());
        this.component = component;
        add(component, constraint);
    }

    public JComponent getComponent() {
        return component;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // JPanel's setEnabled does not reach its children, so the held component is switched
        // directly.
        super.setEnabled(enabled);
        component.setEnabled(enabled);
    }
}
