/*
 * Loads the details of one lease contract into a cached FinObjectInfo and supplies the report
 * actions for the finance-operations dialog. getFinObjectInfo runs a named procedure query, keyed
 * by the primary-key field of the current dataSet row, and copies each non-null column into the
 * info object. Each report action is built lazily by its getter and configured through
 * FinanceOperActions.setupAction. When triggered, an action fills a variables map from the
 * dialog's period and option getters, looks up a named SQL procedure in the metamodel and starts a
 * remote report procedure through the session's procedure source. Each action catches its own
 * exceptions and passes them to showError, so a failed report never propagates to the Swing event
 * thread.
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
import com.galsavex.wc.semantic.actions.AbstractReportAction;
import com.galsavex.wc.util.DataSetUtil;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.format.DateTimeUtil;
import com.galsavex.wc.util.id.ProcessId;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

/**
 * Adds contract-specific details and a fixed set of report actions to the inherited
 * finance-operations behaviour; the ctx, dataSet, finObjectInfo and pkFactDscrAttr fields used
 * here come from the superclass.
 */
public class TerrRentaFinOperController extends FinanceOperController {

     /**
      * Each printNAction field holds the action built by its matching getter; it stays null until
      * that getter is first called and is then reused for the lifetime of the controller.
      */
     private AbstractAction printAction;
     private AbstractAction print2Action;
     private AbstractAction print3Action;
     private AbstractAction print4Action;
     private AbstractAction print5Action;
     private AbstractAction print6Action;
     private AbstractAction print7Action;

     /**
      * Only forwards both arguments to the superclass; no report action or contract info is built
      * here, since all of them are created on first request.
      */
     public TerrRentaFinOperController(ClientDialogContext ctx, DataSet dataSet) {
          super(ctx, dataSet);
     }

