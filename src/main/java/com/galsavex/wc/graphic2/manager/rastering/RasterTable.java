/*
 * Shows the raster control points in a table with one row per point of
 * RasterModel.getRasterPoints(): name, map X and Y, raster x and y, and error. Named
 * property-change events from the model refresh rows or columns and keep the selection in step.
 * Cell edits and row selections go back through RasterController instead of changing the model
 * directly. The table sits inside its own scroll pane, which callers fetch with getScrollPane.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.swing.WCSwingUtils;
import com.galsavex.wc.util.Math2;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class RasterTable extends JTable implements PropertyChangeListener {
    private final RasterModel rasterModel;
    private final RasterTableModel tableModel;
    private final RasterController rasterController;

    private final JScrollPane scrollPane;

    /**
     * Headers for the six columns, indexed by the same column numbers that getValueAt and
     * getColumnClass switch on.
     */
    private final String[] columnNames = new String[] {"Точка",
            "X карты",
            "Y карты",
            "X растра",
            "Y растра",
            "Ошибка"
    };

    /**
     * Formatter used by GPNumberFormatRenderer. It stays null until setNumberFormat is called.
     */
    private NumberFormat numberFormat = null;

    private final TableCellRenderer gpNumberFormatRenderer = new GPNumberFormatRenderer();

    /**
     * Registers with the model before the table model is set, so every later point change reaches
     * propertyChange. Selection is limited to one whole row.
     */
    RasterTable(RasterModel rasterModel, RasterController rasterController) {
        this.rasterModel = rasterModel;
        this.rasterModel.addPropertyChangeListener(this);

        this.rasterController = rasterController;

        this.tableModel = new RasterTableModel();
        setModel(tableModel);

        scrollPane = new JScrollPane(this);

        // Wraps the scroll pane's existing border in an empty margin of 2 pixels above and 6
        // below.
        scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 6, 0),
                                                                scrollPane.getBorder()));

        setColumnSelectionAllowed(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTableHeader().setReorderingAllowed(false);
        setFocusable(false);

        // Table selections are reported to the controller through this listener.
        getSelectionModel().addListSelectionListener(new ThisListSelectionListener());

        WCSwingUtils.setCommonSize(scrollPane, new Dimension(450, 100));
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        return super.getCellRenderer(row, column);
    }

    JScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * Events are told apart by property name. "create" and "select_point" carry the affected point
     * as the old value.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName() == "create") {
            // The new point's position in the model list gives the row that is reported as
            // inserted.
            int row = rasterModel.getRasterPoints().indexOf(evt.getOldValue());
            tableModel.fireTableRowsInserted(row, row);
        } else if (evt.getPropertyName() == "delete") {
            // A structure change rebuilds the columns and all rows, and it drops the current
            // selection.
            tableModel.fireTableStructureChanged();
        } else if (evt.getPropertyName() == "move_onpanel") {
            // The selected row is saved before the structure change clears it. It is restored only
            // if that index still exists.
            int row = this.getSelectedRow();
            tableModel.fireTableStructureChanged();
            if (row > -1 && row < tableModel.getRowCount()) {
                setRowSelectionInterval(row, row);
            }
        } else if (evt.getPropertyName() == "move_onraster") {
            int row = this.getSelectedRow();
            tableModel.fireTableStructureChanged();
            if (row > -1 && row < tableModel.getRowCount()) {
                setRowSelectionInterval(row, row);
            }
        } else if (evt.getPropertyName() == "select_point") {
            // A null point clears the selection. Otherwise the point's row is selected and
            // scrolled into view.
            if (evt.getOldValue() != null) {
                int row = rasterModel.getRasterPoints().indexOf(evt.getOldValue());
                setRowSelectionInterval(row, row);
                WCSwingUtils.scrollToSelected(this, row);
            } else {
                clearSelection();
            }
        } else if (evt.getPropertyName() == "change_rmode") {
            tableModel.fireTableStructureChanged();
        }
    }

    /**
     * Reads its rows live from the model list, so its row count always follows the list size.
     */
    class RasterTableModel extends AbstractTableModel {
        public int getRowCount() {
            return rasterModel.getRasterPoints().size();
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public Object getValueAt(int row, int column) {
            switch (column) {
            case 0:
                return rasterModel.getRasterPoints().get(row).getName();
            case 1:
                // Map coordinates are shown rounded with Math2.round using the model's getPat
                // value.
                return Math2.round(rasterModel.getRasterPoints().get(row).getCoord().getX(),
                                   rasterModel.getPat());
            case 2:
                return Math2.round(rasterModel.getRasterPoints().get(row).getCoord().getY(),
                                   rasterModel.getPat());
            case 3:
                return rasterModel.getRasterPoints().get(row).x;
            case 4:
                return rasterModel.getRasterPoints().get(row).y;
            case 5:
                return rasterModel.getRasterPoints().get(row).getError();
            }
            return null;
        }

        /**
         * Edits only state the new value for one axis; the controller call gets the other axis
         * unchanged from the point. Columns 0 and 5 make no change.
         */
        public void setValueAt(Object aValue, int row, int column) {
            switch (column) {
            case 0:
                break;
            case 1:
                // The Double cast holds because getColumnClass reports Double for this column, so
                // JTable's editor supplies a Double.
                double old_x_value = Math2.round((Double)aValue, rasterModel.getPat());
                RasterPoint old_x_point = rasterModel.getRasterPoints().get(row);
                rasterController.moveRasterCoordinateOnPanel(old_x_point.getCoord(), old_x_value,
                                                             old_x_point.getCoord().getY());
                break;
            case 2:
                double old_y_value = Math2.round((Double)aValue, rasterModel.getPat());
                RasterPoint old_y_point = rasterModel.getRasterPoints().get(row);
                rasterController.moveRasterCoordinateOnPanel(old_y_point.getCoord(), old_y_point.getCoord().getX(),
                                                             old_y_value);
                break;
            case 3:
                // The Integer casts for columns 3 and 4 rely on getColumnClass in the same way.
                int new_x_value = (Integer)aValue;
                RasterPoint new_x_point = rasterModel.getRasterPoints().get(row);
                rasterController.moveRasterPointOnRaster(new_x_point, new_x_value, new_x_point.y);
                break;
            case 4:
                int new_y_value = (Integer)aValue;
                RasterPoint new_y_point = rasterModel.getRasterPoints().get(row);
                rasterController.moveRasterPointOnRaster(new_y_point, new_y_point.x, new_y_value);
                break;
            case 5:
                break;
            }
        }

        public int getColumnCount() {
            return 6;
        }

        /**
         * These classes pick JTable's numeric editors and renderers and fix the value types that
         * setValueAt casts to.
         */
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return Double.class;
            case 2:
                return Double.class;
            case 3:
                return Integer.class;
            case 4:
                return Integer.class;
            case 5:
                return Double.class;
            }
            return super.getColumnClass(columnIndex);
        }

        /**
         * The name and coordinate columns (0 to 4) are editable, and the error column is
         * read-only.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex < 5) {
                return true;
            }
            return false;
        }
    }

    class ThisListSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting() && getSelectedRow() > -1) {
                RasterPoint selectedRasterPoint = rasterModel.getRasterPoints().get(getSelectedRow());
                // Nothing is sent to the controller when the row's point is already the model's
                // selected point.
                if (selectedRasterPoint != rasterModel.getSelectedRasterPoint()) {
                    rasterController.selectRasterPoint(selectedRasterPoint, true);
                }
            }
        }
    }

    class GPNumberFormatRenderer extends DefaultTableCellRenderer {
        public void setValue(Object value) {
            // A null value shows as an empty cell, and any other value is formatted with
            // numberFormat.
            setText((value == null) ? "" : numberFormat.format(value));
        }
    }
}
