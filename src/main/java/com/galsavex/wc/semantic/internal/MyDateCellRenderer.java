/*
 * One calendar field without its button, reused to draw every date cell of a table.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.swing.component.calendar.CalendarComboBox;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Рисовальщик ячейки дата/время таблицы факта: дата выводится как в поле календаря
 * (время - только если оно не полночь).
 */
public class MyDateCellRenderer extends CalendarComboBox implements TableCellRenderer {

    public MyDateCellRenderer() {
        super(false, false);
        setButtonVisible(false);
        setBorder(null);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        setDate((Date) value);
        // The component is shared by all cells, so the colours are set again on each call;
        // otherwise a cell would keep the colours of the previous one drawn.
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        return this;
    }
}
