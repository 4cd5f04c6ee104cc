/*
 * Shows a list model as a table, with each list element as a row. Each element must be a
 * MetaObject, and each column reads one metamodel field of it, picked by the matching entry of
 * fields. List events are turned into table events, so tables built on this adapter follow changes
 * to the underlying model.
 */
package com.galsavex.wc.constructor2.view.security;

import com.galsavex.wc.metamodel.valueobject.MetaObject;

import java.util.Arrays;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * Служит для отображения {@link ListModel}'и в JTable 
 * 
 *
 */
public class TableModelAdapter extends AbstractTableModel {
	private ListModel model;
	/**
	 * The column count comes from this array, so columnNames, when given, must have at least as
	 * many entries.
	 */
	private Integer[] fields;
	private String[] columnNames;
	
	public TableModelAdapter(ListModel model, Integer[] fields, String[] columnNames) {
		this.model = model;
		this.fields = fields;
		this.columnNames = columnNames;
		
		model.addListDataListener(new MyListDataListener());
	}
	
	/**
	 * Without explicit names, both lookups fall back to AbstractTableModel's spreadsheet-style
	 * defaults (A, B, C...). A name that is not present gives -1.
	 */
	public int findColumn(String name) {
		int index;
		if (columnNames != null) {
			index = Arrays.asList(columnNames).indexOf(name);
		} else {
			index = super.findColumn(name);
		}
		return index;
	}
	
	public String getColumnName(int column) {
		String name;
		if (columnNames != null) {
			name = columnNames[column];
		} else {
			name = super.getColumnName(column);
		}
		return name;
	}

	public int getRowCount() {
		return model.getSize();
	}

	public int getColumnCount() {
		return fields.length;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return (((MetaObject) model.getElementAt(rowIndex)).getMetaObjectFieldValue(fields[columnIndex]));
	}
	
    private class MyListDataListener implements ListDataListener {
		public void intervalAdded(ListDataEvent e) {
			// Takes the min and max because ListDataEvent does not promise that index0 is the
			// smaller index.
			fireTableRowsInserted(Math.min(e.getIndex0(), e.getIndex1()), Math.max(e.getIndex0(), e.getIndex1()));
		}
	
		public void intervalRemoved(ListDataEvent e) {
			fireTableRowsDeleted(Math.min(e.getIndex0(), e.getIndex1()), Math.max(e.getIndex0(), e.getIndex1()));
		}
	
		public void contentsChanged(ListDataEvent e) {
			fireTableDataChanged();
		}	
	}
	
}
