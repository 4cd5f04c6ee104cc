package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.RTableModel;
import com.galsavex.wc.report.element.Style;

/**
 * Supplies AddPaneAction with a 3 by 3 RTableModel whose BorderWidth style is set to 0.
 */
class AddTableAction extends AddPaneAction {

	AddTableAction(EditActions ea) {
		super(ea);
	}

	protected AbstractPaneModel createPane() {
		RTableModel tm = new RTableModel(3, 3);
		tm.setStyle(Style.BorderWidth, 0d);
		return tm;
	}

}
