/*
 * Forwards each state change it receives to distSpinner_valueChanged of the TextBindDialog passed
 * to the constructor.
 */
package com.galsavex.wc.graphic2.report.panel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DistSpinnerChangeListener implements ChangeListener
{
	TextBindDialog adaptee;

	DistSpinnerChangeListener(TextBindDialog adaptee)
	{
		this.adaptee = adaptee;
	}

	public void stateChanged(ChangeEvent e)
	{
		adaptee.distSpinner_valueChanged(e);
	}
}
