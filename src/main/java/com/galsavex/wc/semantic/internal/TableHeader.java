/*
 * Table header that shows a tooltip with the header value of the column under the mouse, so the
 * full title can be read when a narrow column cuts it.
 */
package com.galsavex.wc.semantic.internal;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Заголовок таблицы факта: подсказкой показывает полное имя столбца под мышью
 * (узкие столбцы обрезают заголовок).
 */
public class TableHeader extends JTableHeader {

    public TableHeader(TableColumnModel cm) {
        super(cm);
        // Registers the header with the tooltip manager, so getToolTipText(MouseEvent) is asked.
        setToolTipText("");
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        int col = columnAtPoint(event.getPoint());
        // Outside any column, columnAtPoint gives -1 and no tooltip is shown.
        if (col < 0)
            return null;
        // The column is looked up in the column model, so a column the user has moved still gets
        // its own title.
        Object value = getColumnModel().getColumn(col).getHeaderValue();
        return value == null ? null : value.toString();
    }
}
