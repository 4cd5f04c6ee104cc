/*
 * Extends the default table model with a per-cell editable-flag matrix. The first setter or
 * isCellEditable call builds the matrix, all true, at the current row and column counts. The
 * matrix is dropped whenever the data vector is replaced. Cells outside it, such as rows added
 * afterwards, report editable.
 */
package com.galsavex.wc.swing.component.table;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class CustomCellTableModel extends DefaultTableModel {
	private boolean[][] edit;
	
	public CustomCellTableModel() {}
	
	public void setCellEditable(int row, int column, boolean bool) {
		if(edit == null) {
			initEditMatrix();
		}
		
		edit[row][column] = bool;
	}
	
	public void setColumnEditable(int column, boolean bool) {
		if(edit == null) {
			initEditMatrix();
		}
		
		for(int i = 0; i < getRowCount(); i++) {
			edit[i][column] = bool;
		}		
	}
	
	public void setRowEditable(int row, boolean bool) {
		if(edit == null) {
			initEditMatrix();
		}
		
		for(int i = 0; i < getColumnCount(); i++) {
			edit[row][i] = bool;
		}		
	}
	
	public boolean isCellEditable(int row, int column) {
		if(edit == null) {
			initEditMatrix();
		}
		
		// For example, with a 2x3 matrix, a row later inserted at index 2 is reported editable.
		if(row >= edit.length || column >= edit[row].length) {
			return true;
		}
		
		return edit[row][column];
	}
	
	public void initEditMatrix() {
		edit = new boolean[getRowCount()][getColumnCount()];
		for(int i = 0; i < getRowCount(); i++) {
			for(int j = 0; j < getColumnCount(); j++) {
				edit[i][j] = true;
			}
		}		
	}
	
	public void setDataVector(Vector dataVector, Vector columnIdentifiers) {
		super.setDataVector(dataVector, columnIdentifiers);
		
		// Dropping the matrix makes the next call rebuild it, all true, for the new size.
		edit = null;
	}	
	
	/**
	 * Replaces the rows, keeping the columns.
	 */
	public void setDataVector(Vector dataVector) {
		// Reuses the current column identifiers, so the editable flags are reset as well.
		setDataVector(dataVector, columnIdentifiers);
	}

	/**
	 * Removes the column from each row and from the identifiers, then reinstalls the same vectors,
	 * which notifies listeners of a structure change and resets the editable flags.
	 */
	public void removeColumn(int clm) {
		Vector data = getDataVector();
		for(int i = 0; i < data.size(); i++) {
			((Vector)data.get(i)).remove(clm);
		}
		
		columnIdentifiers.remove(clm);
		
		setDataVector(data, columnIdentifiers);
	}
}
