/*
 * Graph action whose action() and change() have empty bodies, so it neither acts nor reacts to
 * events.
 */
package com.galsavex.wc.graphic2.manager.actions;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class SetZoomAction extends GraphAbstractAction {

	@Override
	public void action(ActionEvent e) {
	}

	@Override
	public void change(GraphEvent e) {
		
	}

}
