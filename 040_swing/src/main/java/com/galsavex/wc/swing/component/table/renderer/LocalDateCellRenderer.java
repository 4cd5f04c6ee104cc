package com.galsavex.wc.swing.component.table.renderer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows LocalDate cells as dd.MM.yyyy, centred; null as empty.
 */
public class LocalDateCellRenderer extends DefaultTableCellRenderer {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    public LocalDateCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    protected void setValue(Object value) {
        setText(value instanceof LocalDate ? FORMAT.format((LocalDate) value) : value == null ? "" : value.toString());
    }
}
