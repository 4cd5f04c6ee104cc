/*
 * Swing action whose handler does nothing when performed.
 */
package com.galsavex.wc.graphic2.manager.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SelectAllAction extends AbstractAction
{
    public void actionPerformed(ActionEvent e) {
    }
}
