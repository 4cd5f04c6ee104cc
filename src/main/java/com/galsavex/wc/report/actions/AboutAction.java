/*
 * Opens the About dialog for ReportApplet's package. In standalone mode it also passes the local
 * host's string form and the user.name system property. If the local host cannot be resolved, the
 * stack trace is printed and host stays null.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.swing.dialog.AboutDialog;

import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.AbstractAction;

public class AboutAction extends AbstractAction {

	public void actionPerformed(ActionEvent evt) {
		if ( ReportApplet.getInstance().getMode().isStandalone() ) {
			String host = null;
			try {
				host = InetAddress.getLocalHost().toString();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			new AboutDialog(ReportApplet.getInstance().getFrame(), ReportApplet.class.getPackage(), null,
				host, System.getProperty("user.name"), null).setVisible(true);
		} else {
			new AboutDialog(ReportApplet.getInstance().getFrame(), ReportApplet.class.getPackage()).setVisible(true);
		}
	}

}
