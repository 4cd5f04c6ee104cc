/*
 * Sorts a four-row model through TableSorter, which maps view rows to model rows and back. The
 * first test sets comparators with initDefaultComparators before sorting. The second test adds a
 * default directive on a column that stays in force after the user's sort is cleared.
 */
package com.galsavex.wc.swing.component.table;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TableSorterTest {

	private static DefaultTableModel model() {
		// The model rows are b 2, null 3, a 1 and b 1. The column classes tell the sorter to
		// compare column 0 as strings and column 1 as integers.
		return new DefaultTableModel(new Object[][] {{"b", 2}, {null, 3}, {"a", 1}, {"b", 1}},
				new Object[] {"name", "n"}) {
			@Override
			public Class<?> getColumnClass(int column) {
				return column == 0 ? String.class : Integer.class;
			}
		};
	}

	@Test
	void sortsViewAndMapsRowsBothWays() {
		TableSorter sorter = new TableSorter(model());
		sorter.initDefaultComparators();
		sorter.setSortingStatus(0, TableSorter.DESCENDING);
		// nulls sort first, so descending puts them last; equal names keep model order
		assertEquals("b", sorter.getValueAt(0, 0));
		assertEquals(2, sorter.getValueAt(0, 1));
		// The two b rows keep their model order, b 2 before b 1.
		assertEquals(1, sorter.getValueAt(1, 1));
		assertEquals("a", sorter.getValueAt(2, 0));
		assertEquals(null, sorter.getValueAt(3, 0));
		// modelIndex and viewIndex undo each other for every view row.
		for (int view = 0; view < 4; view++)
			assertEquals(view, sorter.viewIndex(sorter.modelIndex(view)));
	}

	@Test
	void clearingSortKeepsDefaultDirectiveAndEditsFollowModelRows() {
		DefaultTableModel model = model();
		TableSorter sorter = new TableSorter(model);
		sorter.addDefDirective(1, TableSorter.ASCENDING);
		sorter.setSortingStatus(0, TableSorter.ASCENDING);
		sorter.clearSortingState();
		// With the column 0 sort cleared, the default ascending directive orders rows by n. The
		// row with n 3 comes last, and it is model row 1, the one with the null name.
		assertEquals(1, sorter.getValueAt(0, 1));
		assertEquals(3, sorter.getValueAt(3, 1));
		// the cell edited through the view lands in the model row shown there
		sorter.setValueAt("z", 3, 0);
		assertEquals("z", model.getValueAt(1, 0));
	}
}
