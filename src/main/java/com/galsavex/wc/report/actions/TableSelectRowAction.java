/*
 * Replaces the table's pane selection with every cell in the rows of the selected cells. When
 * there is no cell list, it uses the row of the current cell. Row indices come from the y of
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

class TableSelectRowAction extends TableAction
{

    protected TableSelectRowAction(EditActions ea)
    {
        super(ea);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (!prepareData())
            return;
        RTableModel table = getTable();
        IntArray rows = new IntArray();

        if (getCells() != null)
        {
            for (RTablePaneModel cell : getCells())
            {
                int c = table.getCellIndex(cell).y;
                if (!rows.contains(c))
                    rows.add(c);
            }
            rows.sort();
        }
        else if (getCell() != null)
        {
            rows.add(table.getCellIndex(getCell()).y);
        }
        else
        {
            setEnabled(false);
            return;
        }

        // Clearing first makes the result exactly the chosen rows instead of adding to the earlier
        // selection.
        PaneSelectionManager sm = table.getPaneSelectionManager();
        // SelectAll clears current selection
        sm.clearSelected();

        // Select all cells of specified rows
        for (int i = 0; i < rows.size(); i++)
        {
            int c = rows.get(i);
            for (int j = 0; j < table.getColumnCount(); j++)
            {
                // getCell takes column then row, so (j, c) walks across row c from the first
                // column.
                RTablePaneModel r = table.getCell(j, c);
                sm.addSelected((AbstractPaneModel) r);
            }
        }
    }
}
