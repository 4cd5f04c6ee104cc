package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

/**
 * <p>
 * Отвечает за переключение режима, когда двойное нажатие мыши
 * порождает действие, которое является переходом в режим редактирования
 * объекта или остается просто выбором объекта.
 */
public class DoubleClickEditAction extends GraphPressedAction {
	
	/**
	 * Toggles the option only when Graph.it().is(false) holds.
	 */
	@Override
	public void action(final ActionEvent e) {
		if (Graph.it().is(false)) {
			Graph.it().optionsValue.setIsEditByDoubleClick(!Graph.it().optionsValue.getIsEditByDoubleClick());
		}
	}

	@Override
	public void change(final GraphEvent ev) {
		if (ev.getSig("67fd15e994f49883")) {
			setIsOn(Graph.it().is(false)
					&& ev.getOld() == Graph.it().getCPane().getMMap());
			if (getIsOn()) {
				// Read only while on; when disabled, the previous switched state stays.
				setIsSwitched(Graph.it().optionsValue.getIsEditByDoubleClick());
			}
		}
	}
}
