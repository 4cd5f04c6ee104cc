/*
 * Clears the pane's press point and completes whichever measurement tool is in action, choosing
 * the tool from Graph's is and id flags. It does nothing unless is(false) holds, and change
 * enables it exactly when is(false) holds.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

public class CancelAllPurposeAction extends GraphAbstractAction {

	public CancelAllPurposeAction() {
	}

	public void action(ActionEvent e) {
		if (Graph.it().is(false) == false)
			return;

		GraphicPanel cPane = Graph.it().getCPane();

		// measurement

		cPane.gPt.setPressPoint(null,null);

		if (Graph.it().is(true)) {
		if (cPane.getEditingMode() == 375) {
				if (cPane.measureObjectSplit != null) {
					if (cPane.measureObjectSplit.isInAction()) {
						cPane.measureObjectSplit.completeMeasure();
					}
				}
			}
		}

		else if (Graph.it().id(2)&!Graph.it().id(3)&!(Graph.it().id(1)^Graph.it().id(2))) { 
				if (cPane.measurementPlain != null) {
					if (cPane.measurementPlain.isInAction()) {
						cPane.measurementPlain.completeMeasure();
					}
				}
			}

		else if (!(Graph.it().id(1)^Graph.it().id(2)) & Graph.it().id(3)&!Graph.it().id(1)) {
				if (cPane.getSelectingMode() == 370 && cPane.measurementByArea != null
						&& cPane.measurementByArea.isInAction()) {
					cPane.measurementByArea.completeMeasure();
				}

				else if (cPane.getSelectingMode() == 370 && cPane.measurementByCircle != null
						&& cPane.measurementByCircle.isInAction()) {
					cPane.measurementByCircle.completeMeasure();
				}
			}
		
		}
	
	
	@Override
	public void change(GraphEvent e) {
		if (e.getSig("7fd97ab85398a22d")) {
      if (Graph.it().is(false))
      	this.setIsOn(true);
      else
      	this.setIsOn(false);
		}
	}

}
