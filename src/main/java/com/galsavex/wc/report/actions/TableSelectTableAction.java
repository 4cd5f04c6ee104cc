/*
 * Once prepareData succeeds, replaces the table's pane selection with all of its cells. It clears
 * the previous selection first, then adds cells row by row, left to right.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.PaneSelectionManager;
import com.galsavex.wc.report.element.RTableModel;
import com.galsavex.wc.report.element.table.RTablePaneModel;

import java.awt.event.ActionEvent;

class TableSelectTableAction extends TableAction
{

    protected TableSelectTableAction(EditActions ea)
    {
        super(ea);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (!prepareData())
            return;
        RTableModel table = getTable();

        PaneSelectionManager sm = table.getPaneSelectionManager();
        // SelectAll clears current selection
        sm.clearSelected();

        // Select all cells
        for (int i = 0; i < table.getRowCount(); i++)
        {
            for (int j = 0; j < table.getColumnCount(); j++)
            {
                // getCell takes the column index first, so j is the column and i the row.
                RTablePaneModel r = table.getCell(j, i);
                sm.addSelected((AbstractPaneModel) r);
            }
        }
    }
}
