/*
 * Shows an about dialog for the application, built on the first action against the main frame and
 * the Graph package, then reused on every later action.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.dialog.AboutDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AboutProgramAction extends AbstractAction {
	private AboutDialog aboutDialog;
	public AboutProgramAction() {
		super();
	}
	public void actionPerformed(ActionEvent e) {
		if (aboutDialog==null) {
			aboutDialog = new AboutDialog(Graph.it().frame, Graph.class.getPackage());
		}
		aboutDialog.setVisible(true);
	}

}
