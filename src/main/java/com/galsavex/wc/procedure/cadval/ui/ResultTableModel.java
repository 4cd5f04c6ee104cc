/*
 * Read-only Swing model for the per-sample results. setData replaces all rows, and
 * getResultColumnData reads the computed-cost column back by its offset from the right.
 */
package com.galsavex.wc.procedure.cadval.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Результат расчета по выборке: значения факторов, стоимость, рассчитанная стоимость, отклонение
 * и отклонение в процентах.
 */
public class ResultTableModel extends DefaultTableModel {

	/** Рассчитанная стоимость стоит третьей с конца. */
	private static final int RESULT_FROM_END = 3;

	public void setColumnNames(Vector names) {
		setColumnIdentifiers(names);
	}

	public void setData(List<List<Object>> data) {
		setRowCount(0);
		for (List<Object> row : data) {
			// Each row list is copied into a Vector, the row form DefaultTableModel stores.
			addRow(new Vector<Object>(row));
		}
	}

	/**
	 * Рассчитанная стоимость каждой строки.
	 */
	public List<Double> getResultColumnData() {
		List<Double> res = new ArrayList<Double>(getRowCount());
		// Example: the columns X1, X2, cost, computed, deviation and deviation % make 6 columns,
		// so this index is 6 - 3 = 3. Every cell there must be a Double or null, or the cast
		// throws ClassCastException.
		int column = getColumnCount() - RESULT_FROM_END;
		for (int row = 0; row < getRowCount(); row++) {
			res.add((Double) getValueAt(row, column));
		}
		return res;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
