/*
 * Key listener that cycles the selected tab of a JTabbedPane when Tab is pressed. Shift+Tab steps
 * back and plain Tab steps forward, and both wrap around at the ends. Other keys are ignored.
 */
package com.galsavex.wc.swing.component.listener;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTabbedPane;

public class TabSwitchListener extends KeyAdapter {

    JTabbedPane tab;

    public TabSwitchListener(JTabbedPane tab) {
        this.tab = tab;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.VK_TAB:

                // Equality rather than a bit test, so Shift must be the only modifier;
                // Ctrl+Shift+Tab takes the forward branch. With 3 tabs, Shift+Tab on index 0
                // selects 2, and Tab on index 2 selects 0.
                if (event.getModifiers() == InputEvent.SHIFT_MASK) {
                    if (tab.getSelectedIndex() == 0)
                        tab.setSelectedIndex(tab.getTabCount() - 1);
                    else
                        tab.setSelectedIndex(tab.getSelectedIndex() - 1);
                } else // Если нажали TAB
                    if (tab.getSelectedIndex() == tab.getTabCount() - 1)
                        tab.setSelectedIndex(0);
                    else
                        tab.setSelectedIndex(tab.getSelectedIndex() + 1);
            break;
            default:
        }
    }  
}
