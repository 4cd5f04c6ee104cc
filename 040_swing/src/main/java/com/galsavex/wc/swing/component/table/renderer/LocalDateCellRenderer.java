package com.galsavex.wc.swing.component.table.renderer;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Shows LocalDate cells as dd.MM.yyyy, centred (a LocalDateTime by its day); null as empty.
 */
public class LocalDateCellRenderer extends DefaultTableCellRenderer {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    public LocalDateCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    protected void setValue(Object value) {
        if (value instanceof LocalDateTime)
            value = ((LocalDateTime) value).toLocalDate();
        setText(value instanceof LocalDate ? FORMAT.format((LocalDate) value) : value == null ? "" : value.toString());
    }
}
