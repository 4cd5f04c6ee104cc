/*
 * Swing action whose constructor and handler both have empty bodies.
 */
package com.galsavex.wc.graphic2.manager.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class GetBookmarkAction extends AbstractAction {
	public GetBookmarkAction() {
	}
	public void actionPerformed(final ActionEvent e) {
	}
}
