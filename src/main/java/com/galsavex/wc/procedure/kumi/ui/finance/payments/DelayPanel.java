/*
 * Shows a parent record's deferred-payment schedules in a table and lets the user create, edit,
 * delete and view them through a shared AddDelayDialog. Each action reads the selected
 * DelayPayment from DelayTableModel, checks it against the controller's close-period date where
 * needed, and persists changes through FinanceUtil using the controller's context, alias and
 * primary key. After a successful create, edit or delete the controller data is reset and the
 * table model is rebuilt from controller.getDelayPayments().
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperActions;
import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.container.StringContainer;
import com.galsavex.wc.swing.component.table.renderer.StringCellRenderer;
import com.galsavex.wc.util.finance.DelayPayment;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.threeten.bp.LocalDate;

/**
 * Panel with a toolbar over a table of DelayPayment rows; all data access goes through the
 * controller given to the constructor.
 */
public class DelayPanel extends JPanel {
    private static final long serialVersionUID = -3961715545064404304L;

    private FinanceOperController controller;

    private CustomCellTable table;
    private DelayTableModel tableModel;

    /**
     * Created on first use and then reused by the create, edit and view actions.
     */
    private AddDelayDialog addDelayDialog;

    public DelayPanel(FinanceOperController controller) {
        this.controller = controller;

        createGui();
    }

    /**
     * Builds the dialog lazily, owned by the frame that contains this panel, so every later call
     * returns the same instance.
     */
    public AddDelayDialog getAddDelayDialog() {
        if (addDelayDialog == null) {
            addDelayDialog = new AddDelayDialog(JOptionPane.getFrameForComponent(this), controller);
        }
        return addDelayDialog;
    }

    private void createGui() {
        JToolBar toolbar = new JToolBar();

        // Opens the dialog in create mode and saves the result only when workCreate returns true.
        AbstractAction createAction = new AbstractAction() {
            private static final long serialVersionUID = 6414468272228404386L;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (getAddDelayDialog().workCreate()) {
                    try {
                        FinanceUtil.createDelayPayment(controller.getFinCtx(),
                                getAddDelayDialog().getDelayPayment(),
                                controller.getAlias(),
                                controller.getPkValue());
                        // resetData runs before initTable, which rebuilds the model from
                        // controller.getDelayPayments().
                        controller.resetData();

                        initTable();
                    } catch (Exception e1) {
                        controller.showError(e1, "Не удалось создать график рассрочки платежа");
                    }
                }
            }
        };
        // Edits the selected schedule, refusing rows whose start date lies in the closed period.
        AbstractAction editAction = new AbstractAction() {
            private static final long serialVersionUID = 3772851623147367177L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Does nothing without a selected row. getSelectedRow returns -1 when none is selected.
                if (table.getSelectedRow() < 0) {
                    return ;
                }
                // The view row index is passed straight to the model as its list index.
                DelayPayment delayPayment = tableModel.getDelayPayment(table.getSelectedRow());

                try {
                    LocalDate closePeriodDate = controller.getClosePeriodDate();
                    // Editing is allowed only when the start date is strictly after the close
                    // date: a start date equal to the close date is refused, one day later is
                    // allowed.
                    if (!delayPayment.getStartDate().isAfter(closePeriodDate)) {
                        JOptionPane.showMessageDialog(DelayPanel.this,
                                "Редактирование невозможно. Операция находится в закрытом периоде.",
                                "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return ;
                    }
                } catch (Exception e1) {
                    controller.showError(e1, "Не удалось определить дату закрытого периода");
                }

                // The schedule is loaded only on first need, keyed by DownPayment_ID and the
                // payment id, and stored on the payment so later edits or views reuse it.
                List<FinanceOper> delayShedule = delayPayment.getDelayShedule();
                if (delayShedule == null) {
                    try {
                        delayPayment.setDelayShedule(FinanceUtil.getDelayShedule(controller.getFinCtx(), "DownPayment_ID", delayPayment.getId()));
                    } catch (Exception e1) {
                        controller.showError(e1, "Не удалось получить график рассрочки платежей");
                    }
                }

                // The dialog's result is saved with createDelayPayment under the controller's
                // alias and primary key, then the table is rebuilt.
                if (getAddDelayDialog().workEdit(delayPayment)) {
                    try {
                        FinanceUtil.createDelayPayment(controller.getFinCtx(),
                                getAddDelayDialog().getDelayPayment(),
                                controller.getAlias(),
                                controller.getPkValue());
                        controller.resetData();

                        initTable();
                    } catch (Exception e1) {
                        controller.showError(e1, "Не удалось изменить график рассрочки платежа");
                    }
                }
            }
        };
        // Deletes the selected schedule after the same closed-period check and a yes/no
        // confirmation.
        AbstractAction deleteAction = new AbstractAction() {
            private static final long serialVersionUID = 4779705781976795014L;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (table.getSelectedRow() < 0) {
                    return ;
                }
                DelayPayment delayPayment = tableModel.getDelayPayment(table.getSelectedRow());

                try {
                    LocalDate closePeriodDate = controller.getClosePeriodDate();
                    if (!delayPayment.getStartDate().isAfter(closePeriodDate)) {
                        JOptionPane.showMessageDialog(DelayPanel.this,
                                "Удаление невозможно. Операция находится в закрытом периоде.",
                                "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return ;
                    }
                } catch (Exception e1) {
                    controller.showError(e1, "Не удалось определить дату закрытого периода");
                }

                try {
                    int res = JOptionPane.showConfirmDialog(DelayPanel.this,
                            "Вы уверены, что хотите удалить запись?",
                            "Удаление записи",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                    // Any answer but Yes, including closing the dialog, leaves the record
                    // untouched.
                    if (res == JOptionPane.YES_OPTION) {
                        FinanceUtil.deleteDelayPayment(controller.getFinCtx(),
                                delayPayment,
                                controller.getAlias(),
                                controller.getPkValue());
                        controller.resetData();

                        initTable();
                    }
                } catch (Exception e1) {
                    controller.showError(e1, "Не удалось удалить график рассрочки платежа");
                }
            }
        };
        // Opens the selected schedule in view mode, with no closed-period check.
        AbstractAction viewAction = new AbstractAction() {
            private static final long serialVersionUID = -7595970578110345097L;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (table.getSelectedRow() < 0) {
                    return ;
                }
                DelayPayment delayPayment = tableModel.getDelayPayment(table.getSelectedRow());

                List<FinanceOper> delayShedule = delayPayment.getDelayShedule();
                // Same lazy load as in the edit action, so a schedule fetched there is not fetched
                // again.
                if (delayShedule == null) {
                    try {
                        delayPayment.setDelayShedule(FinanceUtil.getDelayShedule(controller.getFinCtx(), "DownPayment_ID", delayPayment.getId()));
                    } catch (Exception e1) {
                        controller.showError(e1, "Не удалось получить график рассрочки платежей");
                    }
                }

                // When workView returns true, the dialog's payment is saved with editDelayPayment,
                // and the table is not rebuilt.
                if (getAddDelayDialog().workView(delayPayment)) {
                    try {
                        FinanceUtil.editDelayPayment(controller.getFinCtx(),
                                getAddDelayDialog().getDelayPayment());
                    } catch (Exception e1) {
                        controller.showError(e1, "Не удалось изменить график рассрочки платежа");
                    }
                }
            }
        };

