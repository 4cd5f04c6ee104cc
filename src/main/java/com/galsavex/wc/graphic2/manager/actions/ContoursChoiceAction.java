/*
 * Popup action that passes its event straight to the points-choice action held by Graph. change
 * enables it on either of two signals, and only when the event's old value is the current map and
 * the editing mode is 377 or 378.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

/**
 * Посмотреть точку на данном объекте -- не важно для каких именно объектов.
 * 
 */
public class ContoursChoiceAction extends GraphPopupPressedAction
{

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAbstractAction#action(java.awt.event.ActionEvent)
	 */
	@Override
	public void action(ActionEvent e)
	{
		// The same event object is passed on, so the points-choice action sees this event's source
		// and command.
		Graph.it().getPointsChoiceAction().actionPerformed(e);
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAbstractAction#change(com.galsavex.wc.graphic2.manager.actions.GraphEvent)
	 */
	@Override
	public void change(GraphEvent evt)
	{
		// Both is(false) and is(true) must pass, along with the map identity check.
		if (evt.getSig("101047046bbd27d0") || evt.getSig("67fd15e994f49883"))
			setIsOn(Graph.it().is(false) && evt.getOld() == Graph.it().getCPane().getMMap() && Graph.it().is(
					true) && (Graph.it().getCPane().getEditingMode() == 377 || Graph.it().getCPane().getEditingMode() == 378));
	}
}
