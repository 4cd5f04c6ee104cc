/*
 * Button for adding a raster image. When the editing mode is not 373 it hands off to the
 * open-raster action held by Graph. It is enabled only in mode 378.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

/**
 * Добавить растровое изображение
 * 
 */
public class CreateGPImageAction extends GraphPressedAction
{
	public CreateGPImageAction()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAbstractAction#action(java.awt.event.ActionEvent)
	 */
	@Override
	public void action(ActionEvent e)
	{
		if (Graph.it().getCPane().getEditingMode() != 373)
		{
			// The call goes through actionPerformed with a null event.
			Graph.it().getOpenRasterAction().actionPerformed(null);
		}
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAction#change(com.galsavex.wc.graphic2.manager.actions.GraphEvent)
	 */
	public void change(GraphEvent evt)
	{
		// This is the same signal key that CreateGPPolygonAction listens to.
		if (evt.getSig("1d0f1599d9969c83"))
		{
			setIsOn(Graph.it().is(true) && Graph
					.it()
					.getCPane()
					.getEditingMode() == 378);
		}
	}
}
