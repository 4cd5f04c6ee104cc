/*
 * Renders date values as centred table text: setValue formats any TemporalAccessor with
 * DateTimeUtil.formatDateRussian, falls back to toString for other objects and shows null as an
 * empty string.
 */
package com.galsavex.wc.swing.component.table.renderer;

import com.galsavex.wc.util.format.DateTimeUtil;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.threeten.bp.temporal.TemporalAccessor;

/**
 * Shows LocalDate cells as dd.MM.yyyy, centred (a LocalDateTime by its day); null as empty.
 */
public class LocalDateCellRenderer extends DefaultTableCellRenderer {

    public LocalDateCellRenderer() {
        // Set once in the constructor; this renderer component is reused for every cell, so the
        // alignment holds for all of them.
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    protected void setValue(Object value) {
        setText(value instanceof TemporalAccessor ? DateTimeUtil.formatDateRussian((TemporalAccessor) value) : value == null ? "" : value.toString());
    }
}
