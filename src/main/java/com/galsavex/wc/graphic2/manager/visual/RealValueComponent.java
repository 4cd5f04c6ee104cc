/*
 * Contract for components that expose an untyped real value and notify registered
 * RealValueChangeListener objects whenever it changes.
 */
package com.galsavex.wc.graphic2.manager.visual;

public interface RealValueComponent {

	public Object getRealValue();
	public void setRealValue(Object realValue);

	public void addRealValueChangeListener(RealValueChangeListener listener);
	public void removeRealValueChangeListener(RealValueChangeListener listener);
	public void fireRealValueChanged();
	
}
