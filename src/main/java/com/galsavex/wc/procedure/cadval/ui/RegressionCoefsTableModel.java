/*
 * Read-only Swing model with seven fixed columns of regression output, where setData replaces all
 * rows at once.
 */
package com.galsavex.wc.procedure.cadval.ui;

import javax.swing.table.DefaultTableModel;

/**
 * Коэффициенты регрессии: по строке на пересечение и на каждый фактор.
 */
public class RegressionCoefsTableModel extends DefaultTableModel {

	private static final Object[] columns = {"", "Коэффициенты", "Стандартная ошибка", "t-статистика",
			"P-Значение", "Нижние 95%", "Верхние 95%"};

	public RegressionCoefsTableModel() {
		super(columns, 0);
	}

	/**
	 * Each row holds the values in the order of the columns.
	 */
	public void setData(Object[][] data) {
		// Passing the same column array keeps the headers, and DefaultTableModel pads or trims
		// each row to seven cells.
		setDataVector(data, columns);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
