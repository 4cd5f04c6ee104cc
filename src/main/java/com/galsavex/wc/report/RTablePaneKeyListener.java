/*
 * Handles keys for a pane inside a table cell. Delete is first offered to the cell model, and only
 * if the model declines does the user get a yes/no confirmation; after a Yes, the selection is
 * replaced by the cell's parent before the inherited delete runs.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.table.RTablePaneModel;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

class RTablePaneKeyListener extends RPaneKeyListener {
    RTablePaneKeyListener(RPane pane) {
        super(pane);
    }

    protected boolean isFree(Element element) {
        // Returns false for every element.
        return false;
    }

    protected void processDelete(KeyEvent event) {
        RTablePaneModel model = (RTablePaneModel) getPane().getBaseModel();

        // A true result means the cell model handled the delete itself and nothing more happens
        // here; answering No or closing the dialog also returns without any change.
        if (!model.processDelete()) {

            int res =
                    JOptionPane.showConfirmDialog(
                            getPane(),
                            "Удалить таблицу?",
                            "Вопрос",
                            JOptionPane.YES_NO_OPTION);

            if (res != JOptionPane.YES_OPTION)
                return;

            model.getPaneSelectionManager().clearSelected();
            model.getPaneSelectionManager().addSelected((AbstractPaneModel) model.getParent());

            super.processDelete(event);
        }
    }
}
