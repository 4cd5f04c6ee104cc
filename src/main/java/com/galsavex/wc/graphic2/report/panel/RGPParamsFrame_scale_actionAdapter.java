/*
 * Relays every ActionEvent to the RGPParamsFrame given at construction by calling
 * scale_actionPerformed and passing the event itself along.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RGPParamsFrame_scale_actionAdapter implements ActionListener
{
	RGPParamsFrame adaptee;

	RGPParamsFrame_scale_actionAdapter(RGPParamsFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.scale_actionPerformed(e);
	}
}
