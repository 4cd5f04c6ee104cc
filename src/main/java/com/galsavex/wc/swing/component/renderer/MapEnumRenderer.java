/*
 * Replaces each list value with its name from the map given at construction before the default
 * renderer draws it. A null or unmapped value goes through unchanged, and DefaultListCellRenderer
 * shows null as empty text.
 */
package com.galsavex.wc.swing.component.renderer;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows codes by their names from a map; a code missing from the map is shown as it is.
 */
public class MapEnumRenderer<K> extends DefaultListCellRenderer {

    private final Map<K, String> names;

    public MapEnumRenderer(Map<K, String> names) {
        this.names = names;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Null is never looked up, so the map needs no null key.
        String name = value == null ? null : names.get(value);
        return super.getListCellRendererComponent(list, name != null ? name : value, index, isSelected, cellHasFocus);
    }
}
