/*
 * Swing action whose handler writes one fixed message to standard output and changes no state.
 */
package com.galsavex.wc.graphic2.manager.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DrawPodpisAction extends AbstractAction {
	
	public DrawPodpisAction() {
	}
	
	public void actionPerformed(final ActionEvent e) {
		System.out.println("drawPodpisEvent.actionPerformed(...) is not yet implemented");
	}
}
