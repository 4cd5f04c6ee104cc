/*
 * Replaces the table's pane selection with every cell in the columns of the selected cells. When
 * there is no cell list, it uses the column of the current cell. Column indices come from the x of
 * getCellIndex and are deduplicated and sorted before the selection is rebuilt. With neither cells
 * nor a current cell, the action disables itself instead.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.PaneSelectionManager;
import com.galsavex.wc.report.element.RTableModel;
import com.galsavex.wc.report.element.table.RTablePaneModel;
import com.galsavex.wc.util.collections.IntArray;

import java.awt.event.ActionEvent;

class TableSelectColumnAction extends TableAction
{

    protected TableSelectColumnAction(EditActions ea)
    {
        super(ea);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (!prepareData())
            return;
        IntArray columns = new IntArray();
        RTableModel table = getTable();
        if (getCells() != null)
        {
            for (RTablePaneModel cell : getCells())
            {
                int c = table.getCellIndex(cell).x;
                if (!columns.contains(c))
                    columns.add(c);
            }
            columns.sort();
        }
        else if (getCell() != null)
        {
            columns.add(table.getCellIndex(getCell()).x);
        }
        else
        {
            setEnabled(false);
            return;
        }

        // Clearing first makes the result exactly the chosen columns instead of adding to the
        // earlier selection.
        PaneSelectionManager sm = table.getPaneSelectionManager();
        // SelectAll clears current selection
        sm.clearSelected();

        // Select all cells of specified columns
        for (int i = 0; i < columns.size(); i++)
        {
            int c = columns.get(i);
            for (int j = 0; j < table.getRowCount(); j++)
            {
                // getCell takes column then row, so (c, j) walks down column c from the top row.
                RTablePaneModel r = table.getCell(c, j);
                sm.addSelected((AbstractPaneModel) r);
            }
        }
    }
}
