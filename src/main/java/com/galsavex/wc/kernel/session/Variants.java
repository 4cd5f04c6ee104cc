/*
 * Holds the values of one user property by sub-name, in insertion order. Holders start empty from
 * getDefaultHolderForSize and grow only through put, which copies the map, so a stored holder
 * never changes. Empty and null sub-names both map to the null key.
 */
package com.galsavex.wc.kernel.session;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Variants of a user property: the values of one property by sub-name, the null sub-name being
 * the property's own value.
 */
public final class Variants {
    private Variants() {
    }

    @NotNull
    public static Holder getDefaultHolderForSize(int size) {
        // Capacity is twice the expected size, at least 2, which keeps the map under the 0.75 load
        // factor; size 0 gives capacity 2.
        return new Holder(new LinkedHashMap<String, String>(Math.max(size, 1) * 2));
    }

    /**
     * Values by sub-name. A holder is not changed once made: put returns a holder with the value
     * added, so holders shared between maps stay as they were.
     */
    public static final class Holder implements Serializable {
        private static final long serialVersionUID = 1L;

        private final Map<String, String> values;

        private Holder(Map<String, String> values) {
            this.values = values;
        }

        @NotNull
        public Holder put(@Nullable String subName, @Nullable String value) {
            // The copy keeps the order of earlier sub-names; putting an existing sub-name replaces
            // its value at the same place.
            final Map<String, String> copy = new LinkedHashMap<String, String>(values);
            copy.put(normalize(subName), value);
            return new Holder(copy);
        }

        @Nullable
        public String get(@Nullable String subName) {
            return values.get(normalize(subName));
        }

        @NotNull
        public String[] getNames() {
            // Names come in insertion order; the property's own value appears as a null element.
            return values.keySet().toArray(new String[values.size()]);
        }

        public boolean contains(@Nullable String subName) {
            return values.containsKey(normalize(subName));
        }

        /**
         * An empty sub-name (as the data base stores it) is the property's own value.
         */
        @Nullable
        private static String normalize(@Nullable String subName) {
            return subName == null || subName.isEmpty() ? null : subName;
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }
}
