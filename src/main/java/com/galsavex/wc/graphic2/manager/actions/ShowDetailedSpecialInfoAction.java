/*
 * Pressable action that fires a property change on Graph.it().getPCS(), choosing the property name
 * from a flag read on that same object, and updates its enabled state when an event with the
 * matching signature arrives.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class ShowDetailedSpecialInfoAction extends GraphPressedAction
{

	@Override
	public void action(ActionEvent e) {
        Graph.it().getPCS().firePropertyChange(Graph.it().getPCS().get(1926494) ? "5cc263851b86411c" : "1527de842e9f528",
				"7938dd9b76a3e746", "6e363e7181cc6554");
	}

	@Override
	public void change(GraphEvent event) {
 		if (event.getSig("3dd3bae6c468aa23"))
			this.setIsOn(Graph.it().is(true));
	}
}
