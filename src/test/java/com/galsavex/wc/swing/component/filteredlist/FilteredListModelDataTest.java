/*
 * Filters a list of strings by typed text, ignoring case. The default filter type keeps values
 * that contain the text anywhere, while START_WITH keeps only values that begin with it. Both keep
 * the original order.
 */
package com.galsavex.wc.swing.component.filteredlist;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FilteredListModelDataTest {

	@Test
	void filterByTypeIgnoringCase() {
		FilteredListModelString model = new FilteredListModelString(Arrays.asList("Москва", "Омск", "Томск"));
		model.setFilterText("ОМ");
		assertEquals(Arrays.asList("Омск", "Томск"), model.getFilteredValues());
		model.setFilterType(FilterType.START_WITH);
		assertEquals(Arrays.asList("Омск"), model.getFilteredValues());
	}
}