        // Each action gets its icon resource and display texts through
        // FinanceOperActions.setupAction, with the same trailing flag for all four.
        FinanceOperActions.setupAction(controller, createAction, null, null, "/pictures/new_record_1.gif",
                "Создать запись", "Создать запись", false);
        FinanceOperActions.setupAction(controller, editAction, null, null, "/pictures/edit_data1.gif",
                "Редактировать запись", "Редактировать запись", false);
        FinanceOperActions.setupAction(controller, deleteAction, null, null, "/pictures/delete_1.gif",
                "Удалить запись", "Удалить запись", false);

        FinanceOperActions.setupAction(controller, viewAction, null, null, "/pictures/print_preview_1.gif",
                "Посмотреть", "Посмотреть", false);

        toolbar.add(createAction);
        toolbar.add(editAction);
        toolbar.add(deleteAction);
        toolbar.addSeparator();
        // The separator sets the view action apart from the three editing actions.
        toolbar.add(viewAction);

        // The table must exist before initTable, which sets its model and renderers.
        table = new CustomCellTable();
        initTable();

        setLayout(new BorderLayout());

        add(toolbar, BorderLayout.NORTH);
        add(new JScrollPane(table));
    }

    /**
     * Runs on construction and after every successful change, replacing the model and reapplying
     * renderers each time.
     */
    private void initTable() {
        initTableModel();

        table.setModel(tableModel);
        table.useSpecRenderers(true);

        // Right-aligned renderer for column 4, the fifth name listed in DelayTableModel.init.
        StringCellRenderer renderer = new StringCellRenderer(SwingConstants.RIGHT);
        renderer.setEnableFocus(false);
        renderer.setSelectionForeground(Color.BLACK);
        renderer.setSelectionBackground(new Color(209, 232, 255));
        renderer.setEnableFocus(false);

        // The table's default renderer for StringContainer cells, which DelayTableModel.getValueAt
        // returns, gets the same selection colors so every column highlights alike.
        StringCellRenderer defRenderer = (StringCellRenderer) table.getSpecRenderer(StringContainer.class);
        defRenderer.setSelectionForeground(Color.BLACK);
        defRenderer.setSelectionBackground(new Color(209, 232, 255));
        defRenderer.setEnableFocus(false);

        table.setColumnRenderer(4, renderer);

        // With at least two rows the last one is selected and scrolled into view; for example,
        // with 5 rows, row 4.
        if (table.getRowCount() > 0) {
            int row = table.getRowCount() - 1;
            if (row > 0) {
                table.setRowSelectionInterval(row, row);

                Rectangle rect = table.getCellRect(row, 0, true);
                table.scrollRectToVisible(rect);
            }
        }
    }

    /**
     * Selects the row whose payment id matches the given payment, or the last row if it is null or
     * not found; with 3 rows and no match, row 2 is chosen, and an empty table selects nothing.
     */
    public void scrollDown(DelayPayment delayPayment) {
        int row = table.getRowCount() - 1;
        if (delayPayment != null) {
            int index = tableModel.indexOf(delayPayment);
            if (index > -1) {
                row = index;
            }
        }

        if (row > -1) {
            table.setRowSelectionInterval(row, row);

            Rectangle rect = table.getCellRect(row, 0, true);
            table.scrollRectToVisible(rect);
        }
    }

    /**
     * Empties the old model's list before dropping it, then wraps the controller's current
     * payments in a new model.
     */
    protected void initTableModel() {
        if (tableModel != null) {
            tableModel.clearData();
            tableModel = null;
        }

        tableModel = new DelayTableModel(controller.getDelayPayments());
    }
}
