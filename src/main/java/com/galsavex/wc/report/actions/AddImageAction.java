package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.ImagePaneModel;

/**
 * Supplies AddPaneAction with a new, empty ImagePaneModel.
 */
class AddImageAction extends AddPaneAction {

	AddImageAction(EditActions ea) {
		super(ea);
	}

	protected AbstractPaneModel createPane() {
		return new ImagePaneModel();
	}

}
