/*
 * Looks up each enum value in a title map built once from the enum class and hands the title, or
 * the constant's name when the map has no title, to the default list renderer; values that are not
 * enums pass through unchanged.
 */
package com.galsavex.wc.swing.component.renderer;

import com.galsavex.wc.util.annotations.TitleParser;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows constants of an enum by their @Title (else their name) in lists and combo boxes.
 */
public class EnumTitledCellRenderer<E extends Enum<E>> extends DefaultListCellRenderer {

    private final Map<E, String> titles;

    public EnumTitledCellRenderer(Class<E> enumClass) {
        titles = TitleParser.getTitleMap(enumClass);
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Object shown = value;
        if (value instanceof Enum) {
            // A constant of a different enum is not among the map's keys, so it is shown by its
            // name.
            String title = titles.get(value);
            shown = title != null ? title : ((Enum<?>) value).name();
        }
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }
}
