/*
 * Lets the user pick a stage from one object's route and returns the choice to the caller. The
 * dialog takes a DataSet row, loads the route's stages with the BH_Route_All procedure and the
 * object's current state with BH_Current_State, and shows the stages in a one-column,
 * single-selection table. The row matching the current route is preselected, and the renderer
 * colours rows against it through the shared selIdx and curBhStageID fields. initAdditionData must
 * run before initLayout, and initLayout before onOk and getAdditionData, which index routes by the
 * table's selected row.
 */
package com.galsavex.wc.procedure.kras.ui.bhtransfer;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class BHObjTransferMassUI extends ComponentUIDialog<Object> {

    /**
     * Row supplied by the caller; its BObject_ID and BHProcess_ID fields are the parameters of
     * both procedure calls.
     */
    private DataSet dataSet;
    private JTable table;
    private DataAccessInterface dai = null;
    private List<Route> routes;
    /**
     * Row of the current route, set once in initLayout and stays 0 when no route matches. The
     * renderer colours rows against it, and it does not follow later selection changes.
     */
    private int selIdx = 0;
    private Integer curBhStageID;
    /**
     * Null until onOk copies the chosen row's route id; getAdditionData reads it from here.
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
        // The caller must pass a DataSet, or this cast throws ClassCastException.
        dataSet = (DataSet) additionParam;
    }

    @Override
    public void initLayout() throws Exception {
        setSize(900, 500);
        setLayout(new BorderLayout());
        // Set before the two query helpers below, which both run through this data access object.
        dai = ctx.getDataAccess();
        routes = getBHRouteAll();
        final BHTableModel tableModel = new BHTableModel(routes);
        table = new JTable(tableModel);
        table.getTableHeader().setEnabled(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getColumnModel().getColumn(0).setCellRenderer(new SpecBHCellRenderer());
        // Each call reruns BH_Current_State, so the two calls read two fields of the same first
        // result row.
        curBhStageID = getBHCurrentStage("BHStage_ID");
        // This local is separate from the bhRouteId field, which keeps its value until onOk.
        Integer bhRouteId = getBHCurrentStage("BHRoute_ID");

        if (bhRouteId != null) {
            // With several rows sharing the route id, the last match wins: matches at rows 1 and 3
            // give selIdx 3.
            for (int i = 0; i < routes.size(); i++)
                if (bhRouteId.equals(routes.get(i).bhRouteId)) {
                    selIdx = i;
                }
        }
        table.setRowSelectionInterval(selIdx, selIdx);
        add(table, BorderLayout.CENTER);
    }

    /**
     * Таблица маршрута для БХ объекта
     */
    private static class BHTableModel extends AbstractTableModel {
        private final List<Route> routes;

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
            // A null column name leaves the disabled header without a title.
            return null;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return this.routes.get(rowIndex).toString();
        }
    }


    /**
     * Красить текущий статус и заданный этап
     */
    private class SpecBHCellRenderer extends DefaultTableCellRenderer {
        /**
         * The selIdx row and every row above it get fixed colours. Rows below get one only when
         * red is true; otherwise the result is null.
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

            if (isSelected) {
                label.setBackground(table.getSelectionBackground());
            } else {
                // The red case applies only to the last row and only while the current stage id is
                // 712. With 5 rows and selIdx 2, row 4 gets the red colour. If selIdx is itself 4,
                // the selIdx colour wins because it is checked first.
                if (curBhStageID != null && (curBhStageID == 712) && row == table.getModel().getRowCount() - 1) {
                    label.setBackground(getColorByValue(row, true));
                } else {
                    label.setBackground(getColorByValue(row, false));
                }
            }
            // The superclass returns this renderer as the label, so returning this hands back the
            // configured label.
            return this;
        }
    }


    /**
     * Объект маршрута
     */
    private static class Route {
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

        public String getName() {
            return name;
        }

        public Integer getBhStageId() {
            return bhStageId;
        }

        @Override
        public String toString() {
            // A null name makes the table cell null.
            return name;
        }
    }

    /**
     * Получение поля из текущего состояния для БХ объекта
     */
    private Integer getBHCurrentStage(String fieldName) throws DDAException {
        Map<String, Object> mapParams = new HashMap<String, Object>();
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
    private List<Route> getBHRouteAll() throws DDAException {
        Object bhProc_id = dataSet.getField("BHProcess_ID");
        Map<String, Object> mapParams = new HashMap<String, Object>();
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
        // With single selection, the one selected row decides the route passed on.
        bhRouteId = routes.get(table.getSelectedRow()).bhRouteId;
        super.onOk();
    }

    @Override
    public Object getAdditionData() throws Exception {
        // The map always carries finish set to true, together with the route id captured in onOk.
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("finish", true);
        map.put("BHRoute_ID", bhRouteId);
        // The stage id is read from the selection at the time of this call, not from onOk.
        Integer bhStageId = routes.get(table.getSelectedRow()).getBhStageId();
        map.put("BHStage_ID", bhStageId);
        return map;
    }
}
