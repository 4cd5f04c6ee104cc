/*
 * Holds a static helper that fixes a component's size for layouts; the panel adds nothing else to
 * JPanel.
 */
package com.galsavex.wc.swing.factform;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel of form content.
 */
public class ContentPanel extends JPanel {

    /**
     * Gives the component the size as preferred and maximum size, so that box and grid layouts
     * keep it.
     */
    public static void prefSize(JComponent component, Dimension size) {
        component.setPreferredSize(size);
        component.setMaximumSize(size);
    }
}
