/*
 * Publishes the selected metaobject of the current frame's table as a "select" change event. The
 * source "table" lets receivers tell it apart from tree selections.
 */
package com.galsavex.wc.constructor2.controller.listeners;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.view.MetaObjectTable;
import com.galsavex.wc.metamodel.valueobject.MetaObject;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Слушатель событий таблицы МО
 *
 */

public class MetaObjectTableSelectionListener implements ListSelectionListener
{
    /**
     * Конструктор
     */
    public MetaObjectTableSelectionListener()
    {
    }

    public void valueChanged(ListSelectionEvent event)
    {
        // The table is read from the current frame, not from the event source.
        MetaObjectTable table = Kernel.getInstance().getCurrentFrame().getMetaTable();
        int row = table.getSelectedRow();
        // The selected row must be inside the bounds of the object array. An empty selection gives
        // -1 and fires nothing.
        if (row > -1 && table.getTableObject() != null && row < table.getTableObject().length)
        {
            // The selected row is a view index. The sorter maps it to the model index before the
            // array lookup.
            MetaObject mo = table.getTableObject()[table.getSorter().modelIndex(row)];
            Kernel.getInstance().getChangeCenter().firePropertyChange("select", "table", mo);
        }
    }
}
