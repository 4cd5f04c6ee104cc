/*
 * A model of plain strings; with the base getText each string is shown and found as itself.
 */
package com.galsavex.wc.swing.component.filteredlist;

import java.util.List;

/**
 * Entries that are strings.
 */
public class FilteredListModelString extends FilteredListModelData<String> {

    public FilteredListModelString() {
    }

    public FilteredListModelString(List<String> values) {
        super(values);
    }
}
