/*
 * Serves a fixed table of regression statistics with two columns and five rows. Column 0 shows a
 * constant label per row, and column 1 shows the value stored by that row's setter. Values show as
 * empty strings until a setter runs.
 */
package com.galsavex.wc.procedure.cadval.ui;

import javax.swing.table.DefaultTableModel;

public class RegressionStatsTableModel extends DefaultTableModel {

	private static final String[] columns = {"Параметр","Значение"};
	private static final String[] names = {"Множественный R","R-квадрат", 
		"Нормированный R-квадрат", "Стандартная ошибка",
		"Наблюдения"};

	/**
	 * Indexed by row, parallel to names: slots 0 to 3 take doubles, and slot 4 takes the
	 * observation count as an Integer.
	 */
	private Object[] data = {"","","","",""};


	public void setMultipleR(double multipleR) {
		this.data[0] = multipleR; 
	}

	public void setrSquared(double rSquared) {
		this.data[1] = rSquared; 
	}

	public void setAdjustedRSquared(double adjustedRSquared) {
		this.data[2] = adjustedRSquared; 
	}

	public void setSigma(double sigma) {
		this.data[3] = sigma; 
	}

	public void setWatchCount(int watchCount) {
		this.data[4] = watchCount; 
	}


	public RegressionStatsTableModel(){
		super();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return 5;
	}

	@Override
	public String getColumnName(int column) {
		return columns[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		if(column == 0){
			// The row index is not range-checked, so any row outside 0 to 4 throws
			// ArrayIndexOutOfBoundsException.
			return names[row];
		} else {
			return data[row]; 
		}
	}

	
}
