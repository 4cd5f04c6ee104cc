/*
 * Callback that receives the component whose real value has just changed.
 */
package com.galsavex.wc.graphic2.manager.visual;

import javax.swing.JComponent;

public interface RealValueChangeListener {

	public void realValueChanged(JComponent comp);
	
}