     /**
      * Lazily loads the contract info. The first call queries the database, and every later call
      * returns the same object without querying again.
      */
     @Override
     public FinObjectInfo getFinObjectInfo() {
          if (finObjectInfo == null) {
               // The object is assigned before the query runs, so if the query throws, this partly
               // filled instance stays cached and later calls return it as is instead of retrying.
               finObjectInfo = new TerrRentaFinObjectInfo();
               DataAccessInterface dai = null;
               try {
                    // If getDataAccess itself throws, dai stays null and the finally block skips
                    // closing it.
                    dai = ctx.getDataAccess();
                    dai.setQuery("Финансы. Общие сведения о договоре аренды участка", SqlLogicalType.Procedure);
                    // The query's single parameter is the value of the primary-key attribute in
                    // the current dataSet row, so the info describes whichever record the dialog
                    // was opened on.
                    Object terrSellPk = dataSet.getField(pkFactDscrAttr.getAlias());
                    dai.setQueryParams(DataSetUtil.createSqlParams(new Object[]{terrSellPk}));
                    dai.execute();
                    InMemoryDataSet ds = (InMemoryDataSet) dai.next(-1);
                    // Every row returned is processed. Buyer names accumulate across rows, while
                    // every other field is overwritten, so for those fields the last row with a
                    // non-null value wins.
                    if (ds.getRowCount() > 0) {
                         // The delimiter starts empty and becomes ", " only after the first
                         // non-null name is appended. For example, names A and B on two rows give
                         // the buyer text "A, B" appended to whatever getBuyer held before.
                         String delim = "";
                         while (ds.next()) {
                              Object val = ds.getField("UserName");
                              if (val != null) {
                                   finObjectInfo.setBuyer(finObjectInfo.getBuyer() + delim + val);
                                   delim = ", ";
                              }
                              val = ds.getField("TerrCondNum");
                              if (val != null) {
                                   // TerrCondNum replaces the terr text. TerrDisposition is then
                                   // appended after a comma to the current value, which is the
                                   // previous row's text if TerrCondNum was null on this row.
                                   finObjectInfo.setTerr((String) val);
                              }
                              val = ds.getField("TerrDisposition");
                              if (val != null) {
                                   finObjectInfo.setTerr(finObjectInfo.getTerr() + ", " + val);
                              }
                              val = ds.getField("TerrSquareDoc");
                              if (val != null) {
                                   // Each cast assumes the column's runtime type. A different type
                                   // throws ClassCastException, which stops the loop and lands in
                                   // the catch block, leaving later fields unset.
                                   finObjectInfo.setSquare((Double) val);
                              }
                              val = ds.getField("DocDepartDate");
                              if (val != null) {
                                   finObjectInfo.setDocDate((LocalDate) val);
                              }
                              // The period text is rebuilt for every row, and its literal parts
                              // are added even when a date is missing. A row with only
                              // TerrDateStart yields "с <start> по " with nothing after the second
                              // word.
                              StringBuilder sb = new StringBuilder();
                              sb.append("с ");
                              val = ds.getField("TerrDateStart");
                              if (val != null) {
                                   sb.append(DateTimeUtil.formatDateRussian((LocalDate) val));
                              }
                              sb.append(" по ");
                              val = ds.getField("TerrDateEnd");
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
                              // DateNotice is read as a LocalDateTime. Only when it is null is
                              // DateNotice1 tried, and that column is read as a LocalDate, so the
                              // two columns must keep those distinct types.
                              val = ds.getField("DateNotice");
                              if (val != null) {
                                   finObjectInfo.setDateNotice(DateTimeUtil.formatDateRussian((LocalDateTime) val));
                              } else {
                                   val = ds.getField("DateNotice1");
                                   if (val != null) {
                                        finObjectInfo.setDateNotice(DateTimeUtil.formatDateRussian((LocalDate) val));
                                   }
                              }
                              val = ds.getField("DatePrintAct");
                              if (val != null) {
                                   finObjectInfo.setDatePrintAct(DateTimeUtil.formatDateRussian((LocalDateTime) val));
                              }
                              val = ds.getField("IsRetNotice");
                              if (val != null) {
                                   finObjectInfo.setRetNotice((Boolean) val);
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
                    // Any failure, including a bad cast or a query error, is shown to the user
                    // instead of thrown. The method still returns the cached object afterwards.
                    showError(e, "Не удалось получить информацию о договоре");
               } finally {
                    // Runs whether the query succeeded or not, so the data access obtained from
                    // ctx is always handed back through closeDataAccess.
                    if (dai != null) {
                         ctx.closeDataAccess(dai);
                    }
               }
          }
          return finObjectInfo;
     }

     /**
      * Builds a new list on each call, but the actions in it are the cached instances from their
      * getters. The list holds five actions in the order print, print5, print6, print7, print4.
      */
     @Override
     public List<AbstractAction> getReportActions() {
          List<AbstractAction> actions = new ArrayList<>();
          actions.add(getPrintAction());
          actions.add(getPrint5Action());
          actions.add(getPrint6Action());
          actions.add(getPrint7Action());
          actions.add(getPrint4Action());
          return actions;
     }

     /**
      * Creates the rent-information report action once. It sends the period, the totals and
      * grouping flags, and the dates of type -200 operations found in the current table model.
      */
     public AbstractAction getPrintAction() {
          if (printAction == null) {
               printAction = new AbstractAction() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                         try {
                              // The data context is rebuilt from ctx on every click, so the report
                              // sees the model, bank, descriptor, key attribute, attributes and
                              // filter as they are at that moment.
                              DataContext dataContext = new DataContextSemantic(ctx.getModelId(), ctx.getBankId(), ctx.getFactDscrId(),
                                      ctx.getPkFactDscrAttrId(), ctx.getFactDscrAttrIds(), ctx.getFilter());
                              ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();

                              Map<String, Object> variables = new HashMap<>();
                              variables.put("fromDate", getFromDate());
                              variables.put("toDate", getToDate());
                              variables.put("removeItogi", isRemoveItogi());
                              // showProject is always passed as false by this action and by every
                              // other action in this class.
                              variables.put("showProject", false);
                              variables.put("groupRecalc", isGroupRecalc());
                              FinanceOperTableModel finOperTableModel = getFinOperTableModel();
                              // dates of type -200 operations, today excluded
                              StringBuilder sb = new StringBuilder();
                              String delim = "";
                              // Scans every row of the operations table model in display order.
                              // The date list therefore follows the row order, not date order.
                              for (int i = 0; i < finOperTableModel.getRowCount(); i++) {
                                   FinanceOper financeOper = finOperTableModel.getFinanceOper(i);
                                   // LocalDate.now() uses the system default time zone, so which
                                   // operation counts as today depends on the client clock.
                                   if (financeOper.getType() == -200 && !financeOper.getDate().isEqual(LocalDate.now())) {
                                        sb.append(delim).append(DateTimeUtil.formatDateRussian(financeOper.getDate()));
                                        delim = ";";
                                   }
                              }
                              String onDates = sb.toString();
                              // When no row matches, the variable is set to null rather than a
                              // blank string. Two matches on dates D1 and D2 give the formatted
                              // dates joined by a semicolon, with no trailing separator.
                              variables.put("onDates",onDates.length() == 0 ? null : onDates);

                              // The first element is null and the second names the template file;
                              // the odt template is paired with the GcReportOdt runner below.
                              Object[] params = new Object[]{null, "Финансовые отчеты. Информация по арендной плате.odt", variables};
                              // Looks up the procedure by its name and logical type in the
                              // metamodel from ctx.getMmm(); only its object id is passed on to
                              // initializeProcedure.
                              SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной плате",
                                      SqlLogicalType.Procedure, ctx.getMmm());
                              ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(),
                                      params, dataContext);
                              // The procedure is initialized first and then started with the
                              // returned process id. Starting requires that id, so the two calls
                              // must stay in this order.
                              AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                         } catch (Exception ex) {
                              showError(ex, "Ошибка печати отчета");
                         }
                    }
               };
               // The action object is fully built before setupAction configures it with its icon
               // path and the two display texts, and the flag passed is false for every action in
               // this class.
               FinanceOperActions.setupAction(this, printAction, getFinOperDialog(), null,
                       "/pictures/document-word-text.png", "Информация по арендной плате", "Информация по арендной плате", false);
          }
          return printAction;
     }

     /**
      * Builds the reconciliation-act action once. It shares its SQL procedure and template with
      * print3Action and differs only in title and in type 1 versus 2.
      */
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
                              variables.put("title", "Акт сверки арендной платы за землю");
                              variables.put("fromDate", getFromDate());
                              variables.put("toDate", getToDate());
                              variables.put("removeItogi", isRemoveItogi());
                              variables.put("showProject", false);
                              variables.put("groupRecalc", isGroupRecalc());
                              // The type value is the only variable that tells this action apart
                              // from print3Action, which passes 2 to the same template and
                              // procedure.
                              variables.put("type", 1);

                              Object[] params = new Object[]{null, "Финансовые отчеты. Акт сверки расчета арендной платы.odt", variables};
                              SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной плате",
                                      SqlLogicalType.Procedure, ctx.getMmm());
                              ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(),
                                      params, dataContext);
                              AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                         } catch (Exception ex) {
                              showError(ex, "Ошибка печати отчета");
                         }
                    }
               };
               FinanceOperActions.setupAction(this, print2Action, getFinOperDialog(), null,
                       "/pictures/document-word-text.png", "Акт сверки расчета арендной платы",
                       "Акт сверки расчета арендной платы", false);
          }
          return print2Action;
     }

     /**
      * Same construction as print2Action, but with type 2 and its own title, still using the
      * shared reconciliation template.
      */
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
                              variables.put("type", 2);

                              Object[] params = new Object[]{null, "Финансовые отчеты. Акт сверки расчета арендной платы.odt", variables};
                              SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной плате",
                                      SqlLogicalType.Procedure, ctx.getMmm());
                              ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(),
                                      params, dataContext);
                              AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                         } catch (Exception ex) {
                              showError(ex, "Ошибка печати отчета");
                         }
                    }
               };
               FinanceOperActions.setupAction(this, print3Action, getFinOperDialog(), null,
                       "/pictures/document-word-text.png", "Акт сверки расчета пени по арендной плате",
                       "Акт сверки расчета пени по арендной плате", false);
          }
          return print3Action;
     }

     /**
      * Builds the operation-list export action once. Unlike the other actions it passes a report
      * name as the first parameter, uses its own SQL procedure, and renders an ods template
      * through GcReportOds.
      */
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
                              variables.put("fromDate", getFromDate());
                              variables.put("toDate", getToDate());
                              variables.put("removeItogi", isRemoveItogi());
                              variables.put("showProject", false);
                              variables.put("groupRecalc", isGroupRecalc());
                              // The same date collection as in getPrintAction. A change to the
                              // selection rule for type -200 operations has to be made in both
                              // places to keep the two reports consistent.
                              FinanceOperTableModel finOperTableModel = getFinOperTableModel();
                              // dates of type -200 operations, today excluded
                              StringBuilder sb = new StringBuilder();
                              String delim = "";
                              for (int i = 0; i < finOperTableModel.getRowCount(); i++) {
                                   FinanceOper financeOper = finOperTableModel.getFinanceOper(i);
                                   if (financeOper.getType() == -200 && !financeOper.getDate().isEqual(LocalDate.now())) {
                                        sb.append(delim).append(DateTimeUtil.formatDateRussian(financeOper.getDate()));
                                        delim = ";";
                                   }
                              }
                              String onDates = sb.toString();
                              variables.put("onDates",onDates.length() == 0 ? null : onDates);

                              // Here the first element carries the procedure name instead of null,
                              // and the spreadsheet template matches the GcReportOds runner used
                              // below.
                              Object[] params = new Object[]{"Финансовые отчеты. Выгрузка списка операций",
                                      "Финансовые отчеты. Выгрузка списка операций.ods", variables};
                              SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Выгрузка списка операций",
                                      SqlLogicalType.Procedure, ctx.getMmm());
                              ProcessId processId = psi.initializeProcedure("GcReportOds", sqlValue.getObjectId(),
                                      params, dataContext);
                              AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                         } catch (Exception ex) {
                              showError(ex, "Ошибка печати отчета");
                         }
                    }
               };
               // Uses the spreadsheet icon path, matching the ods output, while the text-document
               // actions use the word icon.
               FinanceOperActions.setupAction(this, print4Action, getFinOperDialog(), null,
                       "/pictures/document-excel-table.png", "Выгрузка списка операций",
                       "Выгрузка списка операций", false);
          }
          return print4Action;
     }

     /**
      * Builds the combined rent-and-penalty reconciliation action once. It is the only action that
      * calls createDelFeeOper before starting the report.
      */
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
                              variables.put("title", "Акт сверки арендной платы за землю");
                              variables.put("fromDate", getFromDate());
                              variables.put("toDate", getToDate());
                              variables.put("removeItogi", isRemoveItogi());
                              variables.put("showProject", false);
                              variables.put("groupRecalc", isGroupRecalc());
                              // createDelFeeOper runs synchronously on the client after the
                              // variables are filled and before the procedure is initialized, so
                              // anything it changes is in place before the report starts; if it
                              // throws, no report is started.
                              createDelFeeOper();

                              // No type variable is put in the map here, unlike print2Action and
                              // print3Action, and this action uses its own odt template.
                              Object[] params = new Object[]{null, "Финансовые отчеты. Акт сверки расчета арендной платы и пени.odt", variables};
                              SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной плате",
                                      SqlLogicalType.Procedure, ctx.getMmm());
                              ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(),
                                      params, dataContext);
                              AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                         } catch (Exception ex) {
                              showError(ex, "Ошибка печати отчета");
                         }
                    }
               };
               FinanceOperActions.setupAction(this, print5Action, getFinOperDialog(), null,
                       "/pictures/document-word-text.png", "Акт сверки расчета арендной платы и пени",
                       "Акт сверки расчета арендной платы и пени", false);
          }
          return print5Action;
     }

     /**
      * Builds the debt-calculation report action in odt form once. It shares the rent-information
      * SQL procedure and passes the same variables as the other actions, without onDates.
      */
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

                              // Same template name as print7Action except for the extension; this
                              // one pairs the odt file with GcReportOdt.
                              Object[] params = new Object[]{null, "Финансовые отчеты. Расчет задолженности (Юрист).odt", variables};
                              SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной плате",
                                      SqlLogicalType.Procedure, ctx.getMmm());
                              ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(),
                                      params, dataContext);
                              AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                         } catch (Exception ex) {
                              showError(ex, "Ошибка печати отчета");
                         }
                    }
               };
               FinanceOperActions.setupAction(this, print6Action, getFinOperDialog(), null,
                       "/pictures/document-word-text.png", "Расчет задолженности (Юрист)",
                       "Расчет задолженности (Юрист)", false);
          }
          return print6Action;
     }

     /**
      * Builds the spreadsheet form of the debt-calculation report once. It takes the same
      * variables and SQL procedure as print6Action but uses an ods template and the GcReportOds
      * runner.
      */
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

                              Object[] params = new Object[]{null, "Финансовые отчеты. Расчет задолженности (Юрист).ods", variables};
                              SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной плате",
                                      SqlLogicalType.Procedure, ctx.getMmm());
                              // The runner name must match the template format: ods templates go
                              // through GcReportOds, as in print4Action, and odt templates go
                              // through GcReportOdt.
                              ProcessId processId = psi.initializeProcedure("GcReportOds", sqlValue.getObjectId(),
                                      params, dataContext);
                              AbstractReportAction.startProcedure(psi, processId, true, dataContext);
                         } catch (Exception ex) {
                              showError(ex, "Ошибка печати отчета");
                         }
                    }
               };
               // Gets the same display texts as print6Action, so the icon path is the only visible
               // difference that setupAction is given between the two actions.
               FinanceOperActions.setupAction(this, print7Action, getFinOperDialog(), null,
                       "/pictures/document-excel-table.png", "Расчет задолженности (Юрист)",
                       "Расчет задолженности (Юрист)", false);
          }
          return print7Action;
     }
}
