/*
 * Panel with a toolbar holding a single delete button and a table backed by a recalculation model.
 * The controller is used only to set up the action's icon and texts. initTable builds the model
 * over a new empty list, so the table starts with no rows.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperActions;
import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.swing.component.table.CustomCellTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class TisaPanel extends JPanel {

    private FinanceOperController controller;
    private CustomCellTable table;
    private TisaTableModel tableModel;

    public TisaPanel(FinanceOperController controller) {
        this.controller = controller;
        createGui();
    }

    private void createGui() {
        JToolBar toolbar = new JToolBar();

        AbstractAction deleteAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };

        FinanceOperActions.setupAction(controller, deleteAction, null, null, "/pictures/delete_1.gif", "Удалить запись", "Удалить запись", false);
        toolbar.add(deleteAction);


        table = new CustomCellTable();
        initTable();

        setLayout(new BorderLayout());
        add(toolbar, BorderLayout.NORTH);
        add(new JScrollPane(table));        
    }

    private void initTable() {
        // The model is built over a new empty list rather than from the controller's operations.
        tableModel = new TisaTableModel(new ArrayList<>());
        table.setModel(tableModel);
        table.useSpecRenderers(true);

        // Selects the first row only when the table has rows.
        if (table.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }
    }
}
