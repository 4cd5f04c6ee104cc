/*
 * A table that chooses the editor and renderer for a cell holding a Parameter by looking up a view
 * registered under the parameter's name. If that view supplies a non-null editor or renderer, it
 * is used. Any other cell, or a view lacking one, falls back to the inherited choice. The
 * constructors only pass their arguments to the parent table.
 */
package com.galsavex.wc.swing.component.table;

import com.galsavex.wc.swing.JTableModified;
import com.galsavex.wc.swing.component.CellView;
import com.galsavex.wc.swing.component.ParamsViewConnector;
import com.galsavex.wc.util.Parameter;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * JTable which works with params object presentations
 *
 */
public class ParamsTable extends JTableModified {
	
	public ParamsTable() {
		super();
	}
	
	public ParamsTable(TableModel m) {
		super(m); 
	}
	
	public ParamsTable(TableModel m, TableColumnModel m1) {
		super(m, m1);
	}
	
	public ParamsTable(TableModel m, TableColumnModel m1, ListSelectionModel m2) {
		super(m, m1, m2);
	}
	
	public ParamsTable(int numRows, int numColumns) {
		super(numRows, numColumns);
	}
	
	public ParamsTable(Vector data, Vector columnNames) {
		super(data, columnNames);
	}
	
	public ParamsTable(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
	}	
	
	/**
	 * The view is looked up on every call rather than cached, so the result follows whatever
	 * ParamsViewConnector returns at that moment.
	 */
	public TableCellEditor getCellEditor(int row, int column) {

		if(getValueAt(row, column) instanceof Parameter) {
			CellView view = ParamsViewConnector.getView(((Parameter)getValueAt(row, column)).getName());
			if(view != null && view.getCellEditor() != null) {
				return view.getCellEditor();
			}
		}
		
		return super.getCellEditor(row, column);
	}	
	
	/**
	 * Same lookup as getCellEditor; for example, a Parameter whose registered view has no renderer
	 * uses the parent table's renderer.
	 */
	public TableCellRenderer getCellRenderer(int row, int column) {
		
		if(getValueAt(row, column) instanceof Parameter) {
			CellView view = ParamsViewConnector.getView(((Parameter)getValueAt(row, column)).getName());
			if(view != null && view.getCellRenderer() != null) {
				return view.getCellRenderer();
			}
		}		
		
		return super.getCellRenderer(row, column);
	}	
}
