/*
 * Keeps the values and a list of check flags side by side, one flag per row, both replaced
 * together by setValues. The table reads column 0 from the flags and column 1 from the values, and
 * edits reach only the flags. getSelectedValues collects the rows whose flag is set.
 */
package com.galsavex.wc.swing.component.models;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table of values with a check box column before them: the first title heads the check boxes,
 * the second the values (shown by toString). Only the check boxes are editable.
 */
public class CheckBoxTableModel<T> extends AbstractTableModel {

    private final Class<T> type;
    private final String[] titles;
    private List<T> values = new ArrayList<T>();
    private List<Boolean> checked = new ArrayList<Boolean>();

    public CheckBoxTableModel(Class<T> type, String checkTitle, String valueTitle) {
        this.type = type;
        this.titles = new String[] {checkTitle, valueTitle};
    }

    /**
     * Replaces the values, none checked.
     */
    public void setValues(List<T> values) {
        this.values = values == null ? new ArrayList<T>() : new ArrayList<T>(values);
        // A new flag list of the same length keeps row i of both lists together.
        checked = new ArrayList<Boolean>();
        for (int i = 0; i < this.values.size(); i++)
            checked.add(Boolean.FALSE);
        fireTableDataChanged();
    }

    public List<T> getSelectedValues() {
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < values.size(); i++) {
            // Rows keep their order: with a, b, c and row 2 ticked the result is [c].
            if (checked.get(i))
                result.add(values.get(i));
        }
        return result;
    }

    @Override
    public int getRowCount() {
        return values.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return titles[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Boolean.class makes a JTable draw and edit column 0 as check boxes.
        return column == 0 ? Boolean.class : type;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 0;
    }

    @Override
    public Object getValueAt(int row, int column) {
        return column == 0 ? checked.get(row) : values.get(row);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column == 0) {
            // Anything but Boolean.TRUE, null included, unticks the row.
            checked.set(row, Boolean.TRUE.equals(value));
            fireTableCellUpdated(row, column);
        }
    }
}
