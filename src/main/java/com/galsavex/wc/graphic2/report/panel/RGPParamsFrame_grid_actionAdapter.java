/*
 * Relays every ActionEvent it receives to the RGPParamsFrame given at construction by calling
 * grid_actionPerformed, discarding the event object.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RGPParamsFrame_grid_actionAdapter implements ActionListener
{
	RGPParamsFrame adaptee;

	RGPParamsFrame_grid_actionAdapter(RGPParamsFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.grid_actionPerformed();
	}
}
