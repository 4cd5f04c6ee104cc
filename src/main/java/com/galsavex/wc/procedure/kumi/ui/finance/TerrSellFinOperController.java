/*
 * Supplies a finance dialog controller with the current record's contract details and three report
 * print actions. getFinObjectInfo fills the inherited finObjectInfo field once, from a stored
 * procedure keyed by the current row's primary key, and later calls reuse that object. Each print
 * action is built on first request and registered through FinanceOperActions.setupAction. When
 * clicked, it builds a data context from ctx, passes the inherited date range and flags as
 * template variables, and starts the GcReportOdt procedure with its own odt template.
 * getReportActions collects all three actions in a fixed order.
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

import org.threeten.bp.LocalDate;

public class TerrSellFinOperController extends FinanceOperController {
  /**
   * Each of these three fields is created by its getter on first request and reused after that.
   */
  private AbstractAction printAction;   
  private AbstractAction printAction2;  
  private AbstractAction printAction3;  
  
  public TerrSellFinOperController(ClientDialogContext ctx, DataSet dataSet) {
    super(ctx, dataSet);
  }

  @Override
  public FinObjectInfo getFinObjectInfo() {
    // The query runs only while finObjectInfo is null. The object is assigned before the query, so
    // if the query fails the partly filled object stays cached and is not fetched again.
    if (finObjectInfo == null) {
      finObjectInfo = new TerrSellFinObjectInfo();
      
      // This is declared outside the try block so the finally block can close it even when execute
      // or a cast throws.
      DataAccessInterface dai = null;
      try {
        dai = ctx.getDataAccess();
        dai.setQuery("Финансы. Общие сведения о договоре купли-продажи участка", SqlLogicalType.Procedure);
        // The only procedure parameter is the current row's primary-key value, read through the
        // alias of pkFactDscrAttr.
        Object terrSellPk = dataSet.getField(pkFactDscrAttr.getAlias());
        dai.setQueryParams(DataSetUtil.createSqlParams(new Object[]{terrSellPk}));
        dai.execute();
        
        // If the cast fails, a ClassCastException is thrown, and the catch block below handles it.
        InMemoryDataSet ds = (InMemoryDataSet) dai.next(-1);
        
        if (ds.getRowCount() > 0) {
          // Buyer names from every row are appended to whatever getBuyer() returns. The separator
          // starts only after the first non-null name, so rows holding A, null and B add "A, B".
          String delim = "";
          while(ds.next()) {
            Object val = ds.getField("UserName");
            if (val != null) {
              finObjectInfo.setBuyer(finObjectInfo.getBuyer() + delim + val);
              delim = ", ";
            }
            
            // Unlike the buyer, the remaining fields are overwritten row by row, so the last row
            // with a non-null value wins.
            val = ds.getField("TerrCondNum");
            if (val != null) {
              finObjectInfo.setTerr((String) val);
            }
            
            // The disposition is appended to the current terr value. If this row's TerrCondNum was
            // null, that value is the one kept from an earlier row.
            val = ds.getField("TerrDisposition");
            if (val != null) {
              finObjectInfo.setTerr(finObjectInfo.getTerr() + ", " + val);
            }
            
            val = ds.getField("TerrSquareDoc");
            if (val != null) {
              // These casts assume the column types. A mismatch throws, jumps to the catch block
              // and leaves later fields and rows unread.
              finObjectInfo.setSquare((Double)val);
            }
            
            val = ds.getField("TerrDocDate");
            if (val != null) {
              finObjectInfo.setDocDate((LocalDate)val);
            }
            
            val = ds.getField("KBK");
            if (val != null) {
              finObjectInfo.setKbk((String)val);
            }
            
            val = ds.getField("DocNumber");
            if (val != null) {
              finObjectInfo.setDocNumber((String)val);
            }
            
            val = ds.getField("LeaseState");
            if (val != null) {
              finObjectInfo.setLeaseState((Integer)val);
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
        // The error is shown rather than rethrown, so the method still returns the possibly
        // partial object.
        showError(e, "Не удалось получить информацию о договоре");       
      } finally {
        if (dai != null) {
          ctx.closeDataAccess(dai);
        }
      }
    }
    
    return finObjectInfo;
  }

  // Печать отчетов и получение доступных действий
  @Override
  public List<AbstractAction> getReportActions(){
    // List order is printAction2, then printAction, then printAction3. Each getter creates its
    // action on first call.
    List<AbstractAction> actions = new ArrayList<AbstractAction>();
    actions.add(getPrintAction2());
    actions.add(getPrintAction());
    actions.add(getPrintAction3());

    return actions;
  }


  // Расчет задолженности (Юрист)
  public AbstractAction getPrintAction(){
    if (printAction == null){
      printAction = new AbstractAction(){
        @Override
        public void actionPerformed(ActionEvent e) {
          try{
            // The context is rebuilt on every click, so it reflects ctx's filter and ids at that
            // moment.
            DataContext dataContext = new DataContextSemantic(ctx.getModelId(),
                ctx.getBankId(),
                ctx.getFactDscrId(),
                ctx.getPkFactDscrAttrId(),
                ctx.getFactDscrAttrIds(),
                ctx.getFilter());
            ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
            Map<String,Object> variables = new HashMap<String,Object>();
            // The dates and flags are read at click time from the inherited getters. showProject
            // is always false.
            variables.put("fromDate", getFromDate());
            variables.put("toDate", getToDate());
            variables.put("removeItogi",isRemoveItogi());
            variables.put("showProject",false);
            variables.put("groupRecalc",isGroupRecalc());
            // The second element is the template file name. It is the only thing that differs
            // between the three actions.
            Object[] params = new Object[]{
                null,
                "Финансовые отчеты. Расчет задолженности по ДКП (Юрист).odt",
                variables
            };

            // All three actions use this same named procedure and differ only in the template
            // passed in params.
            SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по оплате ДКП", //$NON-NLS-1$
                SqlLogicalType.Procedure, ctx.getMmm());

            // The procedure is initialized first, and the returned ProcessId is then passed to
            // start it.
            ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(), params, dataContext);  //$NON-NLS-1$
            AbstractReportAction.startProcedure(psi, processId, true, dataContext);            
          } catch(Exception ex){
            showError(ex, "Ошибка печати отчета");
          }        
        }          
      };
      
      // Setup runs once, right after creation. It passes the icon path and the same label text
      // twice.
      FinanceOperActions.setupAction(this, printAction, 
          getFinOperDialog(), null, "/pictures/document-word-text.png", "Расчет задолженности (Юрист)", "Расчет задолженности (Юрист)", false);
    }
    return printAction;
  }

  // Информация по арендной плате
  public AbstractAction getPrintAction2(){
    if (printAction2 == null){
      printAction2 = new AbstractAction(){
        @Override
        public void actionPerformed(ActionEvent e) {
          try{
            DataContext dataContext = new DataContextSemantic(ctx.getModelId(),
                ctx.getBankId(),
                ctx.getFactDscrId(),
                ctx.getPkFactDscrAttrId(),
                ctx.getFactDscrAttrIds(),
                ctx.getFilter());
            ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
            Map<String,Object> variables = new HashMap<String,Object>();
            variables.put("fromDate", getFromDate());
            variables.put("toDate", getToDate());
            variables.put("removeItogi",isRemoveItogi());
            variables.put("showProject",false);
            variables.put("groupRecalc",isGroupRecalc());

            // Built the same way as in getPrintAction, but with a different template file.
            Object[] params = new Object[]{
                null,
                "Финансовые отчеты. Информация по оплате ДКП.odt",
                variables
            };

            SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по оплате ДКП", //$NON-NLS-1$
                SqlLogicalType.Procedure, ctx.getMmm());

            ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(), params, dataContext);  //$NON-NLS-1$
            AbstractReportAction.startProcedure(psi, processId, true, dataContext);            
          } catch(Exception ex){
            showError(ex, "Ошибка печати отчета");
          }        
        }          
      };
      
      // Registered like printAction, with its own label.
      FinanceOperActions.setupAction(this, printAction2, 
          getFinOperDialog(), null, "/pictures/document-word-text.png", "Информация по арендной плате", "Информация по арендной плате", false);
    }
    return printAction2;
  }

  // Акт сверки расчета АП ДКПЗУ
  public AbstractAction getPrintAction3(){
    if (printAction3 == null){
      printAction3 = new AbstractAction(){
        @Override
        public void actionPerformed(ActionEvent e) {
          try{
            DataContext dataContext = new DataContextSemantic(ctx.getModelId(),
                ctx.getBankId(),
                ctx.getFactDscrId(),
                ctx.getPkFactDscrAttrId(),
                ctx.getFactDscrAttrIds(),
                ctx.getFilter());
            ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();
            Map<String,Object> variables = new HashMap<String,Object>();
            variables.put("fromDate", getFromDate());
            variables.put("toDate", getToDate());
            variables.put("removeItogi",isRemoveItogi());
            variables.put("showProject",false);
            variables.put("groupRecalc",isGroupRecalc());

            // Same as the other two actions except for the template file name.
            Object[] params = new Object[]{
                null,
                "Финансовые отчеты. Акт сверки ДКП.odt",
                variables
            };

            SQLValue sqlValue = MetaUtil.getSqlByNameAndType("Финансовые отчеты. Информация по оплате ДКП", //$NON-NLS-1$
                SqlLogicalType.Procedure, ctx.getMmm());

            ProcessId processId = psi.initializeProcedure("GcReportOdt", sqlValue.getObjectId(), params, dataContext);  //$NON-NLS-1$
            AbstractReportAction.startProcedure(psi, processId, true, dataContext);            
          } catch(Exception ex){
            showError(ex, "Ошибка печати отчета");
          }        
        }          
      };
      
      // Registered with its own label, like the other two actions.
      FinanceOperActions.setupAction(this, printAction3, 
          getFinOperDialog(), null, "/pictures/document-word-text.png", "Акт сверки расчета АП ДКПЗУ", "Акт сверки расчета АП ДКПЗУ", false);
    }
    return printAction3;
  }

}
