/*
 * Backs a finance-operations card for one contract row, and subclasses must supply
 * getFinObjectInfo. The constructor reads the contract key from the given DataSet through the
 * context's fact descriptor, then sets a default date window and a fee calculator. Operations,
 * delay payments, the table model and the UI parts are built lazily and cached. Edits such as
 * payments, comments, date changes, deletions and fee recalculation write through fact sources or
 * data access. Most then call resetData, which drops the caches and sets needRefresh so the next
 * refresh rebuilds the table and info panel. Errors go to the error dialog of the window set
 * through setFinOperDialog.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.jms.messages.Progress;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.AddPaymentDialog;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.AddZakluchDialog;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.ComboClssValue;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.PaymentsDialog;
import com.galsavex.wc.util.DataSetUtil;
import com.galsavex.wc.util.FontManager;
import com.galsavex.wc.util.finance.ClientDialogFinanceUtilContext;
import com.galsavex.wc.util.finance.DelayPayment;
import com.galsavex.wc.util.finance.FeeCalculator;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.finance.FinanceUtilContext;
import com.galsavex.wc.util.finance.KrskFeeCalculator;
import com.galsavex.wc.util.finance.RefinRate;
import com.galsavex.wc.util.format.DateTimeUtil;
import com.galsavex.wc.wcexception.WCException;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

/**
 * Контроллер модели таблицы учета финансовых операций.
 */
public abstract class FinanceOperController {

    /**
     * Value of the contract's key attribute, read from dataSet in the constructor; it stays null
     * when no context is given and is passed to every query and saldo recalculation below.
     */
    protected Object pk = null;
    /**
     * Current contract row; besides the key, createPayment and changePaymentComment re-read the
     * key field from it, and getEndDate reads its DateEnd field.
     */
    protected DataSet dataSet;
    protected ClientDialogContext ctx;
    /**
     * Finance context built from ctx once in the constructor and passed to all FinanceUtil calls.
     */
    private FinanceUtilContext finCtx;

    /** Панель информации по договору. */
    protected FinObjectInfoPanel infoPanel;
    /**
     * Toolbar, table and dialog references; the first two are created on first access, and
     * clearResources drops them.
     */
    private FinanceOperToolbar toolbar;
    private FinanceOperTable finOperTable;
    private FinanceOperDialog finOperDialog;
    /**
     * Created on the first use of the payments action and then reused, so its state survives
     * between openings.
     */
    private PaymentsDialog paymentsDialog = null;

    /**
     * Key attribute of the contract descriptor; its alias selects query names and attribute names
     * in getClaimExecs, changePaymentComment and isRentaRemedy.
     */
    protected FactDscrAttrValue pkFactDscrAttr = null;
    /**
     * Contract fact descriptor, used to write IsRetNotice and FinanceComment back to the contract
     * fact keyed by pk.
     */
    private FactDscrValue fdv = null;

    protected FinObjectInfo finObjectInfo;
    protected FinanceOperTableModel financeOperTableModel;
    /**
     * Cached full operation list; null means the next getFinOpers call reloads it from storage.
     */
    private List<FinanceOper> finOpers;
    /**
     * Cached delay-payment list, dropped together with the operations by resetData.
     */
    private List<DelayPayment> delayPayments;

    /**
     * Date window passed to table building; initDates sets the defaults, and the setters only mark
     * needRefresh when a date changes.
     */
    protected LocalDate fromDate, toDate;
    /**
     * Set by resetData and by the setters; refresh rebuilds the table and info panel only while it
     * is true, then clears it.
     */
    protected boolean needRefresh = false;
    /**
     * removeItogi affects what is loaded, so its setter also drops finOpers; groupRecalc and
     * showProject only affect how the table is built from the loaded list.
     */
    private boolean removeItogi = false;
    private boolean groupRecalc = true;
    protected boolean showProject = false;

    /**
     * Computed once from the loaded operations and never reset by resetData, so the toolbar's
     * project flag keeps its first value.
     */
    private Boolean hasProjectAmounts;

    /** Исполнительные листы */
    private List<ComboClssValue> claimExecs;

    /**
     * Editable comment shown in the south panel; initComment keeps its starting text so
     * clearResources saves only when the user changed it.
     */
    protected JTextField commentField;
    protected String initComment;

    /**
     * Calculator passed to saldo updates and table building; initFeeCalculator fills it during
     * construction.
     */
    protected FeeCalculator feeCalc;

    /**
     * Конструктор.
     * 
     * @param ctx контекст исполнения клиентской процедуры
     * @param dataSet текущая запись из таблицы договоров
     */
    public FinanceOperController(ClientDialogContext ctx, DataSet dataSet) {
        this.ctx = ctx;
        // The finance context is created before anything else so that later steps can rely on it
        // even when descriptor lookup fails.
        finCtx = new ClientDialogFinanceUtilContext(ctx);

        // Called from the constructor, so an override runs before the subclass constructor body
        // and cannot rely on the subclass's own fields.
        initFeeCalculator();

        this.dataSet = dataSet;
        try {
            // Without a context, pk, fdv and pkFactDscrAttr stay null, and later methods that use
            // them would fail, so a context is required for real use.
            if (ctx != null) {
                fdv = ctx.getFactDscr();
                pkFactDscrAttr = fdv.getPkFactDscrAttr();
                pk = dataSet.getField(pkFactDscrAttr.getAlias());
            }
        } catch (Exception e) {
            showError(e, "Не удалось инициализировать карточку фин. операций");
        }
        // Dates are set last and do not depend on the key lookup succeeding.
        initDates();
    }

    /**
     * Default calculator; subclasses replace it by overriding this hook.
     */
    protected void initFeeCalculator() {
        feeCalc = new KrskFeeCalculator();
    }

    /**
     * The window always starts on 1 January of the previous year. In any month of year Y before
     * December it ends on 31 December of Y, and in December of Y it extends to 31 December of Y+1,
     * so the coming year stays visible.
     */
    protected void initDates() {
        LocalDate now = LocalDate.now();
        fromDate = LocalDate.of(now.getYear() - 1, 1, 1);
        if (now.getMonthValue() < 12) {
            toDate = LocalDate.of(now.getYear(), 12, 31);
        } else {
            toDate = LocalDate.of(now.getYear() + 1, 12, 31);
        }
    }

