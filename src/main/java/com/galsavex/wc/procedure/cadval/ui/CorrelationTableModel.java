/*
 * Read-only Swing model for a correlation matrix, in which setColumnNames fixes the headers and
 * row labels and setData then rebuilds the rows.
 */
package com.galsavex.wc.procedure.cadval.ui;

import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Матрица корреляции: первая колонка - название фактора строки, остальные - коэффициенты.
 */
public class CorrelationTableModel extends DefaultTableModel {

	private List<String> names;

	/**
	 * names starts with the empty title of the label column; name i + 1 belongs to row i.
	 */
	public void setColumnNames(List<String> names) {
		this.names = names;
		setColumnIdentifiers(new Vector<Object>(names));
	}

	/**
	 * Must follow setColumnNames; each matrix row becomes a table row after its factor name.
	 */
	public void setData(double[][] data) {
		// Clears the old rows first. Example: names ["", "A", "B"] with data {{1, 0.3}, {0.3, 1}}
		// give the rows [A, 1.0, 0.3] and [B, 0.3, 1.0].
		setRowCount(0);
		for (int row = 0; row < data.length; row++) {
			Vector<Object> line = new Vector<Object>(data[row].length + 1);
			// data may have at most as many rows as there are labels after the first name, or get
			// throws IndexOutOfBoundsException.
			line.add(names.get(row + 1));
			for (double value : data[row]) {
				line.add(value);
			}
			addRow(line);
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
