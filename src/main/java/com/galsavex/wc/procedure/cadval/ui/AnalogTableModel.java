/*
 * A DefaultTableModel whose cells all report as non-editable, so a JTable using it shows its rows
 * read-only.
 */
package com.galsavex.wc.procedure.cadval.ui;

import javax.swing.table.DefaultTableModel;

public class AnalogTableModel extends DefaultTableModel {

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	

}
