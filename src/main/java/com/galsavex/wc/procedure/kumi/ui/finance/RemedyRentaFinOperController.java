/*
 * Finance-operations controller for a lease contract record: it loads contract header facts once
 * per instance and offers a set of report actions, along with its own table model, info panel and
 * payment dialog. The contract facts come from one stored procedure, keyed by the primary key
 * value of the current data set row, and are cached in finObjectInfo so later calls skip the
 * query. Each report action is built lazily on first request and reused after that. When an action
 * fires, it reads the period and display options from the inherited controller state, packs them
 * into a variables map and starts a server-side procedure that fills an .odt or .ods template.
 * Payments go through a type remap before the inherited creation logic runs.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.userprocedure.ProcedureSourceInterface;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.procedure.context.common.DataContext;
import com.galsavex.wc.procedure.context.common.DataContextSemantic;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.AddPaymentDialog;
import com.galsavex.wc.procedure.kumi.ui.finance.payments.AddRentaRemedyDialog;
import com.galsavex.wc.semantic.actions.AbstractReportAction;
import com.galsavex.wc.util.DataSetUtil;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceOperType;
import com.galsavex.wc.util.format.DateTimeUtil;
import com.galsavex.wc.util.id.ProcessId;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

/**
 * Specialises the inherited finance controller by overriding its hooks for object info, the report
 * list, the info panel, the table model, the payment dialog and payment creation; everything else
 * comes from the parent.
 */
public class RemedyRentaFinOperController extends FinanceOperController {

    /**
     * Информация по арендной плате
     */
    private AbstractAction printAction;

    /**
     * Акт сверки расчета арендной платы
     */
    private AbstractAction print2Action;

    /**
     * Акт сверки расчета пени
     */
    private AbstractAction print3Action;

    /**
     * Акт сверки аренды и пени
     */
    private AbstractAction print4Action;

    /**
     * Расчет задолженности
     */
    private AbstractAction print5Action;

    /**
     * Расчет задолженности
     */
    private AbstractAction print6Action;

    /**
     * Неосновательное обогащение
     */
    private AbstractAction print7Action;

    /**
     * Выгрузка списка операций
     */
    private AbstractAction print8Action;

    /**
     * Акт сверки (неосновательное обогащение)
     */
    private AbstractAction print9Action;

    /**
     * Акт по неустойке.odt
     */
    private AbstractAction print10Action;

    /**
     * Hands the dialog context and the record's data set to the parent; getFinObjectInfo later
     * reads the primary key value from that data set's current row, so the row in place at that
     * moment decides which contract is loaded.
     */
    public RemedyRentaFinOperController(ClientDialogContext ctx, DataSet dataSet) {
        super(ctx, dataSet);
    }

