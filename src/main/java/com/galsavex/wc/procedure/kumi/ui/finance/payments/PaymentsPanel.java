/*
 * Shows the controller's payment operations in a table with a toolbar to create, edit, delete,
 * reverse by minus entry, change the UFK register date and view them. Each action reads the
 * selected row's operation from the table model and hands it to a lazily built add-payment dialog
 * or to the controller. When something changed, the action calls initTable, which discards the old
 * model and builds a new one from controller.getFinOpers filtered by isMyOper. Deletion and minus
 * entry are gated on the controller's close period date in opposite directions. Subclasses change
 * which operations appear, the model and the dialog through the protected hooks.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperActions;
import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperTableModel;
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
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

/**
 * Панель с платежами
 */
public class PaymentsPanel extends JPanel {

    private static final long serialVersionUID = -1170770338828513906L;

    /**
     * Supplies the operation list and the close period date, and carries out deletion, minus entry
     * and UFK date changes.
     */
    protected FinanceOperController controller;

    /**
     * Built on first use by create, edit or view and then reused by all three, so
     * createAddPaymentDialog runs at most once per panel.
     */
    private AddPaymentDialog addPaymentDialog;

    private CustomCellTable table;
    /**
     * Replaced as a whole by initTable after each change; the actions fetch operations from it by
     * the table's selected row.
     */
    private FinanceOperTableModel tableModel;
    /**
     * Created on first use by either date action and then shared by both.
     */
    private DateDialog dateDialog;

    public PaymentsPanel(FinanceOperController controller) {
        // The default panel shows both the minus-entry and UFK date buttons.
        this(controller, "Платежи", true, true);
    }

