/*
 * Wraps one primary-key value so it can serve as a map key or be sent between tiers. Equality and
 * hash come from the value alone, and getInternalType reports the value's field type through
 * FieldTypes.
 */
package com.galsavex.wc.meta2.common;

import com.galsavex.wc.util.FieldTypes;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Key of a metadata document: the value of its table's primary key.
 */
public final class MetadataId implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Object value;

    /**
     * The value must not be null, because equals, hashCode and getInternalType dereference it;
     * Integer 5 and Long 5 make different ids.
     */
    public MetadataId(@NotNull Object value) {
        this.value = value;
    }

    @NotNull
    public Object getValue() {
        return value;
    }

    /**
     * Field type of the key's value, as the SQL model names types.
     */
    public int getInternalType() {
        return FieldTypes.getTypeByClass(value.getClass());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetadataId && value.equals(((MetadataId) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
