package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.RTableModel;

import java.awt.Point;
import java.awt.event.ActionEvent;

/**
 * Удалить столбец из таблицы.
 * Столбец задан ячейкой в <code>getCell()</code>.
 *
 */
class TableRemoveColumnAction extends TableAction
{

    TableRemoveColumnAction(EditActions ea)
    {
        super(ea);
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        if (!prepareData())
            return;

        // XXX Check if this should be moved to updateAction
        RTableModel rt = getTable();
        // At least one column always remains; removing the last column is ignored.
        if (rt.getColumnCount() < 2)
        {
            return;
        }

        if (getCell() != null)
        {
            Point idx = rt.getCellIndex(getCell());
            rt.removeColumn(idx.x);
            // send resize event manually
            rt.firePropertyChange("resize", null, null);
            // Sent after removal with the removed column's former index, once the resize event has
            // gone out.
            rt.sendMoveColumnToEndEvent(idx.x);
        }
    }
}
