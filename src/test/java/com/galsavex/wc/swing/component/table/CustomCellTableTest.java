/*
 * Checks that a second editor set for a column of CustomCellTable replaces the first one when a
 * cell in that column is edited.
 */
package com.galsavex.wc.swing.component.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;

class CustomCellTableTest {

	@Test
	void aColumnEditorSetLaterReplacesTheEarlierOne() {
		CustomCellTable table = new CustomCellTable(2, 2);
		table.setColumnCellEditor(1, new DefaultCellEditor(new JTextField()));
		TableCellEditor later = new DefaultCellEditor(new JTextField());
		table.setColumnCellEditor(1, later);
		// Cell row 1, column 1 must get the later editor itself, not the earlier one.
		assertSame(later, table.getCellEditor(1, 1));
	}
}
