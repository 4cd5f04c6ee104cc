/*
 * Edits the width and offset of chosen columns through a dialog that is cached between uses. The
 * chosen columns are the distinct, sorted columns of the selected cells, the single cell's column,
 * or all columns. The dialog shows each value shared by all chosen columns, or -1 where they
 * differ. It sends one column event for each column whose width or offset changes, or which shifts
 * because an earlier column was resized.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.table.RTablePaneModel;
import com.galsavex.wc.util.collections.IntArray;

import java.awt.event.ActionEvent;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

@SuppressWarnings("serial")
class TableColumnPropAction extends TableAction {
	/**
	 * A soft reference lets the dialog be collected under memory pressure; a new one is built on
	 * the next use.
	 */
	private Reference<TableColumnPropDialog> ref;

	TableColumnPropAction(EditActions ea) {
		super(ea);
	}
	
	public void actionPerformed(ActionEvent ae) {
		if (!prepareData()) return;
		
		IntArray ida = new IntArray();
		int count = getTable().getColumnCount();
		if (getCells()!=null) {
			int i;
			for (RTablePaneModel rtpm : getCells()) {
				i = getTable().getCellIndex(rtpm).x;
				if (!ida.contains(i)) ida.add(i);
			}
			ida.sort();
		} else
		if (getCell()!=null) {
			ida.add(getTable().getCellIndex(getCell()).x);
		} else {
			for (int i=0;i<count;i++) {
				ida.add(i);
			}
		}
		
		// A value of -1 marks mixed values. For example, widths 50, 50 and 60 show -1 while a
		// shared offset still shows.
		double width = getTable().getColumnWidth(ida.get(0));
		double offset = getTable().getColumnOffset(ida.get(0));
		for (int i=1;i<ida.size();i++) {
			if (width >= 0 && getTable().getColumnWidth(ida.get(i)) != width) {
				width = -1;
			}
			if (offset >= 0 && getTable().getColumnOffset(ida.get(i)) != offset) {
				offset = -1;
			}
		}
		
		TableColumnPropDialog tcpd = null;
		if (ref!=null) tcpd = ref.get();
		if (tcpd==null) {
			tcpd = new TableColumnPropDialog(ReportApplet.getInstance().getFrame());
			ref = new SoftReference<TableColumnPropDialog>(tcpd);
		}
		// Nothing changes when work returns false. A negative value from the dialog leaves that
		// property as it was.
		if (!tcpd.work(width, offset)) return;
		width = tcpd.getNewWidth();
		offset = tcpd.getNewOffset();
		String[] evs = new String[count];
		if (width >= 0) {
			// minimum width: one millimetre in points
			width = Math.max(width, 2.834645669291339);
			// Every column after the first chosen one is marked "move", and chosen columns are
			// then overwritten with "bounds" and the first with "resize". Example: for columns
			// {1,3} out of 5, the events are 1 resize, 2 move, 3 bounds and 4 move.
			for (int i = ida.get(0) + 1; i < count; i++)
				evs[i] = "move";
			for (int i = 0; i < ida.size(); i++) {
				getTable().setColumnWidth(ida.get(i), width);
				evs[ida.get(i)] = "bounds";
			}
			evs[ida.get(0)] = "resize";
		}
		if (offset >= 0) {
			for (int i = 0; i < ida.size(); i++) {
				getTable().setColumnOffset(ida.get(i), offset);
				// Using == works because every entry is one of the same string literals, and
				// literals are interned. Here resize or bounds becomes "bounds", and anything else
				// becomes "move"; in the example, columns 1 and 3 both end as "bounds".
				if (evs[ida.get(i)] == "resize" || evs[ida.get(i)] == "bounds")
					evs[ida.get(i)] = "bounds";
				else
					evs[ida.get(i)] = "move";
			}
		}
		// Columns left null send no event.
		for (int i = 0; i < evs.length; i++) {
			if (evs[i] != null)
				getTable().sendColumnEvent(i, evs[i]);
		}
	}
}
