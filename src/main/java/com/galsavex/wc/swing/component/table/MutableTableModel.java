/*
 * Keeps column titles, classes and editable flags in three lists indexed by column, and each row
 * as an Object[] whose length always equals the column count. addColumn widens every row with a
 * null cell and fires a structure change; row changes fire row or data events, so a JTable or
 * TableSorter on top follows them.
 */
package com.galsavex.wc.swing.component.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * A table of Object[] rows whose columns (title, class, editable) may be added at any time.
 */
public class MutableTableModel extends AbstractTableModel {

    private List<String> titles = new ArrayList<String>();
    private List<Class<?>> classes = new ArrayList<Class<?>>();
    private List<Boolean> editable = new ArrayList<Boolean>();
    private List<Object[]> rows = new ArrayList<Object[]>();

    /**
     * Columns of the titles, String and read-only.
     */
    public MutableTableModel(String[] titles) {
        for (String title : titles)
            addColumn(title, String.class, false);
    }

    public void addColumn(String title, Class<?> type, boolean edit) {
        titles.add(title);
        classes.add(type);
        editable.add(edit);
        for (int i = 0; i < rows.size(); i++)
            rows.set(i, Arrays.copyOf(rows.get(i), titles.size()));
        fireTableStructureChanged();
    }

    /**
     * The row is copied to the column count: missing cells are null, extra ones dropped.
     */
    public void addRow(Object[] row) {
        // With two columns, {"a"} is stored as {"a", null} and {"a", "b", "c"} as {"a", "b"}; the
        // caller's array itself is never stored.
        rows.add(Arrays.copyOf(row, titles.size()));
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public Object[] getRow(int row) {
        // Returns the stored array itself, so writing into it changes the table without firing any
        // event.
        return rows.get(row);
    }

    /**
     * Removes the rows at the model indexes, in any order.
     */
    public void removeRows(int[] indexes) {
        // Removing from the largest index down keeps the smaller indexes valid; the caller's array
        // is left unsorted.
        int[] sorted = indexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--)
            rows.remove(sorted[i]);
        fireTableDataChanged();
    }

    public void clear() {
        rows.clear();
        fireTableDataChanged();
    }

    /**
     * The rows as a map from the key column to the value column, in row order; a later equal key
     * wins.
     */
    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> getMap(int keyColumn, int valueColumn) {
        // A LinkedHashMap keeps the position where a key first appeared even when a later row
        // replaces its value. The unchecked casts only fail where the caller uses the values.
        Map<K, V> map = new LinkedHashMap<K, V>();
        for (Object[] row : rows)
            map.put((K) row[keyColumn], (V) row[valueColumn]);
        return map;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return titles.size();
    }

    @Override
    public String getColumnName(int column) {
        return titles.get(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return classes.get(column);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Editability is per column; the row is not looked at.
        return editable.get(columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows.get(rowIndex)[columnIndex];
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        rows.get(rowIndex)[columnIndex] = aValue;
        fireTableCellUpdated(rowIndex, columnIndex);
    }
}