    /**
     * Builds a three-row panel: the red bold note of the selected operation, the latest
     * refinancing rate, and the editable finance comment.
     */
    protected JPanel createSouthPanel() {
        final JLabel notesLabel = new JLabel("");
        getFinOperTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate adjusting events are ignored; when the selection is cleared (row
                // -1) the label keeps the previous note.
                if (!e.getValueIsAdjusting()) {
                    int selectedRow = getFinOperTable().getSelectedRow();
                    if (selectedRow > -1) {
                        FinanceOper financeOper = getFinOperTableModel().getFinanceOper(selectedRow);
                        notesLabel.setText(financeOper.getInfo());
                    }
                }
            }
        });

        JPanel southPanel = new JPanel(new GridLayout(3, 1));
        notesLabel.setFont(FontManager.deriveFontByStyle(notesLabel.getFont(), Font.BOLD));
        notesLabel.setForeground(Color.RED);

        // getLastRefinRate takes the last element of the rate list, and when there is none the
        // rate text is left empty.
        RefinRate lastRefinRate = getLastRefinRate();
        String rs = lastRefinRate == null ? "" : FinanceUtil.formatMoney2(lastRefinRate.getAmount()) + "% действует с "
                + DateTimeUtil.formatDateRussian(lastRefinRate.getDateBegin());

        JLabel refinRateLabel = new JLabel("Ставка рефинансирования: " + rs);

        // Reads the stored comment from the subclass's object info, so getFinObjectInfo must
        // return a non-null value by this point.
        initComment = getFinObjectInfo().getFinanceComment();
        commentField = new JTextField(initComment);

        southPanel.add(notesLabel);
        southPanel.add(refinRateLabel);
        southPanel.add(commentField);
        return southPanel;
    }

    /**
     * Возвращает панель.
     */
    public FinanceOperToolbar getToolbar() {
        // Created once and cached until clearResources.
        if (toolbar == null) {
            toolbar = createToolBar();
        }
        return toolbar;
    }

    /**
     * Создает панель.
     */
    public FinanceOperToolbar createToolBar() {
        // Starts with the controller's current dates; the project flag comes from
        // hasProjectAmounts, which loads the operation list if it is not loaded yet.
        FinanceOperToolbar toolbar = new FinanceOperToolbar(this);
        toolbar.setFromDate(getFromDate());
        toolbar.setToDate(getToDate());
        toolbar.setProject(hasProjectAmounts());
        return toolbar;
    }

    /**
     * Возвращает основные действия.
     */
    public List<AbstractAction> getMainActions() {
        // Each call builds new action objects in this fixed order: date change, payments, refresh,
        // delete, fee recalculation.
        return Arrays.asList(createChangePayDateAction(), createPaymentsAction(), createRefreshAction(),
                createDeleteAction(), createCalcFeeAction());
    }

    /**
     * Действие изменение даты начисления операций
     * 
     * @return действие
     */
    protected AbstractAction createChangePayDateAction() {
        // The date dialog is kept in the action, so it is created once per action object and
        // reused on each invocation.
        AbstractAction aa = new AbstractAction() {
            ChangeAmountDateDialog dialog;

            @Override
            public void actionPerformed(ActionEvent e) {

                // While grouped recalculations are shown, the date change is refused and nothing
                // is modified.
                if (isGroupRecalc()) { // если стоит флаг группового перерасчета изменение даты начисления блокируем
                    JOptionPane.showMessageDialog(getFinOperDialog(),
                            "Отключите флаг 'Группировать перерасчеты'.",
                            "Ошибка", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // Only money operations among the selected rows are collected; the local fromDate
                // shadows the field and ends up as the earliest real date among them. For example,
                // with real dates on days 10, 3 and 7 it becomes day 3.
                int[] selectedRows = finOperTable.getSelectedRows();
                LocalDate fromDate = null;
                LocalDate toDate = null;
                List<FinanceOper> opers = new ArrayList<>();
                for (int selectedRow : selectedRows) {
                    FinanceOper financeOper = financeOperTableModel.getFinanceOper(selectedRow);
                    if (financeOper.isMoneyAmount()) {
                        opers.add(financeOper);
                        LocalDate realDate = financeOper.getRealDate();
                        fromDate = fromDate == null ? realDate : fromDate.isAfter(realDate) ? realDate : fromDate;
                        toDate = toDate == null ? realDate : toDate.isBefore(realDate) ? realDate : toDate;
                    }
                }

                try {
                    LocalDate closePeriodDate = FinanceUtil.getClosePeriodDate(finCtx);
                    // If the earliest selected operation lies before the closed-period date, the
                    // whole change is refused.
                    if (fromDate.isBefore(closePeriodDate)) {
                        JOptionPane.showMessageDialog(getFinOperDialog(),
                                "Выбранные операции попадают в закрытый период.",
                                "Ошибка", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }

                    if (dialog == null) {
                        dialog = new ChangeAmountDateDialog(SwingUtilities.getWindowAncestor(finOperDialog));
                    }
                    // A false result from the dialog ends the action without changes.
                    if (!dialog.work()) {
                        return;
                    }

                    // The new date may equal the closed-period date; only a date strictly before
                    // it is rejected.
                    if (!dialog.getAmountDate().isBefore(closePeriodDate)) {

                        DataAccessInterface dai = ctx.getDataAccess();
                        try {
                            for (FinanceOper oper : opers) {
                                // Each operation gets its fact date cleared and the chosen date
                                // and comment set, then changePaymentDates stores it through the
                                // shared data access.
                                oper.setFactDate(null);
                                oper.setDate(dialog.getAmountDate());
                                oper.setNotes(dialog.getComment());
                                FinanceUtil.changePaymentDates(oper, dai);
                            }

                            // всегда перерасчитываем сальдо
                            List<FinanceOper> finOpers = FinanceUtil.getFinOpers(finCtx, getAlias(), getPkValue(), false);
                            LocalDate saldoFromDate = dialog.getAmountDate().isBefore(fromDate) ? dialog.getAmountDate() : fromDate;
                            List<FinanceOper> processOpers = FinanceUtil.updateOpersSaldo(finCtx, feeCalc, finOpers, saldoFromDate);
                            FinanceUtil.changePaymentsSaldo(finCtx, dai, processOpers);

                            JOptionPane.showMessageDialog(getFinOperDialog(),
                                    "Дата начислений успешно изменена.",
                                    "Изменение даты начислений", JOptionPane.INFORMATION_MESSAGE);
                            // Caches are dropped first so the refresh rebuilds from the changed
                            // data.
                            resetData();
                            refresh();
                        } finally {
                            // The data access is closed even when a step fails; such failures
                            // reach the outer catch and are shown with the closed-period message.
                            ctx.closeDataAccess(dai);
                        }
                    } else {
                        JOptionPane.showMessageDialog(getFinOperDialog(),
                                "Дата начисления попадает в закрытый период.",
                                "Ошибка", JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (Exception e1) {
                    showError(e1, "Не удалось получить дату закрытого периода");
                }
            }
        };

        // No key stroke is bound for this action; the helper attaches the icon and texts.
        FinanceOperActions.setupAction(this, aa, getFinOperDialog(), null, "/pictures/page_03.gif",
                "Изменить дату начислений", "Изменить дату начислений", false);

        return aa;
    }

    /**
     * Действие вызова диалога платежей.
     */
    protected AbstractAction createPaymentsAction() {
        AbstractAction aa = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // After the payments dialog returns, doRefresh forces a rebuild, because payments
                // may have changed the operations.
                if (paymentsDialog == null) {
                    paymentsDialog = createPaymentsDialog();
                }
                paymentsDialog.work();
                doRefresh();
            }
        };

        // Bound to Ctrl+G.
        FinanceOperActions.setupAction(this, aa, getFinOperDialog(), KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK), "/pictures/zip.gif",
                "Платежи, перерасчеты, график просрочки платежей (Ctrl+G)", "Платежи, перерасчеты, график просрочки платежей (Ctrl+G)", false);

        return aa;
    }

    @NotNull
    public PaymentsDialog createPaymentsDialog() {
        // The owner is the window containing the finance dialog, which must already be set.
        return new PaymentsDialog(SwingUtilities.getWindowAncestor(getFinOperDialog()), this);
    }

    /**
     * Действие обновления данных окна (Ctrl+R).
     */
    protected AbstractAction createRefreshAction() {
        AbstractAction aa = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Plain refresh: the table is rebuilt only when needRefresh is already set, but
                // selecting the last row is always scheduled.
                refresh();
            }
        };

        // Bound to Ctrl+R.
        FinanceOperActions.setupAction(this, aa, getFinOperDialog(), KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK), "/pictures/refresh1.gif",
                "Обновить данные (Ctrl+R)", "Обновить данные (Ctrl+R)", false);

        return aa;
    }

    /**
     * Действие - удалить запись финансовой операции.
     * 
     * @return действие
     */
    protected AbstractAction createDeleteAction() {
        AbstractAction aa = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                 JOptionPane.showMessageDialog(getFinOperDialog(),
                        "Не реализовано.",
                        "Удалить", JOptionPane.INFORMATION_MESSAGE);
            }
        };

        FinanceOperActions.setupAction(this, aa, getFinOperDialog(), null, "/pictures/delete_1.gif", "Удалить", "Удалить", false);
        return aa;
    }

    /**
     * Действие - перерасчет пени по договору.
     * 
     * @return действие
     */
    protected AbstractAction createCalcFeeAction() {
        AbstractAction aa = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // An exception thrown out of recalcFee skips the success message and goes to
                    // the error dialog instead.
                    recalcFee();
                    JOptionPane.showMessageDialog(getFinOperDialog(),
                            "Пеня пересчитана",
                            "Пересчет пени", JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception e1) {
                    showError(e1, "Не удалось пересчитать пеню");
                }
            }
        };

        FinanceOperActions.setupAction(this, aa, getFinOperDialog(), null, "/pictures/procedures_1.gif", "Пересчитать пеню", "Пересчитать пеню", false);

        return aa;
    }

    /**
     * Действие печати без параметров.
     */
    public AbstractAction createDefPrintAction() {
        AbstractAction aa = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {

            }
        };

        FinanceOperActions.setupAction(this, aa, getFinOperDialog(), null, "/pictures/print.gif",
                "Печать отчетов", "Печать отчетов", false);

        return aa;
    }

    /**
     * Возвращает действия отчетов для контекстного меню.
     */
    public List<AbstractAction> getReportActions() {
        // Each call returns a new empty list; subclasses override it to add report actions.
        return new ArrayList<>();
    }

    /**
     * Возвращает панель информации по договору.
     * 
     * @return панель с информацией об объекте
     */
    public FinObjectInfoPanel getInfoPanel() {
        // Created on first access and dropped by clearResources.
        if (infoPanel == null) {
            infoPanel = new FinObjectInfoPanel(this);
        }
        return infoPanel;
    }

    public FinanceOperTable getFinOperTable() {
        if (finOperTable == null) {
            // Created on first access; the table is passed this controller and uses it for its
            // data.
            finOperTable = new FinanceOperTable(this);
        }
        return finOperTable;
    }

    public FinanceOperDialog getFinOperDialog() {
        // Null until setFinOperDialog is called; showError and the actions depend on it.
        return finOperDialog;
    }

    public void setFinOperDialog(FinanceOperDialog finOperDialog) {
        this.finOperDialog = finOperDialog;
    }

    /**
     * Supplies the contract details shown in the info panel and the stored finance comment.
     */
    public abstract FinObjectInfo getFinObjectInfo();

    protected FactDscrValue getFinanceOperFd() {
        // Looks the descriptor up by its unique key on every call, using the context's model.
        return FactDscrValue.getFactDscrByUniqueKey("FinanceOper_ID", ctx.getModelId(), ctx.getMmm());
    }

    /**
     * Loads through getFinOpersImpl on first use; on failure the error is shown and null is
     * returned, and the cache stays null so the next call tries again.
     */
    public List<FinanceOper> getFinOpers() {
        if (finOpers == null) {
            try {
                finOpers = getFinOpersImpl();
            } catch (Exception e) {
                showError(e, "Не удалось получить список финансовых операций по договору: " + pk);
            }
        }
        return finOpers;
    }

    /**
     * Default loading passes the current removeItogi flag; subclasses can change how operations
     * are loaded.
     */
    protected List<FinanceOper> getFinOpersImpl() throws Exception {
        return FinanceUtil.getFinOpers(finCtx, pkFactDscrAttr.getAlias(), pk, isRemoveItogi());
    }

    /**
     * Loads with progress reporting straight through FinanceUtil with an extra false argument, so
     * an override of getFinOpersImpl is not used on this path.
     */
    protected List<FinanceOper> getFinOpers(@NotNull Progress progress) {
        if (finOpers == null) {
            try {
                finOpers = FinanceUtil.getFinOpers(finCtx, pkFactDscrAttr.getAlias(), pk, isRemoveItogi(), false, progress);
            } catch (Exception e) {
                showError(e, "Не удалось получить список финансовых операций по договору: " + pk);
            }
        }
        return finOpers;
    }

    /**
     * Cached like the operations; on failure the error is shown and null is returned.
     */
    public List<DelayPayment> getDelayPayments() {
        if (delayPayments == null) {
            try {
                delayPayments = FinanceUtil.getDelayPayments(finCtx, pkFactDscrAttr.getAlias(), pk);
            } catch (Exception e) {
                showError(e, "Не удалось получить список рассрочек платежей по договору: " + pk);
            }
        }
        return delayPayments;
    }

    /**
     * Built from the loaded operations using the current window and flags; on failure the error is
     * shown and null is returned, and the next call retries.
     */
    public FinanceOperTableModel getFinOperTableModel() {
        if (financeOperTableModel == null) {
            try {
                List<FinanceOper> tableData = getFinOpersForTable(pk, fromDate, toDate, removeItogi, showProject, groupRecalc);
                financeOperTableModel = createFinanceOperTableModel(tableData);
            } catch (Exception e) {
                showError(e, "Не сформировать таблицу финансовых операций:" + pk);
            }
        }
        return financeOperTableModel;
    }

    protected List<FinanceOper> getFinOpersForTable(Object pk, LocalDate fromDate, LocalDate toDate,
            boolean removeItogi, boolean showProject, boolean groupRecalc) throws Exception {
        // The table rows are derived from getFinOpers(), so the cached full list is the source and
        // the other arguments only filter or group it.
        return FinanceUtil.getFinOpersForTable(getFinCtx(), feeCalc, getFinOpers(), pk, fromDate, toDate, removeItogi, showProject, groupRecalc);
    }

    @NotNull
    protected FinanceOperTableModel createFinanceOperTableModel(List<FinanceOper> tableData) {
        return new FinanceOperTableModel(tableData);
    }

    public AddPaymentDialog createAddPaymentDialog(Window owner) {
        // Factory used by payment dialogs to open the add-payment dialog owned by the given
        // window.
        return new AddPaymentDialog(owner, this);
    }

    public AddPaymentDialog createZakluchDialog(Window owner) {
        // Same factory shape, returning the conclusion variant of the add-payment dialog.
        return new AddZakluchDialog(owner, this);
    }

    /**
     * Deletes the linked payment fact when the operation has one, then the operation fact, then
     * recalculates saldo, so a failure at any step stops the rest and only the error is shown.
     */
    public void deletePayment(FinanceOper oper) {
        try {
            if (oper.getPaymentId() != null) {
                FactSourceInterface fsi = null;
                try {
                    FactDscrValue paymentFD = FactDscrValue.getFactDscrByUniqueKey("Payment_ID", ctx.getModelId(), ctx.getMmm());
                    fsi = ctx.getFactSource(paymentFD.getObjectId());
                    // Facts are deleted by an array of ids, here with a single element.
                    Object[] ids = { oper.getPaymentId() };
                    fsi.deleteFacts(ids);
                } finally {
                    if (fsi != null) {
                        ctx.closeFactSource(fsi);
                    }
                }
            }

            FactSourceInterface fsi = null;
            try {
                fsi = ctx.getFactSource(getFinanceOperFd().getObjectId());
                Object[] ids = { oper.getId() };
                fsi.deleteFacts(ids);
                // Caches are dropped right after the operation row is removed.
                resetData();
            } finally {
                if (fsi != null) {
                    ctx.closeFactSource(fsi);
                }
            }

            // рассчитываем пеню
            FinanceUtil.recalcSaldoFull(finCtx, oper.getDate(), oper.getFactDate(), pkFactDscrAttr.getAlias(), pk, 32,
                    "Автоматическое снятие пени при удалении платежа");
            // Dropped again after recalculation so the next access reloads the recalculated data.
            resetData();
        } catch (Exception e) {
            showError(e, "Не удалось удалить платеж");
        }
    }

    /**
     * Updates only the DateOperUFK attribute of the operation fact identified by operId; the
     * caches are left as they are.
     */
    public void changeUfkDate(int operId, LocalDate ufkDate) {
        try {
            FactDscrValue financeOperFD = getFinanceOperFd();
            Fact f = new Fact(financeOperFD.getObjectId());
            f.addFactAttr(financeOperFD.getFactDscrAttrIdByAlias("DateOperUFK"), ufkDate, true);
            f.addFactAttr(financeOperFD.getPkFactDscrAttrId(), operId, true);

            FactSourceInterface fsi = null;
            try {
                fsi = ctx.getFactSource(financeOperFD.getObjectId());
                fsi.changeFact(f);
            } finally {
                if (fsi != null) {
                    ctx.closeFactSource(fsi);
                }
            }
        } catch (Exception e) {
            showError(e, "Не удалось изменить дату реестра УФК");
        }
    }

    /**
     * Recomputes saldo and fees only for non-project operations after the closed-period date,
     * starting from the last operation on or before it. With operations A and B on or before that
     * date and C after it, procOpers is [C] and prevOper is B, assuming the list is in date order.
     */
    public void recalcFee() throws Exception {
        boolean changes = false;
        List<FinanceOper> allOpers = getFinOpers(); // получаем все операции
        LocalDate closedDate = getClosePeriodDate();
        FinanceOper prevOper = null;
        List<FinanceOper> procOpers = new ArrayList<>();
        for (FinanceOper oper : allOpers) {
            if (oper.isProject()) {
                continue;
            }
            if (oper.getDate().isAfter(closedDate)) {
                procOpers.add(oper);
            } else {
                prevOper = oper;
            }
        }

        // The returned list is not used; procOpers themselves are then written, so the update is
        // expected to change them in place.
        FinanceUtil.updateOpersSaldo(getFinCtx(), feeCalc, procOpers, prevOper);
        DataAccessInterface dai = getFinCtx().getDataAccess();
        try {
            // Saldo changes are written in one transaction, so a failure rolls all of them back.
            dai.beginTransaction();
            changes = FinanceUtil.changePaymentsSaldo(getFinCtx(), dai, procOpers);
            dai.commit();
        } catch (Exception ex) {
            // On failure the transaction is rolled back, the error is shown and no refresh
            // happens.
            dai.rollback();
            showError(ex, "Не удалось пересчитать пеню");
        } finally {
            getFinCtx().closeDataAccess(dai);
        }
        // The table is rebuilt only when at least one stored value changed.
        if (changes) {
            doRefresh();
        }
    }

    /**
     * Определяет можно ли переключить признак уведомления о возврате.
     */
    public boolean canRetNotes() {
        // Default allows switching; subclasses may restrict it.
        return true;
    }

    /**
     * Writes only the IsRetNotice attribute of the contract fact identified by pk; the operation
     * caches are not touched.
     */
    public void changeIsRetNotes(boolean isRetNotice) {
        try {
            Fact f = new Fact(fdv.getObjectId());
            f.addFactAttr(fdv.getFactDscrAttrIdByAlias("IsRetNotice"), isRetNotice, true);
            f.addFactAttr(pkFactDscrAttr.getId(), pk, true);

            FactSourceInterface fsi = null;
            try {
                fsi = ctx.getFactSource(fdv.getObjectId());
                fsi.changeFact(f);
            } finally {
                if (fsi != null) {
                    ctx.closeFactSource(fsi);
                }
            }
        } catch (Exception e) {
            showError(e, "Не удалось установить признак возврата уведомления");
        }
    }

    public void createPayment(FinanceOper oper) {
        try {
            // The key is read again from the row instead of using pk; the later recalculation uses
            // pk.
            Object pkValue = dataSet.getField(pkFactDscrAttr.getAlias());
            FinanceUtil.createPayment(finCtx, oper, pkFactDscrAttr.getAlias(), pkValue);

            // рассчитываем пеню
            FinanceUtil.recalcSaldoFull(finCtx, oper.getDate(), oper.getFactDate(), pkFactDscrAttr.getAlias(), pk, 32,
                    "Автоматическое снятие пени при добавлении платежа");

            resetData();
        } catch (Exception e) {
            showError(e, "Не удалось создать/изменить платеж");
        }
    }

    /**
     * First stores the payment document through its own data access, closed right after, then
     * writes notes, payment id, contract key and claim id onto the operation fact. An operation
     * without an id gets a new fact; otherwise the existing one is changed.
     */
    public void changePaymentComment(FinanceOper oper) {
        try {
            DataAccessInterface dai = ctx.getDataAccess();
            Object paymentId;

            try {
                paymentId = FinanceUtil.createPaymentDoc(dai, oper);
            } finally {
                ctx.closeDataAccess(dai);
            }

            FactDscrValue financeOperFD = getFinanceOperFd();
            Fact f = new Fact(financeOperFD.getObjectId());
            f.addFactAttr(financeOperFD.getFactDscrAttrIdByAlias("Notes"), oper.getNotes(), true);
            f.addFactAttr(financeOperFD.getFactDscrAttrIdByAlias("Payment_ID"), paymentId, true);
            Object pkValue = dataSet.getField(pkFactDscrAttr.getAlias());
            f.addFactAttr(financeOperFD.getFactDscrAttrIdByAlias(pkFactDscrAttr.getAlias()), pkValue, true);
            // Property-rental contracts keep the claim in RClaimsExec_ID; all other contract kinds
            // use ClaimsExec_ID.
            if ("RentaRemedy_ID".equals(pkFactDscrAttr.getAlias())) {
                f.addFactAttr(financeOperFD.getFactDscrAttrIdByAlias("RClaimsExec_ID"), oper.getClaimExecId(), true);
            } else {
                f.addFactAttr(financeOperFD.getFactDscrAttrIdByAlias("ClaimsExec_ID"), oper.getClaimExecId(), true);
            }

            FactSourceInterface fsi = null;
            try {
                fsi = ctx.getFactSource(financeOperFD.getObjectId());
                if (oper.getId() == null) {
                    // For a new fact, the descriptor's key attribute id goes in the list argument,
                    // since the operation id is not known yet.
                    fsi.createFact(f, Collections.singletonList(financeOperFD.getPkFactDscrAttrId()));
                } else {
                    // For an existing operation, the key attribute identifies which fact
                    // changeFact updates.
                    f.addFactAttr(financeOperFD.getPkFactDscrAttrId(), oper.getId(), true);
                    fsi.changeFact(f);
                }
            } finally {
                if (fsi != null) {
                    ctx.closeFactSource(fsi);
                }
            }

            resetData();
        } catch (Exception e) {
            showError(e, "Не удалось изменить платеж");
        }
    }

    /**
     * Создает минус операцию-дубликат.
     *
     * @param oper исходная операция
     * @param newDate дата операции - минус
     */
    public void createMinusPayment(@NotNull FinanceOper oper, @NotNull LocalDate newDate) {
        // The copy takes the type, the negated amount (for example 1500.00 becomes -1500.00) and
        // the fee settings, but no id. Its fact date is the original's date and its own date is
        // newDate, and createPayment then stores it and recalculates saldo.
        FinanceOper minusOper = new FinanceOper();
        minusOper.setType(oper.getType());
        minusOper.setMoney(-oper.getMoney());

        minusOper.setFactDate(oper.getDate());
        minusOper.setDate(newDate);

        minusOper.setDogStopDate(oper.getDogStopDate());
        minusOper.setFeeStopDate(oper.getFeeStopDate());
        minusOper.setNoFeePeriods(oper.getNoFeePeriods());

        minusOper.setFeeBasePeriods(oper.getFeeBasePeriods());
        minusOper.setFeeBase(oper.getFeeBase());

        minusOper.setNotes("Минусование операции");

        createPayment(minusOper);
    }

    /**
     * Collects non-project operations dated on or after the given one, leaving out the operation
     * itself when both ids are set.
     */
    private List<FinanceOper> getAfterOpers(FinanceOper oper) {
        List<FinanceOper> finOps = getFinOpers();
        List<FinanceOper> afterOpers = new ArrayList<>();
        for (FinanceOper finOp : finOps) {
            if (finOp.isProject()
                    || (finOp.getId() != null && oper.getId() != null && finOp.getId().equals(oper.getId()))) {
                continue;
            }
            if (finOp.getDate().isEqual(oper.getDate()) || finOp.getDate().isAfter(oper.getDate())) {
                afterOpers.add(finOp);
            }
        }
        return afterOpers;
    }

    /**
     * Walks the list in order and returns the last non-project operation before the given date,
     * stopping at the first one on or after it; this relies on the list being sorted by date.
     */
    private FinanceOper getPrevOper(FinanceOper oper) {
        List<FinanceOper> finOps = getFinOpers();
        FinanceOper prevOper = null;
        for (FinanceOper finOp : finOps) {
            if (finOp.isProject()) {
                continue;
            }
            if (finOp.getDate().isEqual(oper.getDate()) || finOp.getDate().isAfter(oper.getDate())) {
                return prevOper;
            } else {
                prevOper = finOp;
            }
        }
        return prevOper;
    }

    /**
     * Drops operations, table model and delay payments and marks a refresh as needed; the cached
     * project flag and claim list are kept.
     */
    public void resetData() {
        finOpers = null;
        financeOperTableModel = null;
        delayPayments = null;
        needRefresh = true;
    }

    /**
     * On failure the error is shown and a new empty list is returned, so callers never get null.
     */
    public List<RefinRate> getRefinRates() {
        try {
            return FinanceUtil.getRefinRates(finCtx);
        } catch (Exception e) {
            showError(e, "Не удалось получить ставки рефинансирования:" + pk);
        }
        return new ArrayList<>();
    }

    public RefinRate getLastRefinRate() {
        List<RefinRate> rr = getRefinRates();
        // The last element is taken as the current rate, so this relies on the list being ordered
        // by date; an empty list gives null.
        if (rr.size() > 0) {
            return rr.get(rr.size() - 1);
        }
        return null;
    }

    public void refresh() {
        // The model is dropped so the table's init builds it again from the current caches and
        // settings.
        if (needRefresh) {
            financeOperTableModel = null;
            getFinOperTable().init();
            getInfoPanel().initData();
            needRefresh = false;

            // Selection is deferred with invokeLater so it runs after the rebuilt table has its
            // rows; only a table with at least two rows gets its last row selected and scrolled
            // into view.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    int row = getFinOperTable().getRowCount() - 1;
                    if (row > 0) {
                        getFinOperTable().setRowSelectionInterval(row, row);

                        Rectangle rect = getFinOperTable().getCellRect(row, 0, true);
                        getFinOperTable().scrollRectToVisible(rect);
                    }
                }
            });
        }

        // The last-row selection is scheduled on every refresh, whether or not a rebuild happened.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                int row = getFinOperTable().getRowCount() - 1;
                if (row > 0) {
                    getFinOperTable().setRowSelectionInterval(row, row);

                    Rectangle rect = getFinOperTable().getCellRect(row, 0, true);
                    getFinOperTable().scrollRectToVisible(rect);
                }
            }
        });
    }

    /**
     * Forces a rebuild from the cached operations; finOpers is not dropped, so no reload happens.
     */
    public void doRefresh() {
        needRefresh = true;
        refresh();
    }

    /**
     * Drops the operations first so the forced refresh reloads them from storage.
     */
    protected void refreshTableModel() {
        finOpers = null;
        doRefresh();
    }

    public LocalDate getToDate() {
        return toDate;
    }

    /**
     * Only marks needRefresh when the date really changes; the caller must refresh. The current
     * toDate is never null because initDates sets it.
     */
    public void setToDate(LocalDate toDate) {
        if (!this.toDate.isEqual(toDate)) {
            needRefresh = true;
        }
        this.toDate = toDate;
    }

    public LocalDate getFromDate() {
        return fromDate;
    }

    public void setFromDate(LocalDate fromDate) {
        // Same rule as setToDate for the start of the window.
        if (!this.fromDate.isEqual(fromDate)) {
            needRefresh = true;
        }
        this.fromDate = fromDate;
    }

    /**
     * A null date means today; on failure the error is shown and an empty operation is returned.
     */
    public FinanceOper getSaldoOper(@Nullable LocalDate date) {
        if (date == null) {
            date = LocalDate.now();
        }
        try {
            return FinanceUtil.getSaldoOperByDate(getFinCtx(), feeCalc, date, getFinOpers());
        } catch (Exception e) {
            showError(e, "Не удалось определить сальдо на дату");
        }
        return new FinanceOper();
    }

    public boolean isRemoveItogi() {
        return removeItogi;
    }

    /**
     * Changing this flag changes what is loaded, so the operations are dropped and reloaded at
     * once; setting the same value does nothing.
     */
    public void setRemoveItogi(boolean removeItogi) {
        if (this.removeItogi != removeItogi) {
            this.removeItogi = removeItogi;
            finOpers = null;
            needRefresh = true;
            refresh();
        }
    }

    public boolean isGroupRecalc() {
        return groupRecalc;
    }

    /**
     * Only the table building depends on this flag, so it rebuilds without reloading operations.
     */
    public void setGroupRecalc(boolean groupRecalc) {
        if (this.groupRecalc != groupRecalc) {
            this.groupRecalc = groupRecalc;
            needRefresh = true;
            refresh();
        }
    }

    /**
     * Works like setGroupRecalc: only the table is rebuilt.
     */
    public void setShowProject(boolean showProject) {
        if (this.showProject != showProject) {
            this.showProject = showProject;
            needRefresh = true;
            refresh();
        }
    }

    public boolean hasMoneyAmounts() {
        // Loads the operations if needed and returns true as soon as one has type code 1.
        List<FinanceOper> finOps = getFinOpers();
        for (FinanceOper finOp : finOps) {
            if (finOp.getType() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts a saldo row before the first operation dated strictly after the date, or at the end
     * if there is none. With dates d1, d2, d3 and a date between d1 and d2, the row goes at index
     * 1. finOpers must already be loaded, and doRefresh then rebuilds from this changed list.
     */
    public void addSaldoOperByDate(LocalDate date) {
        // определим правильные индексы.
        int i;
        for (i = 0; i < finOpers.size(); ++i) {
            if (!isOperAfter(finOpers.get(i), date)) {
                continue;
            }
            break; // нашли подходящую дату
        }
        finOpers.add(i, getSaldoOper(date));
        doRefresh();
    }

    /**
     * Strict comparison, so operations on the same date stay before the inserted saldo row;
     * subclasses may compare other dates.
     */
    protected boolean isOperAfter(FinanceOper oper, LocalDate date) {
        return oper.getDate().isAfter(date);
    }

    public boolean hasProjectAmounts() {
        if (hasProjectAmounts == null) {
            // FinanceUtil decides from the loaded operations; a failed load leaves the list null
            // here.
            hasProjectAmounts = FinanceUtil.hasProjectAmounts(getFinOpers());
        }
        return hasProjectAmounts;
    }

    public void showError(Throwable e, String message) {
        // All errors go through the finance dialog, so it must be set before this is called.
        finOperDialog.getErrorDialog().showError(e, message);
    }

    public void showWarning(String message) {
        finOperDialog.getErrorDialog().showWarning(message);
    }

    public FinanceUtilContext getFinCtx() {
        return finCtx;
    }

    public String getAlias() {
        // Alias of the contract key, used as the column name in FinanceUtil queries.
        return pkFactDscrAttr.getAlias();
    }

    public Object getPkValue() {
        return pk;
    }

    /**
     * Возвращает список исполнительных листов, привязанных к договору
     */
    public List<ComboClssValue> getClaimExecs() {

        // The list is built once and cached, including an empty list for an unsupported contract
        // alias or a failed connection, so these cases are not retried.
        if (claimExecs == null) {
            claimExecs = new ArrayList<>();

            String query;
            String key;

            // Each contract kind has its own procedure and its own column holding the claim id.
            if (pkFactDscrAttr.getAlias().equals("RentaTerr_ID")) {
                query = "Исполнительные листы договора аренды";
                key = "ClaimsExec_ID";
            } else if (pkFactDscrAttr.getAlias().equals("RentaRemedy_ID")) {
                query = "Исполнительные листы договора аренды имущества";
                key = "RClaimsExec_ID";
            } else if (pkFactDscrAttr.getAlias().equals("LeaseBuy_ID")) {
                query = "Исполнительные листы договора купли продажи";
                key = "ClaimsExec1_ID";
            } else {
                return claimExecs;
            }

            DataAccessInterface dai;
            try {
                dai = ctx.getDataAccess();
            } catch (ProcedureException e) {
                showError(e, "Не удалось получить список исполнительных листов");
                return claimExecs;
            }
            try {
                dai.setQuery(query, SqlLogicalType.Procedure);
                dai.setQueryParams(DataSetUtil.createSqlParams(pk));
                dai.execute();

                DataSet ds = dai.next(-1);

                // A leading entry with id 0 stands for no claim, and query rows follow it.
                claimExecs.add(new ComboClssValue(0, "<нет>"));

                while (ds.next()) {
                    Integer claimsExecId = (Integer) ds.getField(key);
                    String execNumber = null;
                    LocalDate execDate = null;
                    String text = null;

                    // Court orders are labelled with their own number and date fields behind a
                    // fixed prefix; other claims use ExecNumber and ExecDate. nvl fills missing
                    // values.
                    Boolean isCourtOrder = (Boolean) ds.getField("IsCourtOrder");
                    if (isCourtOrder) {
                        execNumber = (String) ds.getField("CourtOrderNumb");
                        execDate = (LocalDate) ds.getField("CourtOrderDate");
                        text = "Судебный приказ " + FinanceUtil.nvl(execNumber) + " от " + FinanceUtil.nvl(execDate);
                    } else {
                        execNumber = (String) ds.getField("ExecNumber");
                        execDate = (LocalDate) ds.getField("ExecDate");
                        text = FinanceUtil.nvl(execNumber) + " от " + FinanceUtil.nvl(execDate);
                    }

                    claimExecs.add(new ComboClssValue(claimsExecId, text));
                }

            } catch (Exception e) {
                // On a query failure, the list keeps whatever entries were added before the error.
                showError(e, "Не удалось получить список исполнительных листов");
            } finally {
                ctx.closeDataAccess(dai);
            }
        }

        return claimExecs;
    }

    public String getUserProperty(@NotNull String name, @Nullable String defVal) {
        try {
            // On failure the error is shown and the default value is returned.
            return ctx.getSessionInstance().getUserProperty(name, defVal);
        } catch (WCException e) {
            showError(e, "Не удалось прочитать пользовательскую настройку");
        }
        return defVal;
    }

    public void setUserProperty(@NotNull String name, @NotNull String val) {
        try {
            // Failures are shown and otherwise ignored.
            ctx.getSessionInstance().setUserProperty(name, val);
        } catch (WCException e) {
            showError(e, "Не удалось сохранить пользовательскую настройку");
        }
    }

    public void saveComment(String text) {
        // Saving is skipped when the contract descriptor has no FinanceComment attribute.
        Object commentAttrId = fdv.getFactDscrAttrIdByAlias("FinanceComment");
        if (commentAttrId != null) {
            FactSourceInterface fsi = null;
            try {
                fsi = ctx.getFactSource(fdv.getObjectId());
                Fact f = new Fact(fdv.getObjectId());
                // The key attribute identifies the contract fact to change, and only the comment
                // attribute is updated.
                f.addFactAttr(fdv.getPkFactDscrAttrId(), pk, false);
                f.addFactAttr(commentAttrId, text, true);
                fsi.changeFact(f);
            } catch (Exception e) {
                showError(e, "Не удалось сохранить комментарий.");
            } finally {
                ctx.closeFactSource(fsi);
            }
        }
    }

    /**
     * On failure the fallback is the last day of the previous month: any day in March gives the
     * last day of February.
     */
    @NotNull
    public LocalDate getClosePeriodDate() {
        try {
            return FinanceUtil.getClosePeriodDate(getFinCtx());
        } catch (Exception e) {
            showError(e, "Не удалось получить дату закрытия периода");
        }
        return LocalDate.now().withDayOfMonth(1).minusDays(1);
    }

    /**
     * Needs createSouthPanel to have run and the table model and operations to be loaded, because
     * it reads commentField and clears both. The comment is saved only when it differs from the
     * initial text, with a null initial text treated as empty.
     */
    public void clearResources() {
        if (initComment == null) {
            initComment = "";
        }
        if (!commentField.getText().equals(initComment)) {
            saveComment(commentField.getText());
        }
        infoPanel = null;

        // The payments dialog is asked to release its own resources but is kept.
        if (paymentsDialog != null) {
            paymentsDialog.clearResources();
        }

        toolbar = null;
        finOperTable = null;
        finObjectInfo = null;
        financeOperTableModel.clearData();
        financeOperTableModel = null;
        finOpers.clear();
        finOpers = null;
    }

    /**
     * Возвращает задаток.
     * @return операция
     */
    public FinanceOper getFinOperDeposit() {
        // On failure the error is shown and null is returned.
        FinanceOper finOper = null;
        try {
            finOper = FinanceUtil.getFinOperDeposit(finCtx, pk, getAlias());
        } catch (Exception e) {
            showError(e, "Не удалось сформировать задаток");
        }
        return finOper;
    }

    public boolean isRentaRemedy() {
        // Property-rental contracts are recognised by their key alias.
        return pkFactDscrAttr.getAlias().equals("RentaRemedy_ID");
    }

    /**
     * Returns a 0 entry for none followed by the contract's penalties; errors are shown and leave
     * the entries added so far.
     */
    public List<ComboClssValue> getPenalties() {
        List<ComboClssValue> penalties = new ArrayList<>();
        DataAccessInterface dai = null;

        try {
            dai = ctx.getDataAccess();
            try {
                dai.setQuery("Получение неустоек по договору имущества", SqlLogicalType.Procedure);
                dai.setQueryParams(DataSetUtil.createSqlParams(pk));
                dai.execute();

                DataSet ds = dai.next(-1);

                penalties.add(new ComboClssValue(0, "<нет>"));
                while (ds.next()) {
                    penalties.add(new ComboClssValue((Integer) ds.getField("id"), (String) ds.getField("info")));
                }

            } catch (Exception e) {
                showError(e, "Не удалось получить неустойки по договору");
            }
        } catch (Exception e) {
            showError(e, "Не удалось получить неустойки по договору");
        } finally {
            if (dai != null) {
                ctx.closeDataAccess(dai);
            }
        }
        return penalties;
    }

    /**
     * The local pk shadows the field: the query is keyed by the operation id, and an unsaved
     * operation gives null. Only the first row is used.
     */
    public ComboClssValue getPenalty(@NotNull FinanceOper oper) {
        Integer pk = oper.getId();
        if (pk == null) {
            return null;
        }
        DataAccessInterface dai = null;

        try {
            dai = ctx.getDataAccess();
            try {
                dai.setQuery("Получение неустойки по договору имущества", SqlLogicalType.Procedure);
                dai.setQueryParams(DataSetUtil.createSqlParams(pk));
                dai.execute();

                DataSet ds = dai.next(1);
                if (ds.next()) {
                    return new ComboClssValue((Integer) ds.getField("id"), (String) ds.getField("info"));
                }

            } catch (Exception e) {
                showError(e, "Не удалось получить неустойку финансовой операции");
            }
        } catch (Exception e) {
            showError(e, "Не удалось получить неустойку финансовой операции");
        } finally {
            if (dai != null) {
                ctx.closeDataAccess(dai);
            }
        }
        return null;
    }

    /**
     * Without an end date, today is returned. Otherwise the date one month before the end date is
     * passed to getNextWorkDate; on failure the error is shown and null is returned.
     */
    public LocalDate getEndDate() {
        try {
            if (dataSet.getField("DateEnd") == null) {
                return LocalDate.now();
            }
            return FinanceUtil.getNextWorkDate(finCtx, ((LocalDate) dataSet.getField("DateEnd")).minusMonths(1));
        } catch (Exception e) {
            showError(e, "Не удалось получить дату окончания договора");
        }
        return null;
    }

    /**
     * Same shape as getPenalties, for fines of building purchase contracts.
     */
    public List<ComboClssValue> getLeaseBuyFines() {
        List<ComboClssValue> fines = new ArrayList<>();
        DataAccessInterface dai = null;

        try {
            dai = ctx.getDataAccess();
            try {
                dai.setQuery("Получение штрафов ДКП зданий", SqlLogicalType.Procedure);
                dai.setQueryParams(DataSetUtil.createSqlParams(pk));
                dai.execute();

                DataSet ds = dai.next(-1);

                fines.add(new ComboClssValue(0, "<нет>"));
                while (ds.next()) {
                    fines.add(new ComboClssValue((Integer) ds.getField("id"), (String) ds.getField("info")));
                }

            } catch (Exception e) {
                showError(e, "Не удалось получить штрафы по договору");
            }
        } catch (Exception e) {
            showError(e, "Не удалось получить штрафы по договору");
        } finally {
            if (dai != null) {
                ctx.closeDataAccess(dai);
            }
        }
        return fines;
    }

    /**
     * Same shape as getPenalty: keyed by the operation id, null for an unsaved operation or no
     * row.
     */
    public ComboClssValue getLeaseBuyFine(@NotNull FinanceOper oper) {
        Integer pk = oper.getId();
        if (pk == null) {
            return null;
        }
        DataAccessInterface dai = null;

        try {
            dai = ctx.getDataAccess();
            try {
                dai.setQuery("Получение штрафа ДКП зданий", SqlLogicalType.Procedure);
                dai.setQueryParams(DataSetUtil.createSqlParams(pk));
                dai.execute();

                DataSet ds = dai.next(1);
                if (ds.next()) {
                    return new ComboClssValue((Integer) ds.getField("id"), (String) ds.getField("info"));
                }

            } catch (Exception e) {
                showError(e, "Не удалось получить неустойку финансовой операции");
            }
        } catch (Exception e) {
            showError(e, "Не удалось получить неустойку финансовой операции");
        } finally {
            if (dai != null) {
                ctx.closeDataAccess(dai);
            }
        }
        return null;
    }

    /**
     * Пересчитывает пеню со снятием по договору на текущую дату и обновляет таблицу.
     */
    protected void createDelFeeOper() {

        // Date read from the first column of the first row of the recalculation procedure; null
        // means nothing further is done.
        LocalDate factDate = null;

        String alias = pkFactDscrAttr.getAlias();

        DataAccessInterface dai = null;
        try {
            dai = ctx.getDataAccess();

            // Property-rental contracts use their own procedure; all others use the land-rental
            // one.
            if (isRentaRemedy()) {
                dai.setQuery("Перерасчет пени со снятием. Аренда имущества", SqlLogicalType.Procedure);
            } else {
                dai.setQuery("Перерасчет пени со снятием. Аренда участков", SqlLogicalType.Procedure);
            }

            dai.setQueryParams(DataSetUtil.createSqlParams(pk));
            dai.execute();

            DataSet ds = dai.next(1);
            if (ds.next()) {
                factDate = (LocalDate) ds.getField(0);
            }
        } catch (Exception e) {
            showError(e, "Не удалось получить дату начала договора");
        } finally {
            if (dai != null) {
                ctx.closeDataAccess(dai);
            }
        }

        // Also reached when the query failed, so no recalculation runs after an error.
        if (factDate == null) {
            return;
        }

        try {
            // рассчитываем пеню
            FinanceUtil.recalcSaldoFull(finCtx, LocalDate.now(), factDate, alias, pk, 32,
                    "Перерасчет пени перед формированием акта сверки");
        } catch (Exception e) {
            showError(e, "Не удалось выполнить перерасчет пени со снятием");
        }
        // Drops the operations and forces a refresh so the table shows the recalculated fees.
        refreshTableModel();
    }
}
