/*
 * Removes the row that holds the current cell and sends a move-row event for that row index. It
 * does nothing when prepareData fails, no cell is set, or the table has fewer than two rows, so
 * this action never removes a table's only row.
 */
package com.galsavex.wc.report.actions;

import java.awt.Point;
import java.awt.event.ActionEvent;

/**
 * Удалить строку из таблицы.
 * Строка задана в <code>getCell()</code>.
 *
 */
class TableRemoveRowAction extends TableAction
{

    TableRemoveRowAction(EditActions ea)
    {
        super(ea);
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        if (!prepareData())
            return;
        if (getTable().getRowCount() < 2)
        {
            return;
        }

        if (getCell() != null)
        {
            Point idx = getTable().getCellIndex(getCell());
            getTable().removeRow(idx.y);
            getTable().sendMoveRowEvent(idx.y);
        }
    }
}
