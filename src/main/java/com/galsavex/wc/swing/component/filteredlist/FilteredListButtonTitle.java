/*
 * Builds a FilteredListButton over all constants of an enum, in declaration order, each shown by
 * its title from TitleParser's map or, without one, by its name.
 */
package com.galsavex.wc.swing.component.filteredlist;

import com.galsavex.wc.util.annotations.TitleParser;

import java.util.Arrays;
import java.util.Map;

/**
 * Picks a constant of an enum, shown by its @Title (else its name).
 */
public class FilteredListButtonTitle<E extends Enum<E>> extends FilteredListButton<E> {

    public FilteredListButtonTitle(Class<E> enumClass) {
        this(enumClass, null);
    }

    /**
     * initial, when not null, is the value shown first.
     */
    public FilteredListButtonTitle(Class<E> enumClass, E initial) {
        super(new TitleModel<E>(enumClass));
        // Without an initial value nothing is selected and no listener is told.
        if (initial != null)
            setValue(initial);
    }

    private static class TitleModel<E extends Enum<E>> extends FilteredListModelData<E> {
        private final Map<E, String> titles;

        private TitleModel(Class<E> enumClass) {
            super(Arrays.asList(enumClass.getEnumConstants()));
            titles = TitleParser.getTitleMap(enumClass);
        }

        @Override
        public String getText(E value) {
            if (value == null)
                return "";
            String title = titles.get(value);
            // A constant missing from the title map shows its name(), so the text is never null.
            return title != null ? title : value.name();
        }
    }
}