    @Override
    public FinObjectInfo getFinObjectInfo() {
        // The query runs only while the cache is null. The object is assigned before the query
        // starts, so a failed query leaves a partly filled object cached, and later calls return
        // it without trying again.
        if (finObjectInfo == null) {
            finObjectInfo = new TerrRentaFinObjectInfo();
            // Declared outside the try so the finally block can release it whether execute or any
            // row read throws.
            DataAccessInterface dai = null;
            try {
                dai = ctx.getDataAccess();
                // The stored procedure is chosen by name with the Procedure logical type; its
                // parameters are set next and must be in place before execute.
                dai.setQuery("Финансы. Общие сведения о договоре аренды имущества", SqlLogicalType.Procedure);
                // The only parameter is the current row's primary key value, fetched by the alias
                // of the primary key attribute.
                Object terrSellPk = dataSet.getField(pkFactDscrAttr.getAlias());
                dai.setQueryParams(DataSetUtil.createSqlParams(new Object[]{terrSellPk}));
                dai.execute();
                // The fetched result is cast to InMemoryDataSet so getRowCount and row-by-row
                // iteration can be used; any other runtime type ends in a ClassCastException,
                // which the catch below reports.
                InMemoryDataSet ds = (InMemoryDataSet) dai.next(-1);
                // With zero rows nothing is set, and the cached object keeps whatever values it
                // was created with.
                if (ds.getRowCount() > 0) {
                    // The separator starts empty so the first buyer name gets no leading comma; it
                    // becomes ", " only after a name has been appended.
                    String delim = "";
                    // Every row is visited. Buyer names build up across rows, while each other
                    // field is overwritten, so for those fields the last row with a non-null value
                    // wins.
                    while (ds.next()) {
                        Object val = ds.getField("UserName");
                        if (val != null) {
                            // With two rows whose UserName values are A and B, the first pass
                            // appends "A" and the second appends ", B" to whatever the buyer
                            // already held.
                            finObjectInfo.setBuyer(finObjectInfo.getBuyer() + delim + val);
                            delim = ", ";
                        }
                        val = ds.getField("RemedyDesc");
                        if (val != null) {
                            String s = (String) val;
                            // Only the first line of a multi-line description is kept, with " и
                            // др." added: "Lot 1\nLot 2" becomes "Lot 1 и др.". A description that
                            // starts with a newline gives idx 0, which fails the idx > 0 test, so
                            // the full text is used as is.
                            int idx = s.indexOf('\n');
                            if (idx > 0) {
                                s = s.substring(0, idx) + " и др.";
                            }
                            finObjectInfo.setTerr(s);
                        }
                        val = ds.getField("RentaSquare");
                        if (val != null) {
                            // Columns are cast straight to the expected Java type, so a column
                            // returned as another type throws ClassCastException and is reported
                            // by the catch below.
                            finObjectInfo.setSquare((Double) val);
                        }
                        val = ds.getField("DocDepartDate");
                        if (val != null) {
                            finObjectInfo.setDocDate((LocalDate) val);
                        }
                        // The period text is rebuilt and stored on every row, even when both dates
                        // are null; in that case it holds only the two prepositions and their
                        // spaces, "с  по ".
                        StringBuilder sb = new StringBuilder();
                        sb.append("с ");
                        val = ds.getField("DateStart");
                        if (val != null) {
                            sb.append(DateTimeUtil.formatDateRussian((LocalDate) val));
                        }
                        sb.append(" по ");
                        val = ds.getField("DateEnd");
                        if (val != null) {
                            sb.append(DateTimeUtil.formatDateRussian((LocalDate) val));
                        }
                        finObjectInfo.setDocPeriod(sb.toString());
                        val = ds.getField("KBK");
                        if (val != null) {
                            finObjectInfo.setKbk((String) val);
                        }
                        val = ds.getField("DocNumber");
                        if (val != null) {
                            finObjectInfo.setDocNumber((String) val);
                        }
                        val = ds.getField("LeaseState");
                        if (val != null) {
                            finObjectInfo.setLeaseState((Integer) val);
                        }
                        // These two columns are read as LocalDateTime, unlike the LocalDate
                        // columns above, and are stored as formatted strings, not as date objects.
                        val = ds.getField("DateNotice");
                        if (val != null) {
                            finObjectInfo.setDateNotice(DateTimeUtil.formatDateRussian((LocalDateTime) val));
                        }
                        val = ds.getField("DatePrintAct");
                        if (val != null) {
                            finObjectInfo.setDatePrintAct(DateTimeUtil.formatDateRussian((LocalDateTime) val));
                        }
                        val = ds.getField("MoneyGisGmpUin");
                        if (val != null) {
                            finObjectInfo.setMoneyUin((String) val);
                        }
                        val = ds.getField("FeeGisGmpUin");
                        if (val != null) {
                            finObjectInfo.setFeeUin((String) val);
                        }
                        val = ds.getField("FinanceComment");
                        if (val != null) {
                            finObjectInfo.setFinanceComment((String) val);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, cast errors included, is shown to the user and not rethrown; the
                // method still returns the cached object afterwards.
                showError(e, "Не удалось получить информацию о договоре");
            } finally {
                // The data access object is handed back to the context on every path, success or
                // failure, because it was taken from ctx.getDataAccess.
                if (dai != null) {
                    ctx.closeDataAccess(dai);
                }
            }
        }
        return finObjectInfo;
    }

    @Override
    public List<AbstractAction> getReportActions() {
        // A new list is built on each call, but its entries are the cached action instances from
        // their getters, so setup done by setupAction is shared across calls; the order here is
        // the order callers receive.
        List<AbstractAction> actions = new ArrayList<>();
        actions.add(getPrintAction());
        actions.add(getPrint4Action());
        actions.add(getPrint9Action());
        actions.add(getPrint5Action());
        actions.add(getPrint6Action());
        actions.add(getPrint7Action());
        actions.add(getPrint8Action());
        actions.add(getPrint10Action());
        return actions;
    }

    /**
     * Builds the action on the first call and returns the same instance on later calls; the event
     * handler runs on each click.
     */
    public AbstractAction getPrintAction() {
        if (printAction == null) {
            printAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The data context is rebuilt from ctx on each click, so the report uses
                        // the model, bank, record description and filter current at click time,
                        // not at action creation.
                        DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(),
                                ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                        ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
                        Map<String, Object> variables = new HashMap<>();
                        // Period bounds and the display flags come from inherited getters at click
                        // time, so changes the user makes in the dialog apply to the next print.
                        variables.put("fromDate", getFromDate());
                        variables.put("toDate", getToDate());
                        variables.put("removeItogi", isRemoveItogi());
                        // showProject is sent as a constant false from every action that sets it.
                        variables.put("showProject", false);
                        variables.put("groupRecalc", isGroupRecalc());
                        FinanceOperTableModel finOperTableModel = getFinOperTableModel();
                        StringBuilder sb = new StringBuilder();
                        String delim = "";
                        // Scans the table model rows in model order and collects the dates of
                        // saldo-on-date operations, leaving out any dated today; each kept date is
                        // formatted and joined with ";".
                        for (int i = 0; i < finOperTableModel.getRowCount(); i++) {
                            FinanceOper financeOper = finOperTableModel.getFinanceOper(i);
                            // LocalDate.now() uses the JVM default time zone, so whether a row
                            // counts as dated today follows the client machine's clock.
                            if (financeOper.getType() == FinanceOperType.OP_TYPE_SALDO_ON_DATE && !financeOper.getDate().isEqual(LocalDate.now())) {
                                sb.append(delim).append(DateTimeUtil.formatDateRussian(financeOper.getDate()));
                                delim = ";";
                            }
                        }
                        String onDates = sb.toString();
                        // An empty result is sent as null, not as an empty string. For example,
                        // saldo rows dated on days A and B plus one dated today yield "A;B", with
                        // A and B in their formatted form.
                        variables.put("onDates", onDates.length() == 0 ? null : onDates);
                        // The params array has a fixed layout: first a null, then the template
                        // file name, then the variables map; initializeProcedure receives it
                        // unchanged.
                        Object[] params = new Object[]{null,
                                "Финансовые отчеты. Информация по арендной платеИмущ.odt",
                                variables};
                        // The procedure object is looked up in the metamodel by name and logical
                        // type; its object id, not the name, is what initializeProcedure is given.
                        SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной платеИм",
                                SqlLogicalType.Procedure, ctx.getMmm());
                        // GcReportOdt is the engine name passed with text-document templates; the
                        // spreadsheet actions below pass GcReportOds with .ods templates.
                        ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(), params, dataContext);
                        // The initialized process is started with the same data context that was
                        // used to initialize it.
                        AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                    } catch (Exception e1) {
                        // Errors from any step, including the metamodel lookup and the remote
                        // calls, are shown to the user; the action does not rethrow.
                        showError(e1, "Ошибка печати отчета");
                    }
                }
            };
            // Runs once, at creation: binds the action to this controller and the finance dialog
            // and sets its icon path and its two display texts.
            FinanceOperActions.setupAction(this, printAction, getFinOperDialog(), null, "/pictures/document-word-text.png",
                    "Информация по арендной плате", "Информация по арендной плате", false);
        }
        return printAction;
    }

    public AbstractAction getPrint2Action() {
        if (print2Action == null) {
            print2Action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(),
                                ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                        ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
                        Map<String, Object> variables = new HashMap<>();
                        // Adds a title to the shared variables; the rent info action above sends
                        // none.
                        variables.put("title", "Акт сверки арендной платы за землю");
                        variables.put("fromDate", getFromDate());
                        variables.put("toDate", getToDate());
                        variables.put("removeItogi", isRemoveItogi());
                        variables.put("showProject", false);
                        variables.put("groupRecalc", isGroupRecalc());
                        // Type 1 goes to the same procedure the penalty reconciliation action
                        // calls with type 2, so this value and the template are what tell the two
                        // requests apart.
                        variables.put("type", 1);
                        Object[] params = new Object[]{null,
                                "Финансовые отчеты. Акт сверки расчета арендной платыИмущ.odt",
                                variables};
                        // Same procedure object as the rent info report; only the template file
                        // and the variables differ.
                        SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной платеИм",
                                SqlLogicalType.Procedure, ctx.getMmm());
                        ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(), params, dataContext);
                        AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                    } catch (Exception e1) {
                        showError(e1, "Ошибка печати отчета");
                    }
                }
            };
            FinanceOperActions.setupAction(this, print2Action, getFinOperDialog(), null, "/pictures/document-word-text.png",
                    "Акт сверки расчета арендной платы", "Акт сверки расчета арендной платы", false);
        }
        return print2Action;
    }

    public AbstractAction getPrint3Action() {
        if (print3Action == null) {
            print3Action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(),
                                ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                        ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
                        Map<String, Object> variables = new HashMap<>();
                        variables.put("title", "Акт сверки расчета пени по арендной плате за землю");
                        variables.put("fromDate", getFromDate());
                        variables.put("toDate", getToDate());
                        variables.put("removeItogi", isRemoveItogi());
                        variables.put("showProject", false);
                        variables.put("groupRecalc", isGroupRecalc());
                        // Type 2 here versus 1 in the rent reconciliation action; the title and
                        // template also differ.
                        variables.put("type", 2);
                        Object[] params = new Object[]{null,
                                "Финансовые отчеты. Акт сверки расчета пени по арендной платеИмущ.odt",
                                variables};
                        SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной платеИм",
                                SqlLogicalType.Procedure, ctx.getMmm());
                        ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(), params, dataContext);
                        AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                    } catch (Exception e1) {
                        showError(e1, "Ошибка печати отчета");
                    }
                }
            };
            FinanceOperActions.setupAction(this, print3Action, getFinOperDialog(), null, "/pictures/document-word-text.png",
                    "Акт сверки расчета пени по арендной плате", "Акт сверки расчета пени по арендной плате", false);
        }
        return print3Action;
    }

    public AbstractAction getPrint4Action() {
        if (print4Action == null) {
            print4Action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(),
                                ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                        ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
                        Map<String, Object> variables = new HashMap<>();
                        // The title matches the rent reconciliation action, but no type value is
                        // sent and a different template is used.
                        variables.put("title", "Акт сверки арендной платы за землю");
                        variables.put("fromDate", getFromDate());
                        variables.put("toDate", getToDate());
                        variables.put("removeItogi", isRemoveItogi());
                        variables.put("showProject", false);
                        variables.put("groupRecalc", isGroupRecalc());
                        // Runs after the variables are gathered and before the report starts, so
                        // its effect comes before the procedure run; if it throws, the report is
                        // skipped and the error is shown.
                        createDelFeeOper();
                        Object[] params = new Object[]{null,
                                "Финансовые отчеты. Акт сверки ар платы и пениИмущ.odt",
                                variables};
                        SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной платеИм",
                                SqlLogicalType.Procedure, ctx.getMmm());
                        ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(), params, dataContext);
                        AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                    } catch (Exception e1) {
                        showError(e1, "Ошибка печати отчета");
                    }
                }
            };
            FinanceOperActions.setupAction(this, print4Action, getFinOperDialog(), null, "/pictures/document-word-text.png",
                    "Акт сверки расчета арендной платы и пени", "Акт сверки расчета арендной платы и пени", false);
        }
        return print4Action;
    }

    public AbstractAction getPrint5Action() {
        if (print5Action == null) {
            print5Action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(),
                                ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                        ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
                        Map<String, Object> variables = new HashMap<>();
                        variables.put("fromDate", getFromDate());
                        variables.put("toDate", getToDate());
                        variables.put("removeItogi", isRemoveItogi());
                        variables.put("showProject", false);
                        variables.put("groupRecalc", isGroupRecalc());
                        // Same variables as the rent info report but without onDates; the output
                        // is a text document.
                        Object[] params = new Object[]{null,
                                "Финансовые отчеты. Расчет задолженности(юрист)Имущ.odt",
                                variables};
                        SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной платеИм",
                                SqlLogicalType.Procedure, ctx.getMmm());
                        ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(), params, dataContext);
                        AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                    } catch (Exception e1) {
                        showError(e1, "Ошибка печати отчета");
                    }
                }
            };
            FinanceOperActions.setupAction(this, print5Action, getFinOperDialog(), null, "/pictures/document-word-text.png",
                    "Расчет задолженности (Юрист)", "Расчет задолженности (Юрист)", false);
        }
        return print5Action;
    }

    public AbstractAction getPrint6Action() {
        if (print6Action == null) {
            print6Action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(),
                                ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                        ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
                        Map<String, Object> variables = new HashMap<>();
                        variables.put("fromDate", getFromDate());
                        variables.put("toDate", getToDate());
                        variables.put("removeItogi", isRemoveItogi());
                        variables.put("showProject", false);
                        variables.put("groupRecalc", isGroupRecalc());
                        // Same variables as the previous action, but the template is the .ods
                        // variant.
                        Object[] params = new Object[]{null,
                                "Финансовые отчеты. Расчет задолженности(юрист)Имущ.ods",
                                variables};
                        SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной платеИм",
                                SqlLogicalType.Procedure, ctx.getMmm());
                        // GcReportOds replaces GcReportOdt here to match the spreadsheet template;
                        // the icon below changes to match.
                        ProcessId processId = psi.initializeProcedure("GcReportOds", sqlValue.getObjectId(), params, dataContext);
                        AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                    } catch (Exception e1) {
                        showError(e1, "Ошибка печати отчета");
                    }
                }
            };
            FinanceOperActions.setupAction(this, print6Action, getFinOperDialog(), null, "/pictures/document-excel-table.png",
                    "Расчет задолженности (Юрист)", "Расчет задолженности (Юрист)", false);
        }
        return print6Action;
    }

    public AbstractAction getPrint7Action() {
        if (print7Action == null) {
            print7Action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(),
                                ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                        ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
                        Map<String, Object> variables = new HashMap<>();
                        variables.put("fromDate", getFromDate());
                        variables.put("toDate", getToDate());
                        variables.put("removeItogi", isRemoveItogi());
                        variables.put("showProject", false);
                        variables.put("groupRecalc", isGroupRecalc());
                        // A spreadsheet template with the standard period and flag variables and
                        // no onDates.
                        Object[] params = new Object[]{null,
                                "Финансовые отчеты. Неосновательное обогащение.ods",
                                variables};
                        SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной платеИм",
                                SqlLogicalType.Procedure, ctx.getMmm());
                        ProcessId processId = psi.initializeProcedure("GcReportOds", sqlValue.getObjectId(), params, dataContext);
                        AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                    } catch (Exception e1) {
                        showError(e1, "Ошибка печати отчета");
                    }
                }
            };
            FinanceOperActions.setupAction(this, print7Action, getFinOperDialog(), null, "/pictures/document-excel-table.png",
                    "Расчет неосновательного обогащения", "Расчет неосновательного обогащения", false);
        }
        return print7Action;
    }

    public AbstractAction getPrint8Action() {
        if (print8Action == null) {
            print8Action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(),
                                ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                        ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
                        Map<String, Object> variables = new HashMap<>();
                        variables.put("fromDate", getFromDate());
                        variables.put("toDate", getToDate());
                        variables.put("removeItogi", isRemoveItogi());
                        variables.put("showProject", false);
                        variables.put("groupRecalc", isGroupRecalc());
                        // onDates is built the same way as in the rent info action: saldo-on-date
                        // rows not dated today, formatted and joined with ";", or null when there
                        // are none.
                        FinanceOperTableModel finOperTableModel = getFinOperTableModel();
                        StringBuilder sb = new StringBuilder();
                        String delim = "";
                        for (int i = 0; i < finOperTableModel.getRowCount(); i++) {
                            FinanceOper financeOper = finOperTableModel.getFinanceOper(i);
                            if (financeOper.getType() == FinanceOperType.OP_TYPE_SALDO_ON_DATE && !financeOper.getDate().isEqual(LocalDate.now())) {
                                sb.append(delim).append(DateTimeUtil.formatDateRussian(financeOper.getDate()));
                                delim = ";";
                            }
                        }
                        String onDates = sb.toString();
                        variables.put("onDates", onDates.length() == 0 ? null : onDates);
                        Object[] params = new Object[]{null,
                                "Финансовые отчеты. Выгрузка списка операцийИмущ.ods",
                                variables};
                        SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной платеИм",
                                SqlLogicalType.Procedure, ctx.getMmm());
                        ProcessId processId = psi.initializeProcedure("GcReportOds", sqlValue.getObjectId(), params, dataContext);
                        AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                    } catch (Exception e1) {
                        showError(e1, "Ошибка печати отчета");
                    }
                }
            };
            FinanceOperActions.setupAction(this, print8Action, getFinOperDialog(), null, "/pictures/document-excel-table.png",
                    "Выгрузка списка операций", "Выгрузка списка операций", false);
        }
        return print8Action;
    }

    public AbstractAction getPrint9Action() {
        if (print9Action == null) {
            print9Action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(),
                                ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                        ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
                        Map<String, Object> variables = new HashMap<>();
                        variables.put("fromDate", getFromDate());
                        variables.put("toDate", getToDate());
                        variables.put("removeItogi", isRemoveItogi());
                        variables.put("showProject", false);
                        variables.put("groupRecalc", isGroupRecalc());
                        // A text template with the standard variables; like most actions here, it
                        // uses the shared procedure.
                        Object[] params = new Object[]{null,
                                "Финансовые отчеты. Акт сверки (неосновательное обогащение).odt",
                                variables};
                        SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной платеИм",
                                SqlLogicalType.Procedure, ctx.getMmm());
                        ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(), params, dataContext);
                        AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                    } catch (Exception e1) {
                        showError(e1, "Ошибка печати отчета");
                    }
                }
            };
            FinanceOperActions.setupAction(this, print9Action, getFinOperDialog(), null, "/pictures/document-word-text.png",
                    "Акт сверки (расчет неосновательного)", "Акт сверки (расчет неосновательного)", false);
        }
        return print9Action;
    }

    public AbstractAction getPrint10Action() {
        if (print10Action == null) {
            print10Action = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(),
                                ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                        ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
                        Map<String, Object> variables = new HashMap<>();
                        // Only the period bounds are passed; the display flags, title and onDates
                        // are not.
                        variables.put("fromDate", getFromDate());
                        variables.put("toDate", getToDate());
                        Object[] params = new Object[]{null,
                                "акт по неустойке.odt",
                                variables};
                        // Unlike every other action here, this one looks up its own procedure by
                        // name instead of the shared rent info procedure.
                        SQLValue sqlValue = MetaUtil.getSqlByNameAndType("акт по неустойке",
                                SqlLogicalType.Procedure, ctx.getMmm());
                        ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(), params, dataContext);
                        AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                    } catch (Exception e1) {
                        showError(e1, "Ошибка печати отчета");
                    }
                }
            };
            // The icon marks a text-document report, matching the GcReportOdt engine used above.
            FinanceOperActions.setupAction(this, print10Action, getFinOperDialog(), null, "/pictures/document-word-text.png",
                    "Акт по неустойке", "Акт по неустойке", false);
        }
        return print10Action;
    }

    @Override
    public boolean canRetNotes() {
        return false;
    }

    @Override
    public FinObjectInfoPanel getInfoPanel() {
        // A new panel is built on each call and given this controller; unlike the report actions,
        // it is not cached.
        return new RemedyRentaObjectInfoPanel(this);
    }

    @Override
    public void createPayment(FinanceOper oper) {
        // If the operation's type has an entry in typeToRemedy, the passed object's type is
        // replaced in place before the parent creates the payment; types without an entry pass
        // through unchanged. The caller's object is changed, so the caller sees the remapped type
        // afterwards.
        if (FinanceOperType.typeToRemedy.containsKey(oper.getType())) {
            oper.setType(FinanceOperType.typeToRemedy.get(oper.getType()));
        }
        super.createPayment(oper);
    }

    @NotNull
    @Override
    protected FinanceOperTableModel createFinanceOperTableModel(List<FinanceOper> tableData) {
        // Wraps the given rows in the lease-specific table model; the NotNull annotation promises
        // callers a non-null result.
        return new RentaRemedyTableModel(tableData);
    }

    @Override
    public AddPaymentDialog createAddPaymentDialog(Window owner) {
        // Returns a new dialog on each call, owned by the given window and tied to this
        // controller.
        return new AddRentaRemedyDialog(owner, this);
    }

}
