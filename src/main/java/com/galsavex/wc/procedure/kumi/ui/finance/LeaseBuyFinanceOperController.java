/*
 * Runs the finance operations screen for a lease-buy contract: it supplies the dialogs, panels,
 * table model, toolbar and report actions to the generic controller it extends, and writes payment
 * changes to the database through LeaseBuyUtil, FinanceUtil and direct detail_payments queries.
 * Contract details come from the current dataSet record and from lookups, and are gathered into a
 * LeaseBuyFinObjectInfo that the info panel and the reports read. Each write opens its own data
 * access from ctx, runs its queries, calls resetData on success and closes the access in a finally
 * block. The contract info, info panel, close-period date and fee percent are each computed on
 * first use and then cached for the life of the controller; nothing in this class clears them.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.userprocedure.ProcedureSourceInterface;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.procedure.context.common.DataContext;
import com.galsavex.wc.procedure.context.common.DataContextSemantic;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.AddLeaseBuyPaymentDialog;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.AddLeaseBuyZakluchDialog;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.AddPaymentDialog;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.LeaseBuyMoneyPanel;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.PaymentsDialog;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.PaymentsPanel;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.ZakluchPanel;
import com.galsavex.wc.semantic.actions.AbstractReportAction;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleUpdate;
import com.galsavex.wc.swing.TwoColumnConstraint;
import com.galsavex.wc.util.StringUtil;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceOperType;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.finance.LeaseBuyUtil;
import com.galsavex.wc.util.format.DateTimeUtil;
import com.galsavex.wc.util.id.ProcessId;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

/**
 * Lease-buy variant of the finance operations controller; the fields ctx, dataSet, finObjectInfo,
 * infoPanel and pkFactDscrAttr used throughout are not declared here and come from the base class.
 */
public class LeaseBuyFinanceOperController extends FinanceOperController {
    // Дата закрытия периода
    private LocalDate closePeriodDate;

    /**
     * Only forwards the dialog context and the contract record to the base constructor; no data is
     * loaded until the getters below are first called.
     */
    public LeaseBuyFinanceOperController(ClientDialogContext ctx, DataSet dataSet) {
        super(ctx, dataSet);
    }

    @Override
    public List<AbstractAction> getMainActions() {
        // The toolbar shows the actions in this order: payments, accruals (the money action
        // defined below) and refresh.
        return Arrays.asList(createPaymentsAction(), createMoneyAction(), createRefreshAction());
    }

