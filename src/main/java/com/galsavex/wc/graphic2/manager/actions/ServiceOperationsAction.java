/*
 * Swing action whose actionPerformed has an empty body, so firing it changes no state.
 */
package com.galsavex.wc.graphic2.manager.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public class ServiceOperationsAction extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
