package com.galsavex.wc.swing.component.filteredlist;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class FilteredListModelDataTest {

	@Test
	void filterByTypeIgnoringCase() {
		FilteredListModelString model = new FilteredListModelString(Arrays.asList("Москва", "Омск", "Томск"));
		model.setFilterText("ОМ");
		assertEquals(Arrays.asList("Омск", "Томск"), model.getFilteredValues());
		model.setFilterType(FilterType.START_WITH);
		assertEquals(Arrays.asList("Омск"), model.getFilteredValues());
	}

	@Test
	void pairsAreFoundByKeyAndShownByValueWhenAsked() {
		KeyValueText<Void, Integer, String> one = new KeyValueText<Void, Integer, String>(1, "один");
		KeyValueTextModelData model = new KeyValueTextModelData();
		model.setValues(Arrays.<KeyValueText>asList(one, new KeyValueText<Void, Integer, String>(2, "два")));
		assertSame(one, model.findByKey(1));
		assertEquals("1", model.getText(one));
		assertSame(one, KeyValueText.findByKey(Arrays.asList(one), 1));
	}
}
