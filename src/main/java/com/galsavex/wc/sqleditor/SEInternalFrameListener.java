/*
 * Repaints the owning component whenever a watched component is moved or resized.
 */
package com.galsavex.wc.sqleditor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

/**
 * Слушает перемещение и растягивание 
 * внутренних фреймов и перерисовывает
 * родительскую панель
 */
public class SEInternalFrameListener extends ComponentAdapter {

	private JComponent owner;
	
	public SEInternalFrameListener(JComponent owner){
		this.owner = owner;
	}
	
	public void componentResized(ComponentEvent e) {
		owner.repaint();
	}

	public void componentMoved(ComponentEvent e) {
		owner.repaint();
	}

}
