/*
 * Forwards each ActionEvent's source to TextBindDialog.autoPos_actionPerformed, so the dialog can
 * tell which of the shared buttons was clicked.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TextBindDialog_autoPos_actionAdapter implements ActionListener
{

	TextBindDialog adaptee;

	TextBindDialog_autoPos_actionAdapter(TextBindDialog adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.autoPos_actionPerformed(e.getSource());
	}
}
