/*
 * Swing action with a panel field and a handler whose body performs no work.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EndTaskAction extends AbstractAction {
	GraphicPanel grPanel;
	
	public EndTaskAction() {
		
	}

	public void actionPerformed(final ActionEvent e) {

	}
}
