/*
 * Callback that CustomCellTable invokes with itself and its selected row indexes when Delete is
 * pressed.
 */
package com.galsavex.wc.swing.component.table;

public interface DeleteRowsListener {
	
	void deleteRows(CustomCellTable table, int[] selectedRows);
}
