/*
 * Toggles anti-aliasing: each action flips the flag in optionsValue and redraws the pane. On
 * matching events, the enabled state follows the current map and the pressed state mirrors the
 * stored flag.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class AntiAliasingAction extends GraphPressedAction {

	public AntiAliasingAction() {
	}

	public void action(ActionEvent e) {

		if (Graph.it().is(false)) {
			Graph.it().optionsValue.setIsAntiAliasingOn(!Graph.it().optionsValue.getIsAntiAliasingOn());
			Graph.it().getCPane().draw(7);
		}
	}

	public void change(GraphEvent e) {
		if (e.getSig("67fd15e994f49883")) {
			this.setIsOn(Graph.it().is(false) && e.getOld()==Graph.it().getCPane().getMMap());

			if (this.getIsOn()) {
				this.setIsSwitched(Graph.it().optionsValue.getIsAntiAliasingOn());
			}
		}

	}



}
