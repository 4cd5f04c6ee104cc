/*
 * Saves the selected state of the toggle button that fired the event as the session user property
 * procForAll, which ProcedureAction uses to preset its for-all choice. Failures are shown in the
 * kernel's error display.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.wcexception.WCException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

public class ForAllAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source must be an AbstractButton; any other source throws a ClassCastException
        // before the try block.
        boolean visible = ((AbstractButton)e.getSource()).isSelected();
        try {
            Kernel.getInstance().getSessionInstance().setUserProperty("procForAll", Boolean.toString(visible));
        } catch (WCException ex) {
            Kernel.getInstance().showError(ex);
        }
    }

}
