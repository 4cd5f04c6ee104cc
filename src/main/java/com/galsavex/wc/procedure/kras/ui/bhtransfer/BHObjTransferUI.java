/*
 * Provides a stage-choosing dialog for one object's route, plus static helpers that move the
 * object to a chosen stage. The dialog loads the route with BH_Route_All and the current state
 * with BH_Current_State, preselects the current route's row and colours rows against the shared
 * selIdx and curBhStageID fields. A mouse listener redirects a click on a stage 714 row to the row
 * above while the current stage is 712. updateStage works on its own, without the dialog. Inside
 * one transaction it starts a BHTask row for the route whose stage equals the given value, then
 * closes the previous task with the current user and an end time.
 */
package com.galsavex.wc.procedure.kras.ui.bhtransfer;

import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.factform.facade.BasicFactForm;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.threeten.bp.LocalDateTime;

public class BHObjTransferUI extends ComponentUIDialog<Object> {

  private DataSet dataSet;
  private JTable table;
  private BHTableModel tableModel;
  private DataAccessInterface dai = null;
  private List<Route> routes;
  /**
   * Index of the current route's row. The renderer compares rows to it, and it does not track
   * later selection changes.
   */
  private int selIdx = 0;
  private Integer curBhStageID;
  /**
   * Null until onOk stores the chosen route id; getAdditionData reads it.
   */
  private Integer bhRouteId;


  @Override
  public boolean isHideButtons() {
    return false;
  }

