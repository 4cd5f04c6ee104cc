/*
 * Toggle for the layer navigator window. A click hides the navigator when it is visible and
 * otherwise calls work() on it. change sets the enabled state from Graph.it().is(false) for one
 * event kind.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.lnavigator.LayerNavigator;
import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class LayerNavigatorFrameAction 
	extends GraphPressedAction 
{
	@Override
	public void action(ActionEvent e) {		
		try {
			if (Graph.it().is(false)) 
			{
				LayerNavigator layerNavigator = Graph.it().getLayerManager().getLayerNavigator();
				if (layerNavigator.isVisible())
					layerNavigator.setVisible(false);
				else
					layerNavigator.work();
			}
		} catch (Exception ex) {
			// Errors while showing or hiding are reported through errorMe, not thrown.
			Graph.it().errorMe(ex, "cd299c646e8f4a8", null);
		}
	}
	@Override
	public void change(GraphEvent e) 
	{
		if (e.getSig("7810cf23a9bb3d90")) {
			if(Graph.it().is(false))
				this.setIsOn(true);
			else
				this.setIsOn(false);
		}
	}
}
