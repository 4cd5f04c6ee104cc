/*
 * Passes a value change from the source component to RGPParamsFrame.grid_valueChanged, but only
 * while the frame's enableValueChange flag is true; otherwise the change is dropped.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.swing.component.listener.ValueChangeListener;

import javax.swing.JComponent;

class RGPParamsFrame_step_valueAdapter implements ValueChangeListener
{
	RGPParamsFrame adaptee;

	RGPParamsFrame_step_valueAdapter(RGPParamsFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void valueChanged(JComponent source)
	{
		if (adaptee.enableValueChange)
			adaptee.grid_valueChanged(source);
	}
}
