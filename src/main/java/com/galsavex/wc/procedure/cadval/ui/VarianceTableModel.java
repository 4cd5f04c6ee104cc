/*
 * Serves a fixed analysis-of-variance table with three rows and five columns. Column 0 holds the
 * row labels, and columns 1 to 4 read the data array shifted by one.
 */
package com.galsavex.wc.procedure.cadval.ui;

import javax.swing.table.DefaultTableModel;

public class VarianceTableModel extends DefaultTableModel {

	private static final String[] columns = {"", "df", "SS", "F", "Fкрит"};
	private static final String[] names = {"Регрессия", "Остаток", "Итого"};

	/**
	 * Rows match names, and each row's four cells map to df, SS, F and Fкрит. Only row 0 has
	 * setters for F and Fкрит, so those cells stay empty strings in the other rows.
	 */
	private Object[][] data = {
			{"","","",""},
			{"","","",""},
			{"","","",""}};


	public void setRegressionDF(int regressionDF){
		this.data[0][0] = regressionDF;
	}

	public void setResidualDF(int residualDF){
		this.data[1][0] = residualDF;
	}

	public void setSummDF(int summDF){
		this.data[2][0] = summDF;
	}



	/**
	 * SS values are stored as caller-formatted strings, unlike the numeric df and F cells.
	 */
	public void setRegressionSS(String regressionSS){
		this.data[0][1] = regressionSS;
	}

	public void setResidualSS(String residualSS){
		this.data[1][1] = residualSS;
	}

	public void setSummSS(String summSS){
		this.data[2][1] = summSS;
	}



	public void setRegressionF(double regressionF){
		this.data[0][2] = regressionF;
	}

	public void setRegressionFCrit(double regressionFCrit){
		this.data[0][3] = regressionFCrit;
	}

	public VarianceTableModel(){
		super();
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public int getRowCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		return columns[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		if(column == 0){
			return names[row];
		} else {
			// Shifts by one because column 0 is the label column, so column 3 (F) reads
			// data[row][2].
			return data[row][column-1]; 
		}
	}


}
