package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.RectangleModel;

/**
 * Supplies AddPaneAction with a new RectangleModel.
 */
class AddRectangleAction extends AddPaneAction {

	AddRectangleAction(EditActions ea) {
		super(ea);
	}

	protected AbstractPaneModel createPane() {
		return new RectangleModel();
	}

}
