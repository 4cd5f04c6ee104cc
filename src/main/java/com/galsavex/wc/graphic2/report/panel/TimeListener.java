/*
 * Forwards every action event to adaptee's time_actionPerformed, ignoring the event itself.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimeListener implements ActionListener {
	RGPParamsFrame adaptee;

	TimeListener(RGPParamsFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.time_actionPerformed();
	}

}
