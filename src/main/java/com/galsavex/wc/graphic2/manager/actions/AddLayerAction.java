package com.galsavex.wc.graphic2.manager.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AddLayerAction extends AbstractAction {

	public AddLayerAction() {
	}

	/**
	 * Invoking this action changes no state.
	 */
	public void actionPerformed(ActionEvent e) {
	}

}
