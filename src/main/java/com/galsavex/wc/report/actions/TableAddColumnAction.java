/*
 * Adds a table column. With only the table selected it calls the no-argument addColumn. With a
 * cell selected it inserts one column right after that cell's column, copying its width and
 * offset.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.RTableModel;

import java.awt.Point;
import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
class TableAddColumnAction extends TableAction {

	TableAddColumnAction(EditActions ea) {
		super(ea);
	}

	public void actionPerformed(ActionEvent ae) {
		if (!prepareData()) return;
		RTableModel m = getTable();
		if (getCell()==null) {
			m.addColumn();
		} else {
			Point p = m.getCellIndex(getCell());
			m.addColumn(p.x+1, 1, m.getColumnWidth(p.x), m.getColumnOffset(p.x));
			m.firePropertyChange("resize", null, null);
			// The columns after the new one have shifted right. Example: for a cell in column 1,
			// the new column is 2 and the move starts at column 3.
			m.sendMoveColumnToEndEvent(p.x+2);
		}
	}

}
