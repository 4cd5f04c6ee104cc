package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.SubReportModel;

/**
 * Supplies AddPaneAction with a new SubReportModel.
 */
class AddSubReportAction extends AddPaneAction {

	AddSubReportAction(EditActions ea) {
		super(ea);
	}

	protected AbstractPaneModel createPane() {
		return new SubReportModel();
	}

}
