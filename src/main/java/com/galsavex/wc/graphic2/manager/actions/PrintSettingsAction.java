/*
 * Defines a Swing action whose actionPerformed body is empty, so invoking it has no effect.
 */
package com.galsavex.wc.graphic2.manager.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PrintSettingsAction extends AbstractAction{

    public void actionPerformed(ActionEvent evt) {
    }

}
