/*
 * Adds lookup by key to a model whose entries are KeyValueText pairs; text lookup and filtering
 * stay as in FilteredListModelData.
 */
package com.galsavex.wc.swing.component.filteredlist;

import java.util.Objects;

/**
 * Entries that are key and value pairs, found by key.
 */
public abstract class FilteredListModelPair<T extends KeyValueText> extends FilteredListModelData<T> {

    /**
     * The entry with the key, or null.
     */
    public T findByKey(Object key) {
        for (T value : getValues()) {
            if (Objects.equals(value.getKey(), key))
                return value;
        }
        return null;
    }
}
