/*
 * Once prepareData succeeds, hands the current table to getEa().getEPD().work for property
 * editing.
 */
package com.galsavex.wc.report.actions;

import java.awt.event.ActionEvent;

class TablePropAction extends TableAction
{

    protected TablePropAction(EditActions ea)
    {
        super(ea);
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        if (!prepareData())
            return;
        getEa().getEPD().work(getTable());
    }
}
