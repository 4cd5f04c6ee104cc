/*
 * Builds a table model from a row class. Annotated fields become columns in declaration order,
 * with their headers and edit flags. putColumn adds one more column by property name, and
 * setValueAt writes edits into the row object.
 */
package com.galsavex.wc.swing.component.table;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MutableTableModelAdvTest {

	static class Row {
		@MutableTableModelAdv.Column("Поле")
		private String alias;
		@MutableTableModelAdv.Column(value = "Описание", edit = true)
		private String descr;
		/**
		 * size has no annotation, so it becomes a column only through putColumn, and its value is
		 * read through getSize.
		 */
		private int size;

		Row(String alias, String descr, int size) {
			this.alias = alias;
			this.descr = descr;
			this.size = size;
		}

		public int getSize() {
			return size * 10;
		}
	}

	@Test
	void columnsFromAnnotationsAndGettersAndEditsWriteTheRow() {
		MutableTableModelAdv<Row> model = new MutableTableModelAdv<Row>(Row.class);
		model.putColumn("size", int.class, false, "Размер");
		model.addRows(Arrays.asList(new Row("a", "x", 1), new Row("b", "y", 2)));
		assertEquals(3, model.getColumnCount());
		assertEquals("Описание", model.getColumnName(1));
		// The column declared as the primitive int type is reported as Integer.
		assertEquals(Integer.class, model.getColumnClass(2));
		// a getter wins over the field
		assertEquals(20, model.getValueAt(1, 2));
		assertFalse(model.isCellEditable(0, 0));
		assertTrue(model.isCellEditable(0, 1));
		model.setValueAt("z", 0, 1);
		assertEquals("z", model.getRow(0).descr);
		// The indexes are passed with 1 before 0, and both rows are removed.
		model.removeRows(new int[] {1, 0});
		assertEquals(0, model.getRowCount());
	}
}
