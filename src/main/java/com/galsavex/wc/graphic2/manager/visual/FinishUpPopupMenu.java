/*
 * A popup menu with one action group holding the given Graph's finish-up complete and cancel
 * actions, built from CustomPopupMenu's nested-array descriptor under the name
 * "FinishUpPopupMenu".
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.custompopup.CustomPopupMenu;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

public class FinishUpPopupMenu extends CustomPopupMenu {

	public FinishUpPopupMenu(Graph graph) {

		super(new Object[] {
				new String[] { null },
				new ActionPack[][] { { new ActionPack(
						new AbstractAction[] {
								graph.getFinishUpCompleteAction(),
								graph.getFinishUpCancelAction() }, false,
						"finish_up", new int[] { 2 },
						"finish_up") } } }, "FinishUpPopupMenu");

	}

	/**
	 * A key listener that hides the shared finishUpPopupMenu on Escape and consumes the event,
	 * printing traces to standard output; this class never registers it.
	 */
	@SuppressWarnings("unused")
	private class MyKey extends KeyAdapter {

		MyKey() {
			System.out.print("CustomPopupMenu$MyKey.MyKey : created : ");
		}

		public void keyPressed(KeyEvent e) {
			System.out.print("CustomPopupMenu$MyKey.keyPressed : keyPressed : "
					+ e);
			switch (e.getKeyCode()) {
			case KeyEvent.VK_ESCAPE: {
				Graph.it().finishUpPopupMenu.setVisible(false);
				e.consume();
			}
				break;
			}
		}
	};
}
