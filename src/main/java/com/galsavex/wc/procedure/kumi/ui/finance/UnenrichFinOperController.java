/*
 * Loads summary data for the current record by running a stored query keyed by the data set's
 * primary key field, and folds the result rows into one cached UnenrichFinObjectInfo. It also
 * supplies a lazily built info panel and one report action, and the inherited fields finObjectInfo
 * and infoPanel hold the cached results. The print action is created on first request and set up
 * once through FinanceOperActions. When it fires, it builds a data context from the dialog context
 * and starts a report procedure with the base controller's period and flags. Failures in the query
 * or the report go to showError instead of propagating.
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
import com.galsavex.wc.util.id.ProcessId;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

/**
 * Finance controller with a single print action and its own info panel.
 */
public class UnenrichFinOperController extends FinanceOperController {
  /**
   * Caching keeps getReportActions returning the same instance and makes sure setupAction runs
   * only once.
   */
  private AbstractAction printAction;   

  public UnenrichFinOperController(ClientDialogContext ctx, DataSet dataSet) {
    super(ctx, dataSet);
  }

  @Override
  public FinObjectInfo getFinObjectInfo() {
    // Lazy and cached. The object is assigned before the query, so a failed query leaves a partly
    // filled object that is never reloaded.
    if (finObjectInfo == null) {
        finObjectInfo = new UnenrichFinObjectInfo();
        
        DataAccessInterface dai = null;
        try {
          dai = ctx.getDataAccess();
          dai.setQuery("Финансы. Общие сведения по неосновательному обогащению", SqlLogicalType.Procedure);
          // The primary key of the current data set row is the procedure's only parameter. Because
          // the result is cached, a later change of row does not reload the data.
          Object pk = dataSet.getField(pkFactDscrAttr.getAlias());
          dai.setQueryParams(DataSetUtil.createSqlParams(new Object[]{pk}));
          dai.execute();
          
          // The result is cast to InMemoryDataSet. Any other type throws ClassCastException, which
          // the catch below handles.
          InMemoryDataSet ds = (InMemoryDataSet) dai.next(-1);
          
          // With no rows, the object keeps the defaults it was constructed with.
          if (ds.getRowCount() > 0) {
            String delim = "";
            // Buyer names are joined across rows with ", ". The other fields keep the last
            // non-null value.
            while(ds.next()) {
              Object val = ds.getField("UserName");
              if (val != null) {
                finObjectInfo.setBuyer(finObjectInfo.getBuyer() + delim + val);
                delim = ", ";
              }
              
              val = ds.getField("Terr_CadNumKP");
              if (val != null) {
                // The territory is only the Terr_CadNumKP value, with nothing appended.
                finObjectInfo.setTerr((String) val);
              }
              
              val = ds.getField("Terr_SquareDoc");
              if (val != null) {
                // Each cast assumes the column type. A mismatch throws ClassCastException, which
                // jumps to the catch and leaves the remaining rows unread.
                finObjectInfo.setSquare((Double)val);
              }
              
              val = ds.getField("PerStat_ClsName");
              if (val != null) {
                // Like the other fields, a later non-null value overwrites an earlier one.
                finObjectInfo.setPerStat((String) val);
              }
              
              val = ds.getField("DocumName");
              if (val != null) {
                // The DocumName column is stored as the document number.
                finObjectInfo.setDocNumber((String) val);
              }

              val = ds.getField("MoneyGisGmpUin");
              if (val != null) {
                finObjectInfo.setMoneyUin((String)val);
              }
              
              val = ds.getField("FeeGisGmpUin");
              if (val != null) {
                finObjectInfo.setFeeUin((String)val);
              }
              
              val = ds.getField("FinanceComment");
              if (val != null) {
                finObjectInfo.setFinanceComment((String)val);
              }
            }
          }
        } catch (Exception e) {
          showError(e, "Не удалось получить информацию о договоре");       
        } finally {
          // This is null when getDataAccess failed.
          if (dai != null) {
            ctx.closeDataAccess(dai);
          }
        }
      }
      
      return finObjectInfo;
    }
    
    @Override
    public FinObjectInfoPanel getInfoPanel() {
      // Created once per controller and reused.
      if (infoPanel == null) {
        // The panel is given this controller.
        infoPanel = new UnenrichObjectInfoPanel(this);
      }
      return infoPanel;
    }

    // Печать отчетов и получение доступных действий
    @Override
    public List<AbstractAction> getReportActions(){
      // A new list is built on each call, but it always holds the same cached action.
      List<AbstractAction> actions = new ArrayList<AbstractAction>();
      actions.add(getPrintAction());

      return actions;
    }

    // Расчет задолженности (Юрист)
    public AbstractAction getPrintAction(){
      if (printAction == null){
        printAction = new AbstractAction(){
          @Override
          public void actionPerformed(ActionEvent e) {
            try{
              // The context is built when the action fires, so the dialog's current filter is
              // used.
              DataContext dataContext = new DataContextSemantic(ctx.getModelId(),
                  ctx.getBankId(),
                  ctx.getFactDscrId(),
                  ctx.getPkFactDscrAttrId(),
                  ctx.getFactDscrAttrIds(),
                  ctx.getFilter());
              ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
              // Period and flags are read each time the action fires.
              Map<String,Object> variables = new HashMap<String,Object>();
              variables.put("fromDate", getFromDate());
              variables.put("toDate", getToDate());
              variables.put("removeItogi",isRemoveItogi());
              // Always false for this report.
              variables.put("showProject",false);
              variables.put("groupRecalc",isGroupRecalc());
              // The template is an .ods spreadsheet, so the procedure below is GcReportOds rather
              // than GcReportOdt.
              Object[] params = new Object[]{
                  null,
                  "Финансовые отчеты. Расчет задолженности (Юрист).ods",
                  variables
              };

              // The procedure is looked up by name in the metamodel each time the action fires.
              // Any exception from the lookup or the start is caught and shown.
              SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по арендной плате неосн", //$NON-NLS-1$
                  SqlLogicalType.Procedure, ctx.getMmm());

              // Slot 0 of params is null, slot 1 names the template and slot 2 carries the
              // variables. The returned process id is then passed to startProcedure together with
              // the same data context.
              ProcessId processId = psi.initializeProcedure("GcReportOds", sqlValue.getObjectId(), params, dataContext);  //$NON-NLS-1$
              AbstractReportAction.startProcedure(psi, processId, true, dataContext);            
            } catch(Exception ex){
              showError(ex, "Ошибка печати отчета");
            }        
          }          
        };
        
        // Runs once, right after the action is created, and passes the same label text twice.
        FinanceOperActions.setupAction(this, printAction, 
            getFinOperDialog(), null, "/pictures/document-excel-table.png", "Расчет задолженности (Юрист)", "Расчет задолженности (Юрист)", false);
      }
      return printAction;
    }

  }
