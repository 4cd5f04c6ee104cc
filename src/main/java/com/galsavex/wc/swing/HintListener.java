package com.galsavex.wc.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;

/**
 * A class that displays a hint depending on the current mouse position.
 */
public class HintListener extends MouseAdapter {
    private JLabel label;

    public HintListener(JLabel hintLabel) {
        label = hintLabel;
    }

    public void mouseEntered(MouseEvent event) {
        String hint = null;
        if (event.getComponent() instanceof AbstractButton) {
            Action action = ((AbstractButton)event.getComponent()).getAction();
            // The hint is read from the button's Action under the key "hint"; a non-String value
            // there throws ClassCastException.
            if (action != null) hint = (String)action.getValue("hint");
        }
        // A single space instead of empty text keeps the label's height, so the layout does not
        // jump.
        if (hint == null) hint = " ";
        label.setText(hint);
    }

    public void mouseExited(MouseEvent event) {
        label.setText(" ");
    }

    /**
     * Hides hint on mouse button click.
     *
     * @param e the event to be processed
     */
    public void mouseClicked(MouseEvent e) {
        label.setText(" ");
    }

}
