/*
 * Decides whether an entry's text matches a filter, compared in lower case under Locale.ROOT.
 */
package com.galsavex.wc.swing.component.filteredlist;

import java.util.Locale;

/**
 * How a filter text picks list entries; letter case is ignored.
 */
public enum FilterType {
    /** The entry text holds the filter text. */
    CONTAINS,
    /** The entry text begins with the filter text. */
    START_WITH;

    public boolean accept(String text, String filter) {
        // An empty or null filter accepts every entry, and null text counts as empty, so
        // START_WITH with "Ab" accepts "abc" but not null.
        if (filter == null || filter.isEmpty())
            return true;
        String t = text == null ? "" : text.toLowerCase(Locale.ROOT);
        String f = filter.toLowerCase(Locale.ROOT);
        return this == CONTAINS ? t.contains(f) : t.startsWith(f);
    }
}
