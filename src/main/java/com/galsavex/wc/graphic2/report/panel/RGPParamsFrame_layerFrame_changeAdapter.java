/*
 * Relays every PropertyChangeEvent to the RGPParamsFrame given at construction by calling
 * layerFrame_propertyChange, so the property name and values are not passed on.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class RGPParamsFrame_layerFrame_changeAdapter implements PropertyChangeListener
{
	RGPParamsFrame adaptee;

	RGPParamsFrame_layerFrame_changeAdapter(RGPParamsFrame adaptee)
	{
		this.adaptee = adaptee;
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		adaptee.layerFrame_propertyChange();
	}
}
