/*
 * Flips the dynamic-measure option in Graph.it().optionsValue when fired, and keeps the action's
 * enabled and switched state in step with that option.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

/**
 * <p>
 * Переключает динамическое отображение измерений.
 */
public class DinamicMeasureAction extends GraphPressedAction {
	
	@Override
	public void action(final ActionEvent e) {
		if (Graph.it().is(false))
			Graph.it().optionsValue.setIsDinamicMeasure(!Graph.it().optionsValue.getIsDinamicMeasure());
	}

	@Override
	public void change(final GraphEvent ev) {
		if (ev.getSig("67fd15e994f49883")) {
			// Enabled only when the event's old value is the panel's current map object.
			setIsOn(Graph.it().is(false)
					&& ev.getOld() == Graph.it().getCPane().getMMap());
			if (getIsOn()) {
				setIsSwitched(Graph.it().optionsValue.getIsDinamicMeasure());
			}
		}
	}
}
