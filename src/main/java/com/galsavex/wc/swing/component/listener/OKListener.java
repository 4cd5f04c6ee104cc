/*
 * Key listener that runs the wrapped Action when Enter is pressed. The new ActionEvent carries the
 * command "click" and the key event's source, id, time and modifiers; all other keys are ignored.
 */
package com.galsavex.wc.swing.component.listener;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Action;

public class OKListener extends KeyAdapter {

    private Action act;

    public OKListener(Action act) {
        this.act = act;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                act.actionPerformed(new ActionEvent(event.getSource(), event.getID(), "click", event.getWhen(), event.getModifiers()));
            break;
            default:
        }
    }
}
