/*
 * Relays every ActionEvent it receives to the RGPParamsFrame given at construction by calling
 * radioButton_actionPerformed, discarding the event object.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RGPParamsFrame_rb_actionAdapter implements ActionListener
{
	RGPParamsFrame adaptee;

	RGPParamsFrame_rb_actionAdapter(RGPParamsFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.radioButton_actionPerformed();
	}
}
