/*
 * Acts only in modes 374, 375, 376 and 379; any other mode leaves the panel untouched.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

/**
 * <p>
 * Прерывает текущую операцию рисования вспомогательной линии
 * и возвращает панель в режим выбора или создания объекта.
 */
public class FinishUpCancelAction extends GraphAbstractAction {
	
	@Override
	public void action(final ActionEvent e) {
		GraphicPanel gp = Graph.it().getCPane();
		switch(gp.getEditingMode()) {
		// Case 375 falls through into the shared cleanup after completing any measurement in
		// progress.
		case 375:
			if (gp.measureObjectSplit!=null && gp.measureObjectSplit.isInAction()) {
				gp.measureObjectSplit.completeMeasure();
			}
		case 374:
		case 376:
		case 379:
			// Cutter settings are cleared before the cutter is discarded; the mode then becomes
			// 378 if the create-new-object action is pressed, otherwise 377.
			if (gp.getOverlayObjects().getCutterObj()!=null) {
				gp.getOverlayObjects().getCutterObj().setSettings(null);
			}
			gp.getObjectEditor().killCutterObj();
			gp.setEditingMode(Graph.it().getCreateNewObjectAction().isPressed() ?
					378 : 377);
			Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e",
				Graph.it().getCPane().getMMap(), Graph.it().getCPane().getCurGraphObj());
			gp.draw(3);
		default:
		}
	}
	@Override
	public void change(final GraphEvent ev) {
		// функция здесь вообще не нужна
	}
}
