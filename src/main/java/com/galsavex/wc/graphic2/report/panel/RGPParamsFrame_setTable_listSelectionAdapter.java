/*
 * Relays every list selection change to the RGPParamsFrame given at construction by calling
 * setTable_valueChanged, so the changed row range is not passed on.
 */
package com.galsavex.wc.graphic2.report.panel;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RGPParamsFrame_setTable_listSelectionAdapter implements ListSelectionListener
{
	RGPParamsFrame adaptee;

	RGPParamsFrame_setTable_listSelectionAdapter(RGPParamsFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		adaptee.setTable_valueChanged();
	}
}
