package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.PageBreakModel;

/**
 * Supplies AddPaneAction with a new PageBreakModel.
 */
class AddPageBreakAction extends AddPaneAction {

	AddPageBreakAction(EditActions ea) {
		super(ea);
	}

	protected AbstractPaneModel createPane() {
		return new PageBreakModel();
	}

}