    @Override
    protected AbstractAction createCalcFeeAction() {
        AbstractAction aa = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(getFinOperDialog(), "Не реализовано.", "Пересчитать пеню", JOptionPane.INFORMATION_MESSAGE);
            }
        };
        FinanceOperActions.setupAction(this, aa, getFinOperDialog(), null, "/pictures/procedures_1.gif", "Пересчитать пеню", "Пересчитать пеню", false);
        return aa;
    }

    @Override
    @NotNull
    public PaymentsDialog createPaymentsDialog() {
        // The dialog is owned by the window that contains the finance operations dialog, and has
        // two panels: the ordinary payments panel and the Zakluch panel. All four feature flags
        // (delay, Tisa, DKP fee, court) are switched off for this contract kind.
        return new PaymentsDialog(SwingUtilities.getWindowAncestor(getFinOperDialog()), this) {
            @Override
            protected PaymentsPanel[] createPaymentPanels(FinanceOperController controller) {
                return new PaymentsPanel[]{new PaymentsPanel(controller), new ZakluchPanel(controller)};
            }
            
            @Override
            protected boolean hasDelay() {
                return false;
            }

            @Override
            protected boolean hasTisa() {
                return false;
            }

            @Override
            protected boolean hasFeeDkp() {
                return false;
            }

            @Override
            public boolean hasCourt() {
                return false;
            }
        };
    }

    /**
     * Builds the accruals action. Its dialog differs from createPaymentsDialog only in its single
     * panel, LeaseBuyMoneyPanel; the same four feature flags are turned off.
     */
    protected AbstractAction createMoneyAction() {
        AbstractAction aa = new AbstractAction() {
            private PaymentsDialog dialog;

            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog is built on the first click and kept in the action's own field, so
                // later clicks reuse the same dialog object instead of building a new one.
                if (dialog == null) {
                    dialog = new PaymentsDialog(SwingUtilities.getWindowAncestor(getFinOperDialog()), LeaseBuyFinanceOperController.this) {

                        @Override
                        protected PaymentsPanel[] createPaymentPanels(FinanceOperController controller) {
                            return new PaymentsPanel[]{new LeaseBuyMoneyPanel(controller)};
                        }

                        @Override
                        protected boolean hasDelay() {
                            return false;
                        }

                        @Override
                        protected boolean hasTisa() {
                            return false;
                        }

                        @Override
                        protected boolean hasFeeDkp() {
                            return false;
                        }

                        @Override
                        public boolean hasCourt() {
                            return false;
                        }
                    };
                }
                dialog.work();
                // The operations are reloaded after work() returns, so the table shows any
                // accruals changed in the dialog.
                doRefresh();
            }
        };
        FinanceOperActions.setupAction(this, aa, getFinOperDialog(), null, "/pictures/add.gif", "Начисления", "Начисления", false);
        return aa;
    }

    /**
     * Fills the contract info once and caches it in finObjectInfo. If the outer try fails part
     * way, the object stays cached with only the fields set so far, and later calls return it
     * without trying again.
     */
    @Override
    public FinObjectInfo getFinObjectInfo() {
        if (finObjectInfo == null) {
            finObjectInfo = new LeaseBuyFinObjectInfo();
            try {
                // The buyer is taken from User_Name, or from BuyerName when User_Name gives no
                // value; if neither gives a value, setBuyer is not called.
                String s = StringUtil.getNotEmptyString((String) dataSet.getField("User_Name"));
                if (s == null) {
                    s = StringUtil.getNotEmptyString((String) dataSet.getField("BuyerName"));
                }
                if (s != null) {
                    finObjectInfo.setBuyer(s);
                }
                
                // With a single territory, the cadastral number and the address are joined with ",
                // ". For example, "A" and "B" give "A, B", an address alone gives "B", and when
                // both are missing the territory is left unset.
                if (dataSet.hasField("TerrCadNum")) {
                    s = StringUtil.getNotEmptyString((String) dataSet.getField("TerrCadNum"));
                    String s2 = StringUtil.getNotEmptyString((String) dataSet.getField("TerrAddress"));
                    if (s == null) {
                        s = s2;
                    } else if (s2 != null) {
                        s += ", " + s2;
                    }
                    if (s != null) {
                        finObjectInfo.setTerr(s);
                    }
                } else {
                    // multiple territory
                    DataAccessInterface dai = null;
                    StringBuilder sb = new StringBuilder();
                    try {
                        dai = ctx.getDataAccess();
                        Map<String, String> map = LeaseBuyUtil.getAddressesForContract(dai, getPkValue());
                        String delim = "";
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            sb.append(delim);
                            sb.append(entry.getKey());
                            if (entry.getValue().length() > 0) {
                                sb.append(", пом. ").append(entry.getValue());
                            }
                            delim = "; ";
                        }
                    } catch (Throwable e) {
                        showError(e, "Ошибка получения адресов помещений");
                    } finally {
                        if (dai != null) {
                            ctx.closeDataAccess(dai);
                        }
                    }
                    // The territory is set only when at least one address was appended.
                    if (sb.length() > 0) {
                        finObjectInfo.setTerr(sb.toString());
                    }
                }
                
                // SquareDoc is read only when the record has that field, and is set only when it
                // is non-null.
                if (dataSet.hasField("SquareDoc")) {
                    Double sq = (Double) dataSet.getField("SquareDoc");
                    if (sq != null) {
                        finObjectInfo.setSquare(sq);
                    }
                }
                
                s = StringUtil.getNotEmptyString((String) dataSet.getField("DocNumber"));
                if (s != null) {
                    finObjectInfo.setDocNumber(s);
                }
                // The period text is built only when DocDate is present: "с <date>", plus " по
                // <date>" when EndDate is also set. Without DocDate, both the document date and
                // the period stay unset, even if EndDate exists.
                LocalDate d = (LocalDate) dataSet.getField("DocDate");
                if (d != null) {
                    finObjectInfo.setDocDate(d);
                    s = "с " + DateTimeUtil.formatDateRussian(d);
                    d = (LocalDate) dataSet.getField("EndDate");
                    if (d != null) {
                        s += " по " + DateTimeUtil.formatDateRussian(d);
                    }
                    finObjectInfo.setDocPeriod(s);
                }
                // The contract type is set only when the field is non-null, so otherwise it keeps
                // the int default 0. IsOld counts as true only when it equals Boolean.TRUE, so a
                // null or missing value gives false.
                Integer contractType = (Integer) dataSet.getField("SaleContractType_ID");
                if (contractType != null) {
                    ((LeaseBuyFinObjectInfo) finObjectInfo).setContractType(contractType);
                }
                ((LeaseBuyFinObjectInfo) finObjectInfo).setOld(Boolean.TRUE.equals(dataSet.getField("IsOld")));
                // The finance comment is copied as it is, with no empty-to-null check, unlike the
                // string fields above.
                finObjectInfo.setFinanceComment((String) dataSet.getField("FinanceComment"));
                
                // The budget code id is turned into the displayed KBK string with a lookUpByPK
                // call on UnionClss that uses its own data access. A failure there shows a
                // separate message and leaves the KBK unset.
                Object kbkId = dataSet.getField("BudgetCode_ID");
                if (kbkId != null) {
                    DataAccessInterface dai = null;
                    try {
                        dai = ctx.getDataAccess();
                        String kbk = (String) dai.lookUpByPK("UnionClss", "BudgetCode_ID", GenerateNodes.genFieldEqualConst("BudgetCode_ID", kbkId));
                        finObjectInfo.setKbk(kbk);
                    } catch (Throwable e) {
                        showError(e, "Ошибка получения КБК");
                    } finally {
                        if (dai != null) {
                            ctx.closeDataAccess(dai);
                        }
                    }
                }
            } catch (Throwable e) {
                // Failures in the casts or field reads above end up here; the info object is still
                // returned and stays cached.
                showError(e, "Не удалось получить информацию о договоре");
            }
        }

        return finObjectInfo;
    }

    @Override
    @NotNull
    protected FinanceOperTableModel createFinanceOperTableModel(List<FinanceOper> tableData) {
        // Plugs in the lease-buy table model, with its own columns and cell formatting defined
        // below.
        return new LeaseBuyTableModel(tableData);
    }

    @Override
    public FinObjectInfoPanel getInfoPanel() {
        // The panel is created once and reused on every later call.
        if (infoPanel == null) {
            infoPanel = new LeaseBuyFinObjectInfoPanel();
        }
        return infoPanel;
     }
    
    @Override
    @NotNull
    public LocalDate getClosePeriodDate() {
        // Loads the close-period date once from LeaseBuyUtil with a short-lived data access. On a
        // ProcedureException or DDAException, it shows an error and caches today's date instead,
        // so the query is not retried and the method never returns null in that case. Other
        // exceptions propagate and leave the field null, so the next call tries again.
        if (closePeriodDate == null) {
            try {
                DataAccessInterface dai = ctx.getDataAccess();
                try {
                    closePeriodDate = LeaseBuyUtil.getClosePeriodDate(dai);
                } finally {
                    ctx.closeDataAccess(dai);
                }
            } catch (ProcedureException | DDAException e) {
                showError(e, "Не удалось получить дату закрытия периода");
                closePeriodDate = LocalDate.now();
            }
        }
        return closePeriodDate;
    }

    @Override
    public AddPaymentDialog createAddPaymentDialog(Window owner) {
        // The add-payment and Zakluch dialogs are the lease-buy subclasses, and each gets this
        // controller so it can call back into it.
        return new AddLeaseBuyPaymentDialog(owner, this);
    }
    
    @Override
    public AddPaymentDialog createZakluchDialog(Window owner) {
        return new AddLeaseBuyZakluchDialog(owner, this);
    }

    @Override
    public List<AbstractAction> getReportActions() {
        // The reports menu lists four actions in a fixed order: ODT reconciliation act, penalty
        // calculation, ODS reconciliation act and installment schedule.
        List<AbstractAction> actions = new ArrayList<>();
        actions.add(getPrint1Action());
        actions.add(getPrint2Action()); // Расчет пени
        actions.add(getPrint3Action());
        actions.add(getPrint4Action());
        return actions;
    }

    /**
     * Reconciliation act report. It passes the current date range, display flags, the contract key
     * and the buyer, document and territory details as template variables, then starts the
     * GcReportOdt procedure on the server side of the session.
     */
    private AbstractAction getPrint1Action() {
        AbstractAction printAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // The data context copies the model, bank, fact descriptor ids and filter of
                    // the current dialog context, so the report runs against the same data scope.
                    DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(), ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                    ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
                    Map<String, Object> variables = new HashMap<>();
                    variables.put("fromDate", getFromDate());
                    variables.put("toDate", getToDate());
                    variables.put("removeItogi", isRemoveItogi());
                    variables.put("showProject", false);
                    variables.put("groupRecalc", isGroupRecalc());
                    variables.put("pk", getPkValue());
                    variables.put("Buyer", getFinObjectInfo().getBuyer());
                    variables.put("DocNumber", getFinObjectInfo().getDocNumber());
                    variables.put("DocDate", getFinObjectInfo().getDocDate());
                    variables.put("TerrInfo", getFinObjectInfo().getTerr());
                    // The params array holds a first element (null here, "fact" in the installment
                    // schedule report), the template name and the variables map, in that order.
                    Object[] params = new Object[]{
                        null,
                        "Финансовые отчеты. Акт сверки ДКП2.odt",
                        variables
                    };
                    // The procedure is first initialized to get a process id, and only then
                    // started with that id and the same data context.
                    ProcessId processId = psi.initializeProcedure("GcReportOdt", null, params, dataContext);
                    AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                } catch (Exception ex) {
                    showError(ex, "Ошибка печати отчета");
                }
            }
        };
        FinanceOperActions.setupAction(this, printAction, getFinOperDialog(), null, "/pictures/document-word-text.png", "Акт сверки", "Акт сверки", false);
        return printAction;
    }

    /**
     * Penalty debt calculation report. It is the same as the reconciliation act except for the
     * template, and it passes no TerrInfo variable.
     */
    private AbstractAction getPrint2Action() {
        AbstractAction printAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(), ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                    ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
                    Map<String, Object> variables = new HashMap<>();
                    variables.put("fromDate", getFromDate());
                    variables.put("toDate", getToDate());
                    variables.put("removeItogi", isRemoveItogi());
                    variables.put("showProject", false);
                    variables.put("groupRecalc", isGroupRecalc());
                    variables.put("pk", getPkValue());
                    variables.put("Buyer", getFinObjectInfo().getBuyer());
                    variables.put("DocNumber", getFinObjectInfo().getDocNumber());
                    variables.put("DocDate", getFinObjectInfo().getDocDate());
                    Object[] params = new Object[]{
                        null,
                        "Финансовые отчеты. Расчет задолженности пени по ДКП.odt",
                        variables
                    };
                    ProcessId processId = psi.initializeProcedure("GcReportOdt", null, params, dataContext);
                    AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                } catch (Exception ex) {
                    showError(ex, "Ошибка печати отчета");
                }
            }
        };
        FinanceOperActions.setupAction(this, printAction, getFinOperDialog(), null, "/pictures/document-word-text.png", "Расчет задолженности пени по ДКП", "Расчет задолженности пени по ДКП", false);
        return printAction;
    }

    /**
     * Spreadsheet version of the reconciliation act. It uses the GcReportOds procedure and an ODS
     * template, and passes the same variables as the ODT version, including TerrInfo.
     */
    private AbstractAction getPrint3Action() {
        AbstractAction printAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(), ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                    ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
                    Map<String, Object> variables = new HashMap<>();
                    variables.put("fromDate", getFromDate());
                    variables.put("toDate", getToDate());
                    variables.put("removeItogi", isRemoveItogi());
                    variables.put("showProject", false);
                    variables.put("groupRecalc", isGroupRecalc());
                    variables.put("pk", getPkValue());
                    variables.put("Buyer", getFinObjectInfo().getBuyer());
                    variables.put("DocNumber", getFinObjectInfo().getDocNumber());
                    variables.put("DocDate", getFinObjectInfo().getDocDate());
                    variables.put("TerrInfo", getFinObjectInfo().getTerr());
                    Object[] params = new Object[]{
                        null,
                        "Финансовые отчеты. Акт сверки ДКП2 Excel.ods",
                        variables
                    };
                    ProcessId processId = psi.initializeProcedure("GcReportOds", null, params, dataContext);
                    AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                } catch (Exception ex) {
                    showError(ex, "Ошибка печати отчета");
                }
            }
        };
        FinanceOperActions.setupAction(this, printAction, getFinOperDialog(), null, "/pictures/document-excel-table.png", "Акт сверки Excel", "Акт сверки Excel", false);
        return printAction;
    }

    /**
     * Installment schedule report. It differs from the others in its first param, "fact", and its
     * contract template; it passes no TerrInfo variable.
     */
    private AbstractAction getPrint4Action() {
        AbstractAction printAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(), ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                    ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
                    Map<String, Object> variables = new HashMap<>();
                    variables.put("fromDate", getFromDate());
                    variables.put("toDate", getToDate());
                    variables.put("removeItogi", isRemoveItogi());
                    variables.put("showProject", false);
                    variables.put("groupRecalc", isGroupRecalc());
                    variables.put("pk", getPkValue());
                    variables.put("Buyer", getFinObjectInfo().getBuyer());
                    variables.put("DocNumber", getFinObjectInfo().getDocNumber());
                    variables.put("DocDate", getFinObjectInfo().getDocDate());
                    Object[] params = new Object[]{
                        "fact",
                        "[Шаблоны для договоров] График рассрочки.odt",
                        variables
                    };
                    ProcessId processId = psi.initializeProcedure("GcReportOdt", null, params, dataContext);
                    AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                } catch (Exception ex) {
                    showError(ex, "Ошибка печати отчета");
                }
            }
        };
        FinanceOperActions.setupAction(this, printAction, getFinOperDialog(), null, "/pictures/document-word-text.png", "График рассрочки", "График рассрочки платежей", false);
        return printAction;
    }

    /** Получить процент пени (на дату договора) */
    private Double aFeePercent;
    /**
     * Returns the penalty percent for the contract type on the contract date and caches it in
     * aFeePercent. When the type or the date is missing, it prints a notice to standard output and
     * caches 0, so a later fix to the record is not seen by this controller.
     */
    private double getFeePercent(@Nullable DataAccessInterface dai) throws DDAException, ProcedureException {
        if (aFeePercent == null) {
            Integer contractType = (Integer) dataSet.getField("SaleContractType_ID");
            if (contractType == null) {
                System.out.println("Не указан тип договора");
                aFeePercent = 0d;
            } else {
                LocalDate docdate = (LocalDate) dataSet.getField("DocDate");
                if (docdate == null) {
                    System.out.println("Не указана дата договора");
                    aFeePercent = 0d;
                } else {
                    DataAccessInterface adai;
                    // Ownership rule: a data access passed in by the caller is used and left open,
                    // while one obtained here is closed right after the lookup.
                    if (dai != null) {
                        adai = dai;
                    } else {
                        adai = ctx.getDataAccess();
                    }
                    aFeePercent = LeaseBuyUtil.getFeePercent(adai, contractType, docdate);
                    if (dai == null) {
                        ctx.closeDataAccess(adai);
                    }
                }
            }
        }
        return aFeePercent;
    }

    /**
     * Saves one operation through LeaseBuyUtil.createPayment inside a transaction. The contract
     * key is read from the record under the primary-key attribute alias. Only after commit is
     * resetData called, so the cached operations are reloaded; the data access is closed in either
     * case.
     */
    @Override
    public void createPayment(FinanceOper anOper) {
        try {
            Object leaseBuyId = dataSet.getField(pkFactDscrAttr.getAlias());
            DataAccessInterface dai = ctx.getDataAccess();
            dai.beginTransaction();
            try {
                LeaseBuyUtil.createPayment(anOper, dai, leaseBuyId);
                dai.commit();
                resetData();
            } finally {
                ctx.closeDataAccess(dai);
            }
        } catch (Exception e) {
            showError(e, "Не удалость создать платеж");
        }
    }

    /**
     * Creates the payment document through FinanceUtil, then writes its id together with the notes
     * and the contract key to detail_payments. It inserts a new row when the operation has no id
     * yet and updates the row with that DetailPayments_ID otherwise. These statements run without
     * an explicit transaction.
     */
    @Override
    public void changePaymentComment(FinanceOper oper) {
        try {
            DataAccessInterface dai = ctx.getDataAccess();
            try {
                Object paymentId = FinanceUtil.createPaymentDoc(dai, oper);

                String[] fields = new String[]{"Notes", "LeaseBuy_ID", "Payment_ID"};
                Object[] values = new Object[]{oper.getNotes(), dataSet.getField(pkFactDscrAttr.getAlias()), paymentId};
                if (oper.getId() == null) {
                    dai.setQuery(new SQLSimpleInsert("detail_payments", fields, values, "DetailPayments_ID"));
                } else {
                    dai.setQuery(new SQLSimpleUpdate("detail_payments", fields, values, "DetailPayments_ID", oper.getId()));
                }
                dai.execute();
                resetData();
            } finally {
                ctx.closeDataAccess(dai);
            }
        } catch (Exception e) {
            showError(e, "Не удалость изменить платеж");
        }
    }

    /**
     * Changes only the DateOperUFK column of one detail_payments row, found by its id, then
     * reloads the data.
     */
    @Override
    public void changeUfkDate(int operId, LocalDate ufkDate) {
        try {
            DataAccessInterface dai = ctx.getDataAccess();
            try {
                dai.setQuery(new SQLSimpleUpdate("detail_payments", new String[]{"DateOperUFK"}, new Object[]{ufkDate}, "DetailPayments_ID", operId));
                dai.execute();
                resetData();
            } finally {
                ctx.closeDataAccess(dai);
            }
        } catch (Exception e) {
            showError(e, "Не удалось изменить дату реестра УФК");
        }
    }

    /**
     * Accrual operations (OP_TYPE_LEASE_BUY_AMOUNT) are refused with a message. Any other
     * operation is marked deleted and written through createPayment, so deletion uses the same
     * transaction and reload path as saving.
     */
    @Override
    public void deletePayment(FinanceOper anOper) {
        if (anOper.getType() == FinanceOperType.OP_TYPE_LEASE_BUY_AMOUNT) {
            JOptionPane.showMessageDialog(getFinOperDialog(), "Нельзя удалять операции начисления.", "Удаление платежа", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        anOper.setDeleted(true);
        createPayment(anOper);
    }

    /**
     * Loads the contract's operations grouped by date in a date-ordered map, then converts them
     * into the flat FinanceOper list. It returns null after showing an error only when no data
     * access can be obtained; errors in loading or converting propagate to the caller.
     */
    @Override
    protected List<FinanceOper> getFinOpersImpl() throws Exception {
        DataAccessInterface dai;
        try {
            dai = ctx.getDataAccess();
        } catch (ProcedureException e) {
            showError(e, "Не удалось получить список финансовых операций по договору: " + getPkValue());
            return null;
        }
        try {
            NavigableMap<LocalDate, List<LeaseBuyUtil.LeaseBuyOper>> opers = LeaseBuyUtil.getOpers(dai, getPkValue());
                return LeaseBuyUtil.convertOpers(opers, dai, getPkValue());
        } finally {
            ctx.closeDataAccess(dai);
        }
    }

    /**
     * Builds the table rows from getFinOpers() limited to fromDate and toDate, for the given key
     * pk. As in getFinOpersImpl, it returns null only when no data access can be obtained.
     */
    @Override
    public List<FinanceOper> getFinOpersForTable(Object pk, LocalDate fromDate, LocalDate toDate, boolean removeItogi, boolean showProject, boolean groupRecalc) throws Exception {
            DataAccessInterface dai;
            try {
                dai = ctx.getDataAccess();
            } catch (ProcedureException e) {
                showError(e, "Не удалось получить список финансовых операций по договору: " + pk);
                return null;
            }
            try {
                return LeaseBuyUtil.getFinOpersForTable(getFinOpers(), fromDate, toDate, dai, pk);
            } finally {
                ctx.closeDataAccess(dai);
            }
    }

    /**
     * Computes the balance on the given date from all operations and the cached penalty percent.
     * If that fails or returns null, a placeholder row of type OP_TYPE_SALDO_ON_DATE is returned
     * instead, with the type name "НА ДАТУ", the requested date (which may be null) and all other
     * values left at their defaults.
     */
    @Override
    public FinanceOper getSaldoOper(@Nullable LocalDate date) {
        FinanceOper saldoOper = null;
        try {
            saldoOper = LeaseBuyUtil.getSaldoOper(date, getFinOpers(), getFeePercent(null));
        } catch (Throwable e) {
            showError(e, "Не удалось определить сальдо на дату");
        }
        if (saldoOper == null) {
            saldoOper = new FinanceOper();
            saldoOper.setType(FinanceOperType.OP_TYPE_SALDO_ON_DATE);
            saldoOper.setTypeName("НА ДАТУ");
            saldoOper.setDate(date);
        }
        return saldoOper;
    }

    /**
     * The new toolbar starts with the controller's current date range, so its fields match the
     * data shown.
     */
    @Override
    public FinanceOperToolbar createToolBar() {
        LeaseBuyFinanceOperToolbar toolbar = new LeaseBuyFinanceOperToolbar(this);
        toolbar.setFromDate(getFromDate());
        toolbar.setToDate(getToDate());
        return toolbar;
    }

    @Override
    public boolean canRetNotes() {
        return false;
    }

    /**
     * Table model with 15 columns. The balance-on-date row, and rows of the kind each column is
     * for, show their amounts; other rows leave those cells blank rather than showing zero.
     */
    private static class LeaseBuyTableModel extends FinanceOperTableModel {
        LeaseBuyTableModel(@NotNull List<FinanceOper> data) {
            super(data);
        }
        
        @Override
        protected String[] initColumnNames() {
            return new String[]{
                    "Тип", "Дата", "Дата фактическая", "Начислено по графику рассрочки", "Ежемесячный платеж", "Сумма процента", "Начислено пени",
                    "Оплата по графику рассрочки", "Оплата пени", "Заключение основного", "Заключение пени", "Сальдо текущей задолженности по графику рассрочки",
                    "Сальдо пени", "Сальдо остатка задолженности по графику рассрочки", "УИН"
            };
        }

        /**
         * For column index column, returns the formatted text of that cell; an index outside 0 to
         * 14 gives an empty string.
         */
        @Override
        protected String getOperValue(FinanceOper oper, int column) {
            // -200: строка сальдо на дату
            boolean ondate = oper.getType() == FinanceOperType.OP_TYPE_SALDO_ON_DATE;
            switch (column) {
                case 0:
                    return oper.getTypeName();
                case 1:
                    return DateTimeUtil.formatDateRussian(oper.getDate());
                case 2:
                    return DateTimeUtil.formatDateRussian(oper.getFactDate());
                // Column 3 is the scheduled total, debt plus percent. For example, a debt amount
                // of 1000 and a percent amount of 50 show as the formatted sum 1050.
                case 3:
                    return (oper.isMoneyAmount() || ondate) ? FinanceUtil.formatMoneyPrint2(oper.getDebtAmount() + oper.getPercentAmount()) : "";
                case 4:
                    return (oper.isMoneyAmount() || ondate) ? FinanceUtil.formatMoneyPrint2(oper.getDebtAmount()) : "";
                case 5:
                    return (oper.isMoneyAmount() || ondate) ? FinanceUtil.formatMoneyPrint2(oper.getPercentAmount()) : "";
                // The accrued penalty is blank when it is exactly zero, except on the
                // balance-on-date row, which shows zero too.
                case 6:
                    return oper.getFeeAmount() == 0 && !ondate ? "" : FinanceUtil.formatMoneyPrint2(oper.getFeeAmount());
                // The payment columns skip Zakluch operations, whose amounts appear in columns 9
                // and 10 instead, so each amount is shown once.
                case 7:
                    return (oper.isMoneyPaid() && !oper.isZakluch()) || ondate ? FinanceUtil.formatMoneyPrint2(oper.getMoneyPaid()) : "";
                case 8:
                    return (oper.isFeePaid() && !oper.isZakluch()) || ondate ? FinanceUtil.formatMoneyPrint2(oper.getFeePaid()) : "";
                case 9:
                    return (oper.isZakluch() || ondate) ? FinanceUtil.formatMoneyPrint2(oper.getMoneyZak()) : "";
                case 10:
                    return (oper.isZakluch() || ondate) ? FinanceUtil.formatMoneyPrint2(oper.getFeeZak()) : "";
                // Both balance columns are filled on every row, whatever the operation type.
                case 11:
                    return FinanceUtil.formatMoneyPrint2(oper.getMoneySaldo());
                case 12:
                    return FinanceUtil.formatMoneyPrint2(oper.getFeeSaldo());
                // For accrual and balance-on-date rows, this column shows the remaining amount.
                // For a set-remain operation it shows the negated money value (money -300 shows as
                // 300). For OP_TYPE_SALDO_REMAIN it shows the absolute money value. Other rows are
                // blank.
                case 13:
                    return (oper.isMoneyAmount() || ondate) ? FinanceUtil.formatMoneyPrint2(oper.getRemain()) :
                            (oper.isSetRemain() ? FinanceUtil.formatMoneyPrint2(-oper.getMoney()) :
                                    (oper.getType() == FinanceOperType.OP_TYPE_SALDO_REMAIN ? FinanceUtil.formatMoneyPrint2(Math.abs(oper.getMoney())) : ""));
                // The last column shows the GIS GMP UIN as it is returned, without formatting.
                case 14:
                    return oper.getGisGmpUin();
            }
            return "";
        }
    }

    /**
     * Lays out the contract details as label and field pairs in two columns, in a fixed order:
     * buyer, optional object, area, main KBK, penalty KBK and period.
     */
    private class LeaseBuyFinObjectInfoPanel extends FinObjectInfoPanel {
        public LeaseBuyFinObjectInfoPanel() {
            super(LeaseBuyFinanceOperController.this);
        }

        @Override
        protected void initInfoFields(JPanel objectInfoPanel, FinObjectInfo finObjectInfo) {
            objectInfoPanel.add(new JLabel("Покупатель:"), TwoColumnConstraint.LEFT);
            objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getBuyer())), TwoColumnConstraint.RIGHT);

            // The object row appears only when the territory text is not empty.
            if (!finObjectInfo.getTerr().isEmpty()) {
                objectInfoPanel.add(new JLabel("Объект договора:"), TwoColumnConstraint.LEFT);
                objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getTerr())), TwoColumnConstraint.RIGHT);
            }
            
            objectInfoPanel.add(new JLabel("Площадь:"), TwoColumnConstraint.LEFT);
            // The area is shown with String.valueOf, so it appears in Java's default number
            // format.
            objectInfoPanel.add(decorateCommonField(new JTextField(String.valueOf(finObjectInfo.getSquare()))), TwoColumnConstraint.RIGHT);
            
            objectInfoPanel.add(new JLabel("КБК основной:"), TwoColumnConstraint.LEFT);
            // Only the main KBK field is colored, using getKbkColor(); the penalty KBK field gets
            // the common style.
            objectInfoPanel.add(decorateColorField(new JTextField(finObjectInfo.getKbk()), finObjectInfo.getKbkColor()), TwoColumnConstraint.RIGHT);
            
            objectInfoPanel.add(new JLabel("КБК пени:"), TwoColumnConstraint.LEFT);
            objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getKbkFee())), TwoColumnConstraint.RIGHT);

            // For this contract kind, the title is "Дата договора:" and the text is the period
            // string built in getFinObjectInfo.
            objectInfoPanel.add(new JLabel(finObjectInfo.getDocPeriodTitle()), TwoColumnConstraint.LEFT);
            objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getDocPeriodText())), TwoColumnConstraint.RIGHT);
        }

        /**
         * Sets the label and the button caption from the old flag: an old contract offers "Сделать
         * новым", a new one offers "Сделать старым".
         */
        private void setOldText(JLabel label, JButton btn, boolean old) {
            if (old) {
                label.setText("Договор старый");
                btn.setText("Сделать новым");
            } else {
                label.setText("Договор новый");
                btn.setText("Сделать старым");
            }
        }
    }

    /**
     * Contract info with two extra fields, the contract type id and the old-contract flag, both
     * filled by getFinObjectInfo; the period title is fixed and the period text is the stored
     * docPeriod string.
     */
    public static class LeaseBuyFinObjectInfo extends FinObjectInfo {
        private int contractType;
        private boolean isOld;

        @Override
        public String getDocPeriodTitle() {
            return "Дата договора:";
        }
        
        @Override
        public String getDocPeriodText() {
            return getDocPeriod();
        }
        
        public int getContractType() {
            return contractType;
        }

        public void setContractType(int contractType) {
            this.contractType = contractType;
        }

        public boolean isOld() {
            return isOld;
        }

        public void setOld(boolean old) {
            isOld = old;
        }
    }
}
