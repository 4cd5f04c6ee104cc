/*
 * Completes the auxiliary-line operation for the current editing mode: 374 joins the cutter into
 * the current object, 376 cuts the cutter out of it, both through the undo functions, and 375
 * finishes the measurement or resets the state. A missing cutter in 374 or 376 hands over to
 * FinishUpCancelAction; other modes do nothing.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

public class FinishUpCompleteAction extends GraphAbstractAction {
	
	@Override
	public void action(final ActionEvent e) {
		GraphicPanel gp = Graph.it().getCPane();
		
		switch(gp.getEditingMode()) {
		case 374:
			if (gp.getOverlayObjects().getCutterObj()==null) {
				Graph.it().getFinishUpCancelAction().actionPerformed(null);
			} else { // отработать объединение
				Graph.it().getGen().undoFuncs.joinObjects(gp.getCurGraphObj(),
						gp.getOverlayObjects().getCutterObj(), gp);
				gp.getOverlayObjects().getCutterObj().setSettings(null);
				gp.getObjectEditor().killCutterObj();
				// After the join, the mode becomes 378 if create-new-object is pressed, otherwise
				// 377, and the property change is fired with the map and current object.
				gp.setEditingMode(Graph.it().getCreateNewObjectAction().isPressed() ?
					378 : 377);
				gp.getCurGraphObj().getGOState().clearAll(gp.getCurGraphObj());
				Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e",
					gp.getMMap(), gp.getCurGraphObj());
				gp.draw(3);
			}
			break;
		case 376:
			if (gp.getOverlayObjects().getCutterObj()==null) {
				Graph.it().getFinishUpCancelAction().actionPerformed(null);
			} else { // отработать вырезалку
				Graph.it().getGen().undoFuncs.cutObjectFromObject(gp.getCurGraphObj(),
						gp.getOverlayObjects().getCutterObj(), gp);
				gp.getOverlayObjects().getCutterObj().setSettings(null);
				gp.getObjectEditor().killCutterObj();
				gp.getCurGraphObj().getGOState().clearAll(gp.getCurGraphObj());
				// Unlike the join case, no property change is fired after cutting.
				gp.setEditingMode(Graph.it().getCreateNewObjectAction().isPressed() ?
					378 : 377);
				gp.draw(3);
			}
			break;
		case 375:
			if (gp.measureObjectSplit!=null&&gp.measureObjectSplit.isInAction()) {
				// A synthetic click with click count 2 and button 1 is passed to the measurement,
				// so it ends as it would on a real double click.
				gp.measureObjectSplit.theMouseClicked(new MouseEvent(gp,-1,-1,-1,-1,-1,2,false,MouseEvent.BUTTON1));
			} else { // попытка отработать состояние в целом
				// The cutter object may be absent here.
				if (gp.getOverlayObjects().getCutterObj()!=null)
					gp.getOverlayObjects().getCutterObj().setSettings(null);
				gp.getObjectEditor().killCutterObj();
				gp.getCurGraphObj().getGOState().clearAll(gp.getCurGraphObj());
				gp.setEditingMode(Graph.it().getCreateNewObjectAction().isPressed() ?
					378 : 377);
				gp.draw(4);
			}
			break;
		default:
		}
	}
	@Override
	public void change(final GraphEvent ev) {
		// функция здесь вообще не нужна
	}
}
