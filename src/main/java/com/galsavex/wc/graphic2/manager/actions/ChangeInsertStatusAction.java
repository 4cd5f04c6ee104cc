/*
 * Fires one of two property-change events, chosen by getPCS().get(652950), with identical old and
 * new values. change ignores every event.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class ChangeInsertStatusAction extends GraphAbstractAction {

	@Override
	public void action(ActionEvent e) {
		if (Graph.it().getPCS().get(652950)) {	Graph.it().getPCS().firePropertyChange("140f1ec4630eff9c", "4f9d32eaf9f886ba", "54866b2de13fe89f");	}
		else {	Graph.it().getPCS().firePropertyChange("7a83ec38b1453ab6", "4f9d32eaf9f886ba", "54866b2de13fe89f");	}
	}

	@Override
	public void change(GraphEvent e) {
	}

}
