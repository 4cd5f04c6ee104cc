/*
 * Base class for table actions. Each subclass calls prepareData first, stops when it returns
 * false, and then reads table, cell and cells through the getters. A selected table sets only the
 * table. A single selected cell sets cell and its parent table. A list whose first item is a cell
 * sets cell to the last item, cells to the whole list and table to that cell's parent.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.RTableModel;
import com.galsavex.wc.report.element.table.RTablePaneModel;

import java.util.List;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
abstract class TableAction extends AbstractAction {
	private EditActions ea;
	private RTableModel table;
	private RTablePaneModel cell;
	private List<RTablePaneModel> cells;

	protected TableAction(EditActions ea) {
		this.ea = ea;
	}
	
	protected EditActions getEa() {
		return ea;
	}

	@SuppressWarnings("unchecked")
	protected boolean prepareData() {
		if (ea.getElement() instanceof RTableModel) {
			table = (RTableModel) ea.getElement();
			cell = null;
			cells = null;
		} else
		if (ea.getElement() instanceof RTablePaneModel) {
			cell = (RTablePaneModel) ea.getElement();
			cells = null;
			table = (RTableModel) cell.getParent();
		} else
		if (ea.getElements()!=null && (ea.getElements().get(0) instanceof RTablePaneModel)) {
			cell = (RTablePaneModel) ea.getElements().get(ea.getElements().size()-1);
			// The raw double cast reuses the list as is; only its first item is checked to be a
			// cell.
			cells = (List<RTablePaneModel>) (List) ea.getElements();
			table = (RTableModel) cell.getParent();
		} else {
			// On false the fields keep the values from the previous call, so subclasses must not
			// read them.
			this.setEnabled(false);
			return false;
		}
		return true;
	}
	
	public RTablePaneModel getCell() {
		return cell;
	}
	
	public List<RTablePaneModel> getCells() {
		return cells;
	}
	
	public RTableModel getTable() {
		return table;
	}
}
