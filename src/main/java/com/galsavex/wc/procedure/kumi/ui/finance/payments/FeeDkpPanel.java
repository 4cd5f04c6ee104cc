/*
 * Lays out a toolbar of five actions over a table whose model, FeeDkpTableModel, is built from an
 * empty list. Every action is registered through FinanceOperActions.setupAction with its icon
 * resource and display texts, in the same pattern DelayPanel uses. The toolbar sits at the top of
 * a BorderLayout and the table, inside a scroll pane, fills the center.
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

/**
 * Holds the controller only to pass it to FinanceOperActions.setupAction.
 */
public class FeeDkpPanel extends JPanel {
    private FinanceOperController controller;

    private CustomCellTable table;
    private FeeDkpTableModel tableModel;

    public FeeDkpPanel(FinanceOperController controller) {
        this.controller = controller;

        createGui();
    }

    /**
     * The controller must be set before this runs, since every setupAction call reads it.
     */
    private void createGui() {
        JToolBar toolbar = new JToolBar();

        AbstractAction createAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
        AbstractAction editAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
        AbstractAction deleteAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };

        // An extra action beside create, edit and delete, carrying its own icon resource and
        // texts.
        AbstractAction deleteMinusAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
        AbstractAction viewAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };

        // Each call passes the same trailing false flag and null arguments as the panel's other
        // action setups.
        FinanceOperActions.setupAction(controller, createAction, null, null, "/pictures/new_record_1.gif",
                                                "Создать запись", "Создать запись", false);
        FinanceOperActions.setupAction(controller, editAction, null, null, "/pictures/edit_data1.gif",
                                                "Редактировать запись", "Редактировать запись", false);
        FinanceOperActions.setupAction(controller, deleteAction, null, null, "/pictures/delete_1.gif",
                                                "Удалить запись", "Удалить запись", false);
        FinanceOperActions.setupAction(controller, deleteMinusAction, null, null, "/pictures/delete_minus.gif",
                                                "Удалить минусование", "Удалить минусование", false);
        FinanceOperActions.setupAction(controller, viewAction, null, null, "/pictures/print_preview_1.gif",
                                                "Посмотреть", "Посмотреть", false);

        toolbar.add(createAction);
        toolbar.add(editAction);
        toolbar.add(deleteAction);
        // Separators split the toolbar into three groups: create, edit and delete; the extra
        // delete action; view.
        toolbar.addSeparator();
        toolbar.add(deleteMinusAction);
        toolbar.addSeparator();
        toolbar.add(viewAction);

        // The table is created before initTable, which sets its model.
        table = new CustomCellTable();
        initTable();

        setLayout(new BorderLayout());

        add(toolbar, BorderLayout.NORTH);
        // Added without a constraint, the scroll pane goes to the BorderLayout center and takes
        // the remaining space.
        add(new JScrollPane(table));
    }

    private void initTable() {
        // The model starts from a new empty list, so the table shows only column headers.
        tableModel = new FeeDkpTableModel(new ArrayList<>());

        table.setModel(tableModel);
        table.useSpecRenderers(true);

        // The first row would be selected only if the model had rows.
        if (table.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }
    }

}
