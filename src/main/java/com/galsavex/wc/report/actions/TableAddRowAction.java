/*
 * Appends a row when only the table is selected; otherwise it inserts one row below the selected
 * cell's row, copying that row's height.
 */
package com.galsavex.wc.report.actions;

import java.awt.Point;
import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
class TableAddRowAction extends TableAction {

	TableAddRowAction(EditActions ea) {
		super(ea);
	}

	public void actionPerformed(ActionEvent ae) {
		if (!prepareData()) return;
		if (getCell()==null) {
			getTable().addRow();
		} else {
			Point p = getTable().getCellIndex(getCell());
			getTable().addRow(p.y+1, 1, getTable().getRowHeight(p.y));
		}
	}

}
