/*
 * Shows the payment operations of an unknown-payer controller in a table, with a toolbar of
 * create, edit, delete, minus-delete, UFK date change, view and match actions. Row actions read
 * the selected row, map it to a FinanceOper through the current table model, and pass the work to
 * a dialog or the controller. When create, edit, delete, minus or match succeeds, the table model
 * is rebuilt from the controller's current operation list, so the controller is the only source of
 * rows. The two payment dialogs and the date dialog are created on first use and then reused.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperActions;
import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperTableModel;
import com.galsavex.wc.procedure.kumi.ui.finance.UnknownPayerFinanceOperController;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.container.StringContainer;
import com.galsavex.wc.swing.component.table.renderer.StringCellRenderer;
import com.galsavex.wc.swing.dialog.DateDialog;
import com.galsavex.wc.util.finance.FinanceOper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

public class UnknownPayerPaymentsPanel extends JPanel
{
    /**
     * Built in the constructor before the first initTable call, which needs it; it stays the same
     * object while its model is swapped.
     */
    private final CustomCellTable table;
    @SuppressWarnings("WeakerAccess")
    protected UnknownPayerFinanceOperController controller;
    /**
     * Shared by the create, edit and view actions, and created by whichever of them runs first.
     */
    private AddPaymentDialog addPaymentDialog;
    /**
     * A separate dialog instance used only by the match action, so it keeps no state from create,
     * edit or view.
     */
    private AddPaymentDialog unknownPaymentDialog;
    /**
     * Replaced with a new instance on each initTable call; row indexes taken from the table are
     * resolved against it.
     */
    private FinanceOperTableModel tableModel;
    /**
     * Shared by the minus and UFK date actions; whichever runs first creates it with its own title
     * and label, and the other reuses that instance.
     */
    private DateDialog dateDialog;

    public UnknownPayerPaymentsPanel(UnknownPayerFinanceOperController controller)
    {
        this.controller = controller;
        setName("Платежи");

        final JToolBar toolbar = new JToolBar();

        // The table is rebuilt only when workCreate returns true, so a cancelled dialog leaves the
        // rows and selection as they were.
        AbstractAction createAction = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (addPaymentDialog == null)
                {
                    addPaymentDialog = createAddUnknownPaymentDialog();
                }
                if (UnknownPayerPaymentsPanel.this.addPaymentDialog.workCreate())
                {
                    initTable();
                }
            }
        };

        // After a confirmed edit, the operation goes to controller.updateMatchFinOper before the
        // table reloads.
        AbstractAction editAction = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (addPaymentDialog == null)
                {
                    addPaymentDialog = createAddUnknownPaymentDialog();
                }
                int selectRow = UnknownPayerPaymentsPanel.this.table.getSelectedRow();

                // getSelectedRow returns -1 when nothing is selected, and the action then ends
                // without a message.
                if (selectRow == -1)
                {
                    return;
                }
                FinanceOper oper = UnknownPayerPaymentsPanel.this.tableModel.getFinanceOper(selectRow);

                if (UnknownPayerPaymentsPanel.this.addPaymentDialog.workEdit(oper))
                {
                    controller.updateMatchFinOper(oper);
                    initTable();
                }
            }
        };

        AbstractAction deleteAction = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int selectRow = UnknownPayerPaymentsPanel.this.table.getSelectedRow();

                if (selectRow == -1)
                {
                    return;
                }

                FinanceOper oper = UnknownPayerPaymentsPanel.this.tableModel.getFinanceOper(selectRow);

                LocalDate closePeriodDate = controller.getClosePeriodDate();

                // !isAfter means on or before the close date, so an operation dated exactly on the
                // close date counts as closed and cannot be deleted.
                if (!oper.getDate().isAfter(closePeriodDate))
                {
                    JOptionPane.showMessageDialog(UnknownPayerPaymentsPanel.this,
                            "Удаление невозможно. Операция находится в закрытом периоде.",
                            "Ошибка", JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    // Only an explicit Yes deletes; No or closing the dialog leaves the data
                    // untouched.
                    int res = JOptionPane.showConfirmDialog(UnknownPayerPaymentsPanel.this,
                            "Вы уверены, что хотите удалить запись?",
                            "Удаление записи", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (res == JOptionPane.YES_OPTION)
                    {
                        controller.deletePayment(oper);
                        initTable();
                    }
                }
            }
        };

        // For an operation in a closed period, a minus payment is created on a chosen
        // recalculation date in place of deleting the row.
        AbstractAction deleteMinusAction = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int selectRow = UnknownPayerPaymentsPanel.this.table.getSelectedRow();

                if (selectRow == -1)
                {
                    return;
                }

                FinanceOper oper = UnknownPayerPaymentsPanel.this.tableModel.getFinanceOper(selectRow);

                LocalDate closePeriodDate = controller.getClosePeriodDate();

                // This mirrors the delete check, so every row passes exactly one of the two:
                // delete takes dates after the close date, minus takes the rest.
                if (oper.getDate().isAfter(closePeriodDate))
                {
                    JOptionPane.showMessageDialog(UnknownPayerPaymentsPanel.this,
                            "Минусование невозможно. Операция находится в открытом периоде.",
                            "Ошибка", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                if (UnknownPayerPaymentsPanel.this.dateDialog == null)
                {
                    UnknownPayerPaymentsPanel.this.dateDialog = new DateDialog(
                            SwingUtilities.getWindowAncestor(UnknownPayerPaymentsPanel.this), "Минусование",
                            "Дата перерасчета:");
                }
                // The dialog starts at today's date; a null result ends the action without
                // creating anything.
                @Nullable LocalDate newDate =
                        UnknownPayerPaymentsPanel.this.dateDialog.workNotNull(LocalDate.now());
                if (newDate != null)
                {
                    controller.createMinusPayment(oper, newDate);
                    initTable();
                }
            }
        };

        AbstractAction editDateAction = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (UnknownPayerPaymentsPanel.this.dateDialog == null)
                {
                    UnknownPayerPaymentsPanel.this.dateDialog =
                            new DateDialog(SwingUtilities.getWindowAncestor(UnknownPayerPaymentsPanel.this),
                                    "Изменение даты УФК", "Дата реестра УФК:");
                }
                int selectRow = UnknownPayerPaymentsPanel.this.table.getSelectedRow();
                if (selectRow == -1)
                {
                    return;
                }
                FinanceOper oper = UnknownPayerPaymentsPanel.this.tableModel.getFinanceOper(selectRow);
                if (UnknownPayerPaymentsPanel.this.dateDialog.work(oper.getUfkDate()))
                {
                    LocalDate newDate = UnknownPayerPaymentsPanel.this.dateDialog.getDate();
                    // Objects.equals handles a null date on either side, and an unchanged date
                    // makes no controller call.
                    if (!Objects.equals(newDate, oper.getUfkDate()))
                    {
                        // The local operation is updated before the controller call, and the table
                        // is not rebuilt afterwards.
                        oper.setUfkDate(newDate);
                        controller.changeUfkDate(oper.getId(), newDate);
                    }
                }
            }
        };

        // Opens the selected operation in the add dialog's view mode; the table is not reloaded
        // afterwards.
        AbstractAction viewAction = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (addPaymentDialog == null)
                {
                    addPaymentDialog = createAddUnknownPaymentDialog();
                }
                int selectRow = UnknownPayerPaymentsPanel.this.table.getSelectedRow();
                if (selectRow == -1)
                {
                    return;
                }
                UnknownPayerPaymentsPanel.this
                        .addPaymentDialog.workView(UnknownPayerPaymentsPanel.this.tableModel.getFinanceOper(selectRow));
            }
        };

        AbstractAction createMinusAction = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (unknownPaymentDialog == null)
                {
                    unknownPaymentDialog = createAddUnknownPaymentDialog();
                }
                // Runs only with a selected row and only when the controller returned one of the
                // two unknown-payer dialog types; with any other dialog type the action does
                // nothing.
                if ((UnknownPayerPaymentsPanel.this.table.getSelectedRow() != -1)
                        && (UnknownPayerPaymentsPanel.this.unknownPaymentDialog instanceof UnknownPayerAddPaymentDialog ||
                        UnknownPayerPaymentsPanel.this.unknownPaymentDialog instanceof UnknownPayerRemedyAddPaymentDialog))
                {
                    if (UnknownPayerPaymentsPanel.this.unknownPaymentDialog
                            .workMatch(UnknownPayerPaymentsPanel.this.tableModel
                                    .getFinanceOper(UnknownPayerPaymentsPanel.this.table.getSelectedRow())))
                    {
                        initTable();
                    }
                }
            }
        };

        // Every action is set up through the same helper and controller, with its icon resource,
        // name and tooltip.
        FinanceOperActions.setupAction(controller, createAction, null, null,
                "/pictures/new_record_1.gif",
                "Создать запись", "Создать запись", false);
        FinanceOperActions.setupAction(controller, editAction, null, null,
                "/pictures/edit_data1.gif",
                "Редактировать запись", "Редактировать запись",
                false);

        FinanceOperActions.setupAction(controller, deleteAction, null, null,
                "/pictures/delete_1.gif",
                "Удалить запись", "Удалить запись", false);

        FinanceOperActions.setupAction(controller, deleteMinusAction, null, null,
                "/pictures/delete_minus.gif",
                "Удалить минусованием", "Удалить минусованием", false);

        FinanceOperActions.setupAction(controller, editDateAction, null, null,
                "/pictures/edit_date.gif",
                "Изменить дату реестра УФК", "Изменить дату реестра УФК", false);

        FinanceOperActions.setupAction(controller, viewAction, null, null,
                "/pictures/print_preview_1.gif",
                "Посмотреть", "Посмотреть", false);

        FinanceOperActions.setupAction(controller, createMinusAction, null, null,
                "/pictures/copy_1.gif",
                "Посмотреть", "Создать уточненную операцию", false);

        toolbar.add(createAction);
        toolbar.add(editAction);
        toolbar.add(deleteAction);

        // Separators split the toolbar into record actions, period and date corrections, and view
        // and match actions.
        toolbar.addSeparator();
        toolbar.add(deleteMinusAction);

        toolbar.add(editDateAction);

        toolbar.addSeparator();
        toolbar.add(viewAction);
        toolbar.add(createMinusAction);

        table = new CustomCellTable();

        // Must come after the table is created, because initTable sets the table's model.
        initTable();


        setLayout(new BorderLayout());
        add(toolbar, BorderLayout.NORTH);
        // With no constraint, BorderLayout puts the scroll pane in the center, so the table fills
        // the space below the toolbar.
        add(new JScrollPane(table));
    }

    private void initTable()
    {
        // The old model is cleared before it is dropped; on the first call from the constructor
        // there is none yet.
        if (tableModel != null)
        {
            tableModel.clearData();
            tableModel = null;
        }

        tableModel = createTableModel();


        table.setModel(tableModel);
        table.useSpecRenderers(true);

        // A right-aligned renderer for column index 3. It gets the same selection colours as the
        // default string renderer, so a selected row is highlighted evenly.
        StringCellRenderer renderer =
                new StringCellRenderer(JTextField.RIGHT);

        renderer.setEnableFocus(false);
        renderer.setSelectionForeground(Color.BLACK);
        renderer.setSelectionBackground(new Color(209, 232, 255));
        renderer.setEnableFocus(false);

        // The cast requires the table's special renderer for StringContainer to be a
        // StringCellRenderer, which is looked up after useSpecRenderers(true).
        StringCellRenderer defRenderer =
                (StringCellRenderer) table.getSpecRenderer(StringContainer.class);

        defRenderer.setSelectionForeground(Color.BLACK);
        defRenderer.setSelectionBackground(new Color(209, 232, 255));
        defRenderer.setEnableFocus(false);

        table.setColumnRenderer(3, renderer);

        // The last row is selected and scrolled into view only when there are at least two rows;
        // with a single row, row is 0 and the inner check skips it.
        if (table.getRowCount() > 0)
        {
            int row = table.getRowCount() - 1;
            if (row > 0)
            {
                table.setRowSelectionInterval(row, row);
                Rectangle rect = table.getCellRect(row, 0, true);
                table.scrollRectToVisible(rect);
            }
        }
    }

    private FinanceOperTableModel createTableModel()
    {
        return new PaymentsTableModel(getMyOpers());
    }

    /**
     * Keeps only operations whose isPayment is true, in a new list on each call; an empty source
     * list gives an empty table.
     */
    private List<FinanceOper> getMyOpers()
    {
        List<FinanceOper> opers = controller.getFinOpers();

        List<FinanceOper> res = new ArrayList<>();
        for (FinanceOper oper : opers)
        {
            if (oper.isPayment())
            {
                res.add(oper);
            }
        }
        return res;
    }

    /**
     * SwingUtilities.getWindowAncestor returns null while the panel is not inside a window, and
     * that null is passed on as the owner.
     */
    private AddPaymentDialog createAddUnknownPaymentDialog()
    {
        return controller.createAddUnknownPaymentDialog(SwingUtilities.getWindowAncestor(this));
    }

    /**
     * Falls back to the last row when finOper is null, not a payment, or not in the model. For
     * example, with five rows and an unknown operation, row 4 is selected. An empty table gives
     * -1, and nothing changes.
     */
    protected void setFocusFinOper(@Nullable FinanceOper finOper)
    {
        int row = table.getRowCount() - 1;
        if (finOper != null && finOper.isPayment())
        {
            int index = tableModel.indexOf(finOper);
            if (index > -1)
            {
                row = index;
            }
        }

        if (row > -1)
        {
            table.setRowSelectionInterval(row, row);
            Rectangle rect = table.getCellRect(row, 0, true);
            table.scrollRectToVisible(rect);
        }
    }
}