    /**
     * delminus and ufk only decide whether those two buttons go on the toolbar; their actions are
     * built either way.
     */
    public PaymentsPanel(FinanceOperController controller, String name, boolean delminus, boolean ufk) {
        this.controller = controller;
        setName(name);

        JToolBar toolbar = new JToolBar();

        AbstractAction createAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (addPaymentDialog == null) {
                    addPaymentDialog = createAddPaymentDialog();
                }
                // A true result triggers a rebuild from the controller so the change shows up;
                // false leaves the table as it is.
                if (addPaymentDialog.workCreate()) {
                    initTable();
                }
            }

        };

        AbstractAction editAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // With no selection the row index is -1, and the action does nothing.
                if (table.getSelectedRow() < 0) {
                    return;
                }
                if (addPaymentDialog == null) {
                    addPaymentDialog = createAddPaymentDialog();
                }
                if (addPaymentDialog.workEdit(tableModel.getFinanceOper(table.getSelectedRow()))) {
                    initTable();
                }
            }

        };

        AbstractAction deleteAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (table.getSelectedRow() < 0) {
                    return;
                }
                FinanceOper oper = tableModel.getFinanceOper(table.getSelectedRow());

                LocalDate closePeriodDate = controller.getClosePeriodDate();
                // Only operations dated strictly after the close period date may be deleted; an
                // operation dated on that very day counts as closed and gets the error message.
                if (oper.getDate().isAfter(closePeriodDate)) {
                    int res = JOptionPane.showConfirmDialog(PaymentsPanel.this,
                            "Вы уверены, что хотите удалить запись?",
                            "Удаление записи",
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    // Deletion runs only on an explicit Yes; any other answer leaves the record
                    // alone.
                    if (res == JOptionPane.YES_OPTION) {
                        controller.deletePayment(oper);
                        initTable();
                    }
                } else {
                    JOptionPane.showMessageDialog(PaymentsPanel.this,
                            "Удаление невозможно. Операция находится в закрытом периоде.",
                            "Ошибка", JOptionPane.ERROR_MESSAGE);
                }
            }
        };

        AbstractAction deleteMinusAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (table.getSelectedRow() < 0) {
                    return;
                }
                FinanceOper oper = tableModel.getFinanceOper(table.getSelectedRow());

                LocalDate closePeriodDate = controller.getClosePeriodDate();
                // This is the reverse of the delete rule: minus entry applies only to operations
                // dated on or before the close period date.
                if (oper.getDate().isAfter(closePeriodDate)) {
                    JOptionPane.showMessageDialog(PaymentsPanel.this,
                            "Минусование невозможно. Операция находится в открытом периоде.",
                            "Ошибка", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                if (dateDialog == null) {
                    dateDialog = new DateDialog(SwingUtilities.getWindowAncestor(PaymentsPanel.this), "Минусование", "Дата перерасчета:");
                }

                // Asks for the recalculation date, starting from today. It repeats until the
                // chosen date is after the close period date. A null result from the dialog ends
                // the action without creating anything.
                boolean repeat = false;
                LocalDate newDate = LocalDate.now();
                do {
                    repeat = false;
                    newDate = dateDialog.workNotNull(newDate);

                    if (newDate == null) {
                        return;
                    }

                    if (!newDate.isAfter(closePeriodDate)) {
                        JOptionPane.showMessageDialog(PaymentsPanel.this,
                                "Дата платежа находится в закрытом периоде",
                                "Ошибка", JOptionPane.ERROR_MESSAGE);
                        repeat = true;
                    }
                } while (repeat);

                // The controller creates the minus entry for the chosen operation and date, and
                // the table is then rebuilt.
                controller.createMinusPayment(oper, newDate);
                initTable();
            }
        };

        AbstractAction editDateAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (table.getSelectedRow() < 0) {
                    return;
                }
                if (dateDialog == null) {
                    dateDialog = new DateDialog(SwingUtilities.getWindowAncestor(PaymentsPanel.this), "Изменение даты УФК", "Дата реестра УФК:");
                }

                FinanceOper oper = tableModel.getFinanceOper(table.getSelectedRow());
                // Acts only on a true result from the dialog, and writes only a date that differs
                // from the current one; Objects.equals also covers either date being null.
                if (dateDialog.work(oper.getUfkDate())) {
                    LocalDate newDate = dateDialog.getDate();
                    if (!Objects.equals(newDate, oper.getUfkDate())) {
                        // The row's operation is updated in place and the controller is told by
                        // id. No rebuild follows, so the shown model keeps this same object with
                        // the new date.
                        oper.setUfkDate(newDate);
                        controller.changeUfkDate(oper.getId(), newDate);
                    }
                }
            }
        };

        AbstractAction viewAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (table.getSelectedRow() < 0) {
                    return;
                }
                if (addPaymentDialog == null) {
                    addPaymentDialog = createAddPaymentDialog();
                }
                // Viewing changes nothing, so the table is not rebuilt.
                addPaymentDialog.workView(tableModel.getFinanceOper(table.getSelectedRow()));
            }

        };

        FinanceOperActions.setupAction(controller, createAction, null, null, "/pictures/new_record_1.gif", "Создать запись", "Создать запись", false);
        FinanceOperActions.setupAction(controller, editAction, null, null, "/pictures/edit_data1.gif", "Редактировать запись", "Редактировать запись", false);
        FinanceOperActions.setupAction(controller, deleteAction, null, null, "/pictures/delete_1.gif", "Удалить запись", "Удалить запись", false);
        FinanceOperActions.setupAction(controller, deleteMinusAction, null, null, "/pictures/delete_minus.gif", "Удалить минусованием", "Удалить минусованием", false);
        FinanceOperActions.setupAction(controller, editDateAction, null, null, "/pictures/edit_date.gif", "Изменить дату реестра УФК", "Изменить дату реестра УФК", false);
        FinanceOperActions.setupAction(controller, viewAction, null, null, "/pictures/print_preview_1.gif", "Посмотреть", "Посмотреть", false);

        toolbar.add(createAction);
        toolbar.add(editAction);
        toolbar.add(deleteAction);
        toolbar.addSeparator();
        if (delminus) {
            toolbar.add(deleteMinusAction);
        }
        if (ufk) {
            toolbar.add(editDateAction);
        }
        // The second separator is added only when at least one optional button went on the
        // toolbar, so two separators never sit next to each other.
        if (delminus || ufk) {
            toolbar.addSeparator();
        }
        toolbar.add(viewAction);


        table = new CustomCellTable();
        // The table must exist before initTable runs, because initTable sets its model.
        initTable();

        setLayout(new BorderLayout());
        add(toolbar, BorderLayout.NORTH);
        add(new JScrollPane(table));
    }

    private void initTable() {
        // Clears the old model's data before dropping it, then builds a fresh model through the
        // overridable createTableModel.
        if (tableModel != null) {
            tableModel.clearData();

            tableModel = null;
        }
        tableModel = createTableModel();
        table.setModel(tableModel);
        table.useSpecRenderers(true);

        // Column 3 gets its own right-aligned renderer. The table's default string renderer gets
        // the same selection colours, so selected cells look alike in every column.
        StringCellRenderer renderer = new StringCellRenderer(SwingConstants.RIGHT);
        renderer.setEnableFocus(false);
        renderer.setSelectionForeground(Color.BLACK);
        renderer.setSelectionBackground(new Color(209, 232, 255));
        renderer.setEnableFocus(false);        

        StringCellRenderer defRenderer = (StringCellRenderer) table.getSpecRenderer(StringContainer.class);
        defRenderer.setSelectionForeground(Color.BLACK);
        defRenderer.setSelectionBackground(new Color(209, 232, 255));
        defRenderer.setEnableFocus(false);

        // Index 3 is the amount column in PaymentsTableModel; a subclass model still gets this
        // renderer on column 3 whatever its layout.
        table.setColumnRenderer(3, renderer);

        // The last row is selected and scrolled into view only when the table has at least two
        // rows.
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
     * Устанавливает текущую операцию
     *
     * @param financeOper текущая ФО
     * @return true, если ФО является платежом данного типа
     */
    public boolean setOper(@Nullable FinanceOper financeOper) {
        // Defaults to the last row. For example, with 5 rows and an operation that is not this
        // panel's or is not in the model, row 4 is selected. An empty table gives -1, and nothing
        // is selected.
        int row = table.getRowCount() - 1;
        boolean myOper = (financeOper != null) && isMyOper(financeOper);
        if (myOper) {
            int index = tableModel.indexOf(financeOper);
            if (index > -1) {
                row = index;
            }
        }

        if (row > -1) {
            table.setRowSelectionInterval(row, row);
            Rectangle rect = table.getCellRect(row, 0, true);
            table.scrollRectToVisible(rect);
        }
        // Reports whether the operation belongs to this panel, even when it was not found in the
        // model.
        return myOper;
    }

    /**
     * Проверяет, является ли данная операция операцией текущей панели
     */
    protected boolean isMyOper(@NotNull FinanceOper oper) {
        // The base panel takes every operation whose isPayment is true; subclasses can replace
        // this filter.
        return oper.isPayment();
    }

    /**
     * Возвращает данные для текущей таблицы
     */
    protected List<FinanceOper> getMyOpers() {
        // Keeps the controller's order, and builds a new list rather than handing the controller's
        // own list to the model.
        List<FinanceOper> opers = controller.getFinOpers();
        List<FinanceOper> res = new ArrayList<>();
        for (FinanceOper oper : opers) {
            if (isMyOper(oper)) {
                res.add(oper);
            }
        }
        return res;
    }

    /**
     * Создает модель таблицы
     */
    protected FinanceOperTableModel createTableModel() {
        // Called by initTable on every rebuild, so the controller's operations are read again each
        // time.
        return new PaymentsTableModel(getMyOpers());
    }

    /**
     * Создает диалог добавления операций в текущую панель
     */
    protected AddPaymentDialog createAddPaymentDialog() {
        // The owner is the window that holds this panel, looked up at call time.
        return controller.createAddPaymentDialog(SwingUtilities.getWindowAncestor(this));
    }

    public void clearResources() {
        if (tableModel != null) {
            // Only clears the data; the model stays attached to the table.
            tableModel.clearData();
        }
    }
}
