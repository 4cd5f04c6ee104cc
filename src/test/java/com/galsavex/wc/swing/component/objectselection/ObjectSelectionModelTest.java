/*
 * Checks two-list selection models. One test moves items between the left and right lists through
 * a sorting wrapper that maps view rows to base positions. The other moves items up and down
 * within the right list.
 */
package com.galsavex.wc.swing.component.objectselection;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ObjectSelectionModelTest {

	@Test
	void sortedWrapperMovesTheValuesShownNotTheUnderlyingPositions() {
		ArrayObjectSelectionModel<String> base = new ArrayObjectSelectionModel<String>("d", "b", "c", "a");
		AutoSortObjectSelectionModel<String> sorted = new AutoSortObjectSelectionModel<String>(base,
				Comparator.naturalOrder(), true, false);
		assertEquals(Arrays.asList("a", "b", "c", "d"), sorted.getSortedLeft());
		// view rows 0 and 2 are "a" and "c", base positions 3 and 2
		sorted.moveRight(new int[] {0, 2});
		// Right indexes are base positions in ascending order, 2 for c and 3 for a, not the view
		// rows 0 and 2.
		assertEquals(Arrays.asList(2, 3), base.getRightIndexes());
		assertEquals(Arrays.asList("b", "d"), sorted.getSortedLeft());
		// The right side is not sorted here, so its row 1 is a, at base position 3, and a goes
		// back into the sorted left list.
		sorted.moveLeft(new int[] {1});
		assertEquals(Arrays.asList("a", "b", "d"), sorted.getSortedLeft());
	}

	@Test
	void moveUpAndDownStopAtTheEnds() {
		SimpleObjectSelectionModel<String> model = new SimpleObjectSelectionModel<String>(null,
				Arrays.asList("x", "y", "z"));
		int[] top = {0, 2};
		// Row 0 is already at the top and stays there, while row 2 swaps with row 1, giving x, z,
		// y.
		model.moveUp(top);
		assertEquals(Arrays.asList("x", "z", "y"), model.getRightValues());
		int[] bottom = {1, 2};
		// Row 2 is already at the bottom, so the whole block of rows 1 and 2 stays where it is.
		model.moveDown(bottom);
		assertEquals(Arrays.asList("x", "z", "y"), model.getRightValues());
		// This model starts with all items on the right, so moving row 0 left puts x alone on the
		// left.
		model.moveLeft(new int[] {0});
		assertEquals(Arrays.asList("x"), model.getLeftValues());
	}
}
