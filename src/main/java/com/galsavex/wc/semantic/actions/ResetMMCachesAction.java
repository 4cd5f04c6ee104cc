/*
 * Clears the session's meta-model cache, then resets the client manager factory, both on every
 * invocation.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.semantic.desktop.Kernel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ResetMMCachesAction extends AbstractAction {

	public void actionPerformed(ActionEvent e) {
	    // reset meta-model caches
        Kernel.getInstance().getSessionInstance().resetMetaModelCache();
        Kernel.getInstance().getClientManagerFactory().reset();
	}

}
