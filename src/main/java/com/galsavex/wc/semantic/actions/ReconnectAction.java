/*
 * Asks the user to confirm a reconnect and then shuts the client down in a fixed order: child
 * windows, main form, cgsf, and finally the kernel.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.resources.LocaleResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ReconnectAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
        int res = JOptionPane.showConfirmDialog(Kernel.getInstance().getMainForm(), LocaleResource.getString("dialogText.reconnect"), LocaleResource.getString("dialogTitle.warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    	if(res == JOptionPane.YES_OPTION) {
            // If closeChildren returns false, nothing else is closed and the action ends.
            if (!Kernel.getInstance().closeChildren(false))
                return;
    		Kernel.getInstance().closeMainForm();
            Kernel.getInstance().closeCgsf();
    		// Deferring the kernel shutdown with invokeLater lets this event finish before the
    		// kernel is closed. The second getInstance call is made only for its side effect,
    		// because its result is discarded.
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    	    		Kernel.getInstance().closeKernel();
    	    		Kernel.getInstance();
    			}
    		});
    	}
    }
}
