/*
 * Opens the coordinate-system choice dialog for the current graphic panel. The dialog is kept on
 * the panel itself, so every use on that panel shares one instance.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.CRSListChoiceDialog;

import java.awt.event.ActionEvent;

/**
 * Выбрать систему координат
 * 
 */
public class CoordSystemChoiceAction extends GraphAbstractAction
{

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAbstractAction#action(java.awt.event.ActionEvent)
	 */
	@Override
	public void action(ActionEvent e)
	{
		// The dialog is created lazily, on the first use for each panel, with the panel as owner.
		if (Graph.it().getCPane().crsListChoiceDia == null)
			Graph.it().getCPane().crsListChoiceDia = new CRSListChoiceDialog(Graph.it().getCPane(),
					"Выбор системы координат", true);
		// isOk is reset before each run, so an OK from an earlier run is not taken for the new
		// one.
		Graph.it().getCPane().crsListChoiceDia.isOk = false;
		Graph.it().getCPane().crsListChoiceDia.work();
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAbstractAction#change(com.galsavex.wc.graphic2.manager.actions.GraphEvent)
	 */
	@Override
	public void change(GraphEvent evt)
	{
		// The action is enabled only for the map that is current on the panel.
		if (evt.getSig("67fd15e994f49883"))
			setIsOn(Graph.it().is(false) && evt.getOld() == Graph.it().getCPane().getMMap());
	}
}