  @Override
  public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, MessagesInterface messager)
    throws Exception {
    this.wctx = wctx;
    this.dm = dm;
    this.dm.setTitle("Выбор этапа");
  }

  @Override
  public void initAdditionData(Object additionParam) throws Exception {
    dataSet = (DataSet) additionParam;
  }

  @Override
  public void initLayout() throws Exception {
    setSize(900, 500);
    setLayout(new BorderLayout());
    // Must be set before getBHRouteAll and getBHCurrentStage, which use it.
    dai = ctx.getDataAccess();
    routes = getBHRouteAll();
    tableModel = new BHTableModel(routes);
    table = new JTable(tableModel);
    table.getTableHeader().setEnabled(false);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getColumnModel().getColumn(0).setCellRenderer(new SpecBHCellRenderer());
    curBhStageID = getBHCurrentStage("BHStage_ID");
    // Local value used only to find selIdx; the field of the same name is set in onOk.
    Integer bhRouteId = getBHCurrentStage("BHRoute_ID");

    if (bhRouteId != null) {
      // If several rows carry the route id, the last match wins.
      for (int i = 0; i < routes.size(); i++)
        if (bhRouteId.equals(routes.get(i).bhRouteId)) {
          selIdx = i;
        }
    }
    table.setRowSelectionInterval(selIdx, selIdx);
      // mouseClicked fires after the table has already selected the clicked row, so this handler
      // can replace that selection.
      table.addMouseListener(new MouseAdapter(){
          public void mouseClicked(MouseEvent e){
            if(e.getButton()==MouseEvent.BUTTON1){
                int clickedRow = table.rowAtPoint(e.getPoint());
                // click outside of any row
                if (clickedRow < 0) {
                    return;
                }
                // Example: current stage 712 and a left click on row 3 whose stage is 714 select
                // row 2 instead. Clicks on other rows keep their selection.
                int modelRow = table.convertRowIndexToModel(clickedRow);
                Integer stageId = tableModel.getStageId(modelRow);
                if (curBhStageID != null
                        && (curBhStageID == 712)
                        && stageId == 714){
                    modelRow--;
                    table.setRowSelectionInterval(modelRow, modelRow);
                }

            }
          }
      });
    add(table, BorderLayout.CENTER);
  }

  /**
   * Таблица маршрута для БХ объекта
   */
  private class BHTableModel extends AbstractTableModel {
    private List<Route> routes;

    public BHTableModel() {
    }

    public BHTableModel(List<Route> routes) {
      this.routes = routes;
    }

    @Override
    public int getRowCount() {
      return routes.size();
    }

    @Override
    public int getColumnCount() {
      return 1;
    }

    @Override
    public String getColumnName(int column) {
      return null;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      return this.routes.get(rowIndex).toString();
    }

    public Integer getStageId(int rowIndex){

      return routes.get(rowIndex).getBhStageId();
    }
  }


  /**
   * Красить текущий статус и заданный этап
   */
  private class SpecBHCellRenderer extends DefaultTableCellRenderer {
    /**
     * Rows at and above selIdx get fixed colours. A row below gets one only when red is true, and
     * null otherwise.
     */
    public Color getColorByValue(int row, boolean red) {
      if (row == selIdx) {
        return new Color(439811);
      } else if (row < selIdx) {
        return new Color(553648128, true);
      } else if (red) {
        return new Color(-511307247, true);
      }
      return null;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
      final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (isSelected){
            label.setBackground(table.getSelectionBackground());
        }
        else{
            // Only the last row, and only while the current stage is 712, asks for the red colour.
            // If that row is also selIdx, the selIdx colour is used.
            if (curBhStageID != null
                    && (curBhStageID == 712)
                    && row==table.getModel().getRowCount()-1){
                label.setBackground(getColorByValue(row, true));
            }
            else{
                label.setBackground(getColorByValue(row, false));
            }
        }
      // The superclass returns this renderer as the label, so this is the configured label.
      return this;
    }
  }


  /**
   * Объект маршрута
   */
  private class Route {
    private Integer bhRouteId = null;
    private Integer bhStageId = null;
    private String name = null;

    public Route(Object bhRouteId, Object bhStageId, Object name) {
      if (bhRouteId != null) {
        this.bhRouteId = (Integer) bhRouteId;
      }
      if (bhStageId != null) {
        this.bhStageId = (Integer) bhStageId;
      }
      if (name != null) {
        this.name = (String) name;
      }
    }

    public Integer getBhRouteId() {
      return bhRouteId;
    }

    public String getName() {
      return name;
    }

    public Integer getBhStageId() {
      return bhStageId;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Получение поля из текущего состояния для БХ объекта
   */
  private Integer getBHCurrentStage(String fieldName) throws ProcedureException, DDAException {
    Map mapParams = new HashMap();
    dai.setQuery("BH_Current_State", SqlLogicalType.Procedure);
    mapParams.put("1", dataSet.getField("BObject_ID"));
    dai.setQueryParams(mapParams);
    dai.execute();
    DataSet ds = dai.next(-1);
    if (ds.next()) {
      return (Integer) ds.getField(fieldName);
    }
    return null;
  }


  /**
   * Получение маршрута для БХ объекта
   */
  private List<Route> getBHRouteAll() throws ProcedureException, DDAException {
    Object bhProc_id = dataSet.getField("BHProcess_ID");
    Map mapParams = new HashMap();
    dai.setQuery("BH_Route_All", SqlLogicalType.Procedure);
    mapParams.put("1", bhProc_id);
    dai.setQueryParams(mapParams);
    dai.execute();
    DataSet ds = dai.next(-1);
    List<Route> routes = new ArrayList<Route>();
    while (ds.next()) {
      routes.add(new Route(ds.getField("BHRoute_ID"), ds.getField("BHStage_ID"), ds.getField("Name")));
    }
    return routes;
  }

    @Override
    public void onOk() throws Exception {
    // The single selected row decides the route id stored for getAdditionData.
    bhRouteId = routes.get(table.getSelectedRow()).bhRouteId;
    super.onOk();
    }

    @Override
    public Object getAdditionData() throws Exception {
        // Carries finish set to true, the route id from onOk, and the stage id of the row selected
        // at this call.
        HashMap map = new HashMap();
        map.put("finish", true);
        map.put("BHRoute_ID", bhRouteId);
        Integer bhStageId = routes.get(table.getSelectedRow()).getBhStageId();
        map.put("BHStage_ID",bhStageId);
        return map;
    }

    /**
     * Reads BHUser_ID from the first row of BH_Current_User, or returns null when there are no
     * rows. It sets no parameters of its own.
     */
    public static Integer getBHCurUser(DataAccessInterface dai) throws ProcedureException, DDAException {
        dai.setQuery("BH_Current_User", SqlLogicalType.Procedure);
        dai.execute();
        DataSet ds = dai.next(-1);
        if (ds.next()) {
            return (Integer) ds.getField("BHUser_ID");
        }
        return null;
    }

    /**
     * Static form of getBHCurrentStage that takes the object key and data access as arguments, so
     * updateStage can call it without a dialog.
     */
    private static Integer getstBHCurrentStage(String fieldName, DataAccessInterface dai, Object pkVal) throws ProcedureException, DDAException {
        Map mapParams = new HashMap();
        dai.setQuery("BH_Current_State", SqlLogicalType.Procedure);
        mapParams.put("1", pkVal);
        dai.setQueryParams(mapParams);
        dai.execute();
        DataSet ds = dai.next(-1);
        if (ds.next()) {
            return (Integer) ds.getField(fieldName);
        }
        return null;
    }

    /**
     * Every query runs on the given dai inside the transaction opened here. A DDAException rolls
     * the transaction back and is rethrown as ProcedureException with the same message.
     */
    public static void updateStage(BasicFactForm basicFactForm, Object pkVal, DataAccessInterface dai, Object val) throws ProcedureException {
        try {
            dai.beginTransaction();
            //получение BHTask_ID
            Integer bhTaskIDValue = getstBHCurrentStage("BHTask_ID",dai,pkVal);
            //получение БХ маршрута по значению этапа
            FactDscrValue bObjectFd = FactDscrValue.getFactDscrByUniqueKey("BObject_ID!7", basicFactForm.getFacade().getModelId(),
                    basicFactForm.getFacade().getMetaModelManager());
            // Work goes ahead only when the descriptor exists and has a BHProcess_ID attribute.
            // With the attribute missing, the commit below runs with nothing written.
            if (bObjectFd!=null){
                Object bhProcess_id = bObjectFd.getFactDscrAttrIdByAlias("BHProcess_ID");
                if (bhProcess_id!=null){
                    Object bhProcessIdVal = dai.lookUp("BHProcess_ID", "БХ_объекты", new SQLWhere(GenerateNodes.genFieldEqualConst("BObject_ID", pkVal)));
                    dai.setQuery("BH_Route_All", SqlLogicalType.Procedure);
                    Map mapParams = new HashMap();
                    mapParams.put("1", bhProcessIdVal);
                    dai.setQueryParams(mapParams);
                    dai.execute();
                    DataSet ds = dai.next(-1);
                    Object bhRoute_id = null;
                    // Scans every route row. If several rows have stage val, the last one's route
                    // id is used. With no match, bhRoute_id stays null and nothing is written.
                    while (ds.next()) {
                        if (ds.getField("BHStage_ID").equals(val)){
                            bhRoute_id = ds.getField("BHRoute_ID");
                        }
                    }
                    // With no open task or no matching route, both writes are skipped, but the
                    // transaction is still committed.
                    if (bhTaskIDValue != null){
                        if (bhRoute_id!=null){
                            SQLInsert insert = new SQLInsert();
                            insert.setTable("BHTask");
                            insert.addRecord("TaskStart", LocalDateTime.now());
                            insert.addRecord("BHRoute_ID", bhRoute_id);
                            insert.addRecord("BObject_ID", pkVal);
                            // The new task goes in before the user check, which is why a missing
                            // user needs the rollback below to undo it.
                            dai.setQuery(insert);
                            dai.execute();
                            // Записываем время и пользователя в текущий таск
                            Integer bhUser = BHObjTransferUI.getBHCurUser(dai);
                            if (bhUser == null) {
                                // Undoes the inserted task and leaves the previous task open.
                                dai.rollback();
                                return;
                            }
                            // Closes only the task found at the start, stamping it with the
                            // current user and the time.
                            SQLExpression query = GenerateNodes.genFieldEqualConst("BHTask_ID", bhTaskIDValue);
                            SQLUpdate update = new SQLUpdate();
                            update.setTable("BHTask");
                            update.addRecord("BHUser_ID", bhUser);
                            update.addRecord("TaskEnd", LocalDateTime.now());
                            update.setWhere(query);

                            dai.setQuery(update);
                            dai.execute();
                        }
                    }
                }
                dai.commit();
            }
        } catch (DDAException e) {
            e.printStackTrace();
            // Rollback errors are only printed, so the original failure is what gets rethrown.
            try {
                dai.rollback();
            } catch (Exception re) {
                re.printStackTrace();
            }
            throw new ProcedureException(e.getMessage());
        }

    }
}
