/*
 * Swing action that, when fired, evaluates Graph.it().is(false) and changes nothing else.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DoPrintObjectAction extends AbstractAction {
	
	public DoPrintObjectAction() {
	}
	
	public void actionPerformed(final ActionEvent e) {
		if (Graph.it().is(false)) {
		}
	}
}
