/*
 * Closes the application by dispatching WINDOW_CLOSING to Graph.it().frame, so its window
 * listeners and default close operation decide the outcome.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;

public class ExitApplicationAction extends AbstractAction {
	
	public ExitApplicationAction() {
	}
	
	public void actionPerformed(final ActionEvent e) {
		// смоделируем нажатие на крестике
		Graph.it().frame.dispatchEvent(new WindowEvent(Graph.it().frame,
			WindowEvent.WINDOW_CLOSING));
	}
}
