/*
 * Edits the height of chosen table rows. The rows come from the selected cells, else the single
 * current cell, else every row. A shared height prefills a cached row dialog. On confirmation the
 * new height, raised to at least 1 mm, is set on each chosen row. One event per affected row
 * follows: "resize" for the first chosen row, "bounds" for the other chosen rows, and "move" for
 * each later row that was not chosen.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.table.RTablePaneModel;
import com.galsavex.wc.util.collections.IntArray;

import java.awt.event.ActionEvent;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

class TableRowPropAction extends TableAction
{

    /**
     * A soft reference lets the dialog be reclaimed under memory pressure; it is rebuilt on the
     * next use when cleared.
     */
    private Reference<TableRowPropDialog> ref;

    TableRowPropAction(EditActions ea)
    {
        super(ea);
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        if (!prepareData())
            return;
        // Список строк для работы
        IntArray rows = new IntArray();

        int rowCount = getTable().getRowCount();

        if (getCells() != null)
        {
            for (RTablePaneModel cell : getCells())
            {
                // The y of getCellIndex is the row. Duplicates are skipped so each row appears
                // once, and sorting puts the lowest row first, which both the prefill and the move
                // range start from.
                int c = getTable().getCellIndex(cell).y;
                if (!rows.contains(c))
                    rows.add(c);
            }
            rows.sort();
        }
        else if (getCell() != null)
        {
            rows.add(getTable().getCellIndex(getCell()).y);
        }
        else
        {
            for (int i = 0; i < rowCount; i++)
            {
                rows.add(i);
            }
        }

        // Получаем значения для первой строки
        double height = getTable().getRowHeight(rows.get(0));
        for (int i = 1; i < rows.size(); i++)
        {
            // Once two rows differ, height stays -1, which the dialog shows as an empty field;
            // heights 20, 20, 30 give -1.
            if (height >= 0 && getTable().getRowHeight(rows.get(i)) != height)
                height = -1;
        }

        TableRowPropDialog tpd = null;
        if (ref != null)
            tpd = ref.get();
        if (tpd == null)
        {
            tpd = new TableRowPropDialog(
                    ReportApplet.getInstance().getFrame());
            ref = new SoftReference<TableRowPropDialog>(tpd);
        }

        if (!tpd.work(height))
            return;

        double newValue = tpd.getNewHeight();
        String[] events = new String[rowCount];
        // A negative value means the field was left empty, so no height is set and every events
        // entry stays null, sending nothing.
        if (newValue >= 0)
        {
            // Фиксируем минимальное значение (1 мм)
            newValue = Math.max(newValue, 72d / 25.4);

            // Сместим строки, идущие после первой отмеченной
            int mr = rows.get(0);
            for (int i = mr + 1; i < rowCount; i++)
            {
                events[i] = "move";
            }

            for (int i = 0; i < rows.size(); i++)
            {
                getTable().setRowHeight(rows.get(i), newValue);
                events[rows.get(i)] = "bounds";
            }

            // This overwrites the first chosen row's "bounds" entry.
            events[rows.get(0)] = "resize";
        }

        for (int i = 0; i < events.length; i++)
        {
            if (events[i] != null)
                getTable().sendRowEvent(i, events[i]);
        }
    }
}
