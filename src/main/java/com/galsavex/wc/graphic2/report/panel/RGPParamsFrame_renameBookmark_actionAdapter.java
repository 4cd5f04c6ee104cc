/*
 * Relays every ActionEvent it receives to the RGPParamsFrame given at construction by calling
 * renameBookmark_actionPerformed, without passing the event on.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RGPParamsFrame_renameBookmark_actionAdapter implements ActionListener
{
	RGPParamsFrame adaptee;

	RGPParamsFrame_renameBookmark_actionAdapter(RGPParamsFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.renameBookmark_actionPerformed();
	}
}
