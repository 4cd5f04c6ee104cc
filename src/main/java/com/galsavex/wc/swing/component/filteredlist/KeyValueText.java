/*
 * An immutable triple of owner, key and shown value, used as a pick list entry; the static
 * findByKey searches a list of them by key.
 */
package com.galsavex.wc.swing.component.filteredlist;

import java.util.List;
import java.util.Objects;

/**
 * A pick list entry: a key, the value shown for it and the owner it belongs to (e.g. the fact
 * description of the key). The entry shows its key unless toString is overridden; entries are
 * equal by owner and key.
 */
public class KeyValueText<O, K, V> {

    private final O owner;
    private final K key;
    private final V value;

    public KeyValueText(K key, V value) {
        this(null, key, value);
    }

    public KeyValueText(O owner, K key, V value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    public O getOwner() {
        return owner;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    /**
     * The first entry of the list with the key, or null.
     */
    public static <O, K, V> KeyValueText<O, K, V> findByKey(List<KeyValueText<O, K, V>> values, Object key) {
        if (values == null)
            return null;
        for (KeyValueText<O, K, V> kvt : values) {
            // Objects.equals lets a null key find an entry whose key is null.
            if (Objects.equals(kvt.getKey(), key))
                return kvt;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KeyValueText))
            return false;
        KeyValueText<?, ?, ?> other = (KeyValueText<?, ?, ?>) o;
        // The shown value takes no part in equality: entries with the same owner and key are equal
        // whatever their values, and the same key under another owner is a different entry.
        return Objects.equals(owner, other.owner) && Objects.equals(key, other.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(owner, key);
    }

    @Override
    public String toString() {
        // String.valueOf shows a null key as the text null.
        return String.valueOf(key);
    }
}
