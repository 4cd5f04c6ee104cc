/*
 * Extends the table so that editors and renderers can be chosen per cell, per column, or by the
 * runtime class of the cell value. getCellEditor first checks a row-by-column editor matrix, which
 * is built when the first per-cell or per-column override is set. If that gives nothing and spec
 * editors are on, it looks in a class-to-editor map, then falls back to the inherited choice.
 * getCellRenderer checks renderers keyed by model column, then, when enabled, a class-to-renderer
 * map, then the inherited choice. Every constructor fills both class maps with defaults, and
 * setModel makes the matrix stale so the next override rebuilds it. The Delete key can also be
 * bound to notify listeners of the selected rows, and Enter can be rebound to move along a row or
 * down a column.
 */
package com.galsavex.wc.swing.component.table;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;
import com.galsavex.wc.swing.JTableModified;
import com.galsavex.wc.swing.component.TristateCheckBox;
import com.galsavex.wc.swing.component.table.container.IdContainer;
import com.galsavex.wc.swing.component.table.editor.IdCellEditor;
import com.galsavex.wc.swing.component.table.editor.NumberCellEditor;
import com.galsavex.wc.swing.component.table.editor.TristateBooleanCellEditor;
import com.galsavex.wc.swing.component.table.renderer.BooleanCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.ColorCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.FontCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.IdCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.NumberCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.StringCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.TristateBooleanCellRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Implements some features included allowing change cell editors,
 * setting model cell constraints.  
 *
 */
public class CustomCellTable extends JTableModified {
	// list of cell editors(row and column must be specified)
	private TableCellEditor[][] editors = null; 
	/**
	 * True once the editors matrix exists; while false, getCellEditor ignores the matrix and the
	 * next override rebuilds it at the current size.
	 */
	private boolean initEditors = false;
	private boolean useSpecRenderers = false; // specified to use or to not use
	private boolean useSpecEditors = false; // specified to use or to not use
	/**
	 * Keyed by the exact runtime class of a cell value, so a subclass does not match its
	 * superclass entry.
	 */
	private HashMap specRenderers = new HashMap();
	/**
	 * Keyed by model column index, so a renderer stays with its data column when the view reorders
	 * columns.
	 */
	private HashMap columnRenderers = new HashMap();
	/**
	 * Exact-class lookup, as for specRenderers.
	 */
	private HashMap specEditors = new HashMap();
	/**
	 * Created on the first enabling call to setUseDeleteRow and reused afterwards.
	 */
	DeleteAction delAction;
	/**
	 * Null until the first listener is added.
	 */
	ArrayList deleteRowsListeners; // listeners of delete rows action
	
	/**
	 * Each constructor runs the inherited constructor, then registers the default renderers and
	 * editors by value class.
	 */
	public CustomCellTable() {
		super();
		this.initSpecRenderers();
		this.initSpecEditors();
	}
	
	public CustomCellTable(TableModel m) {
		super(m); 
		this.initSpecRenderers();
		this.initSpecEditors();
	}
	
	public CustomCellTable(TableModel m, TableColumnModel m1) {
		super(m, m1);
		this.initSpecRenderers();
		this.initSpecEditors();
	}
	
	public CustomCellTable(TableModel m, TableColumnModel m1, ListSelectionModel m2) {
		super(m, m1, m2);
		this.initSpecRenderers();
		this.initSpecEditors();
	}
	
	public CustomCellTable(int numRows, int numColumns) {
		super(numRows, numColumns);
		this.initSpecRenderers();
		this.initSpecEditors();
	}
	
	public CustomCellTable(Vector data, Vector columnNames) {
		super(data, columnNames);
		this.initSpecRenderers();
		this.initSpecEditors();
	}
	
	public CustomCellTable(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
		this.initSpecRenderers();
		this.initSpecEditors();
	}

	/**
	 * Column renderers set through setColumnRenderer apply whether this flag is on or off.
	 */
	public void useSpecRenderers(boolean bool) {
		useSpecRenderers = bool;
	}
	
	/**
	 * Affects only cells outside the editors matrix, because cells inside it always return their
	 * matrix entry.
	 */
	public void useSpecEditors(boolean bool) {
		useSpecEditors = bool;
	}
	
	/**
	 * Rows or columns beyond the current counts are ignored without error. For example, on a 3x2
	 * table setCellEditor(1, 0, e) builds a 3x2 matrix and then stores e at [1][0]. Rows added
	 * later fall outside the matrix and resolve as if no override existed.
	 */
	public void setCellEditor(int row, int column, TableCellEditor e) {
		if(row > this.getRowCount() - 1 ||
		   column > this.getColumnCount() - 1) {
			return;
		}
		
		if(!initEditors) {
			editors = new TableCellEditor[this.getRowCount()][this.getColumnCount()];
			for(int i = 0; i < this.getRowCount(); i++) {
				for(int j = 0; j < this.getColumnCount(); j++) {
					// initEditors is still false here, so each cell stores the editor it resolves
					// to at this moment, including a spec editor when those are enabled; later
					// changes to the spec map or flag do not reach these cells.
					editors[i][j] = this.getCellEditor(i, j);
				}
			}		
			initEditors = true;
		}				
		
		editors[row][column] = e;
	}
	
	// Sets Editor for specified column
	public void setColumnCellEditor(int column, TableCellEditor e) {		
		if(column > this.getColumnCount() - 1) {
			return;
		}
		
		// The first override builds the matrix as setCellEditor does; later calls replace the
		// column in the matrix, for the rows and columns it was built with.
		if(!initEditors) {
			editors = new TableCellEditor[this.getRowCount()][this.getColumnCount()];
			for(int i = 0; i < this.getRowCount(); i++) {
				for(int j = 0; j < this.getColumnCount(); j++) {
					if(j == column) {
						editors[i][j] = e;
					} else {
						editors[i][j] = this.getCellEditor(i, j);
					}
				}
			}		
			initEditors = true;
		} else {
			// All matrix rows have the same length, so the bound check covers every row or none. A
			// column added after the matrix was built is therefore left without the override.
			for(int i = 0; i < editors.length && column < editors[i].length; i++) {
				editors[i][column] = e;
			}
		}
	}	
	
	/**
	 * Resolution order: a matrix entry when the cell lies inside the matrix, otherwise the spec
	 * editor for the value's class when enabled, otherwise the inherited editor.
	 */
	public TableCellEditor getCellEditor(int row, int column) {
		TableCellEditor res = null;
		// For cells inside the matrix, useSpecEditors and the spec map are no longer consulted.
		if(initEditors && row < editors.length && column < editors[row].length) {
			res = editors[row][column];
		} else {
			if(!useSpecEditors) {
				res = super.getCellEditor(row, column);
			} else {
				// getValueAt takes view indexes, so the class looked up is that of the value
				// displayed in this cell.
				Object o = this.getValueAt(row, column); // get table cell object
				if(o != null) {
					// A null cell value skips the map and falls through to the inherited editor.
					res = (TableCellEditor)specEditors.get(o.getClass());					
				}
				if(res == null) {
					res = super.getCellEditor(row, column);
				}
			}
		}
		
		return res;
	}
	
	public void setSpecRenderer(Class cl, TableCellRenderer r) {
		specRenderers.put(cl, r);		
	}
	
	/**
	 * Returns null when nothing is registered for exactly this class.
	 */
	public Object getSpecEditor(Class cl) {
		return specEditors.get(cl);
	}
	
	public Object getSpecRenderer(Class cl) {
		return specRenderers.get(cl);
	}
	
	public void setSpecEditor(Class cl, TableCellEditor r) {
		specEditors.put(cl, r);
	}
	
	/**
	 * A renderer for every cell of the model column, taking precedence over the spec renderers.
	 */
	public void setColumnRenderer(int column, TableCellRenderer r) {
		columnRenderers.put(column, r);
	}

	/**
	 * For example, an Integer cell with no column renderer and spec renderers on uses the
	 * NumberCellRenderer registered at construction; with spec renderers off it uses the inherited
	 * renderer.
	 */
	public TableCellRenderer getCellRenderer(int row, int column) {
		// The view column index is converted because columnRenderers is keyed by model index.
		TableCellRenderer res = (TableCellRenderer) columnRenderers.get(convertColumnIndexToModel(column));
		if(res != null)
			return res;
		
		if(!useSpecRenderers) {
			res = super.getCellRenderer(row, column);
		} else {
			Object o = this.getValueAt(row, column); // get table cell object
			if(o != null) {
				res = (TableCellRenderer)specRenderers.get(o.getClass());
			} 
			if(res == null) {
				res = super.getCellRenderer(row, column);
			}		
		}
		
		return res;
	}
	
	/**
	 * Sets new table model, resets custom cell editors
	 */
	public void setModel(TableModel m) {
		super.setModel(m);
		// The old matrix is ignored from now on and is rebuilt only when setCellEditor or
		// setColumnCellEditor is next called.
		initEditors = false;
	}
	
	/**
	 * If enabled = true - when Delete pressed at keyboard, delete rows listeners
	 * are notified about selected rows, otherwise - nothing
	 */
	public void setUseDeleteRow(boolean enabled) {
		// This map is consulted while the table or any of its descendants has focus, so Delete
		// also works while a cell editor component is focused.
		InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);		
		if(enabled) {
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteRow");
			
			// The action is registered only once; disabling removes just the key binding, so
			// re-enabling reuses the same action.
			if(delAction == null) {
				ActionMap amap = getActionMap();
				delAction = new DeleteAction();
				amap.put("deleteRow", delAction);
			}
		} else {
			imap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));					
		}
	}

	/**
	 * If enabled = true - when Enter pressed after editing some cell - go to next cell in row, 
	 * otherwise - in column
	 */	
	public void setNextColumnByEnter(boolean enabled) {
		// Changes the parent maps rather than the table's own maps. The bound names
		// selectNextColumnCell and selectNextRowCell are resolved through the table's action map.
		InputMap in1 = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).getParent();
		InputMap in2 = getInputMap(WHEN_IN_FOCUSED_WINDOW).getParent();
		if(enabled) {
			in1.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 
					"selectNextColumnCell");
			
			// A focused-window map may only have a ComponentInputMap for the same component as its
			// parent, so one bound to this table is created and attached when none exists.
			if(in2 == null) {				
				in2 = new ComponentInputMap(this);
				in2.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
						"selectNextColumnCell");
				getInputMap(WHEN_IN_FOCUSED_WINDOW).setParent(in2);
			} else {
				in2.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
						"selectNextColumnCell");				
			}
		} else {
			in1.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 
			        "selectNextRowCell");
			
			if(in2 == null) {				
				in2 = new ComponentInputMap(this);
				in2.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
						"selectNextRowCell");
				getInputMap(WHEN_IN_FOCUSED_WINDOW).setParent(in2);
			} else {
				in2.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
						"selectNextRowCell");			
			}			
		}
	}
	
	/**
	 * Notifies delete rows listeners about rows selected in the table
	 */
	private class DeleteAction extends AbstractAction {

		/**
		 * Each listener gets the event source cast to CustomCellTable and its selected rows in
		 * view indexes; an empty selection gives an empty array. With no listeners added, nothing
		 * happens.
		 */
		public void actionPerformed(ActionEvent e) {
			if(CustomCellTable.this.deleteRowsListeners != null) {
				for(int i = 0; i < CustomCellTable.this.deleteRowsListeners.size(); i++) {
					((DeleteRowsListener)CustomCellTable.this.deleteRowsListeners.get(i)).
					deleteRows((CustomCellTable)e.getSource(), 				
						((CustomCellTable)e.getSource()).getSelectedRows());
				}
			}
		}
		
	}
	
	private void initSpecRenderers() {
		specRenderers.put(String.class, new StringCellRenderer());
		specRenderers.put(Boolean.class, new BooleanCellRenderer());
		specRenderers.put(Integer.class, new NumberCellRenderer());
		specRenderers.put(Long.class, new NumberCellRenderer());		
		specRenderers.put(Double.class, new NumberCellRenderer());
		specRenderers.put(Float.class, new NumberCellRenderer());
		specRenderers.put(Color.class, new ColorCellRenderer(true));
		specRenderers.put(Font.class, new FontCellRenderer());
		specRenderers.put(IdContainer.class, new IdCellRenderer());
		specRenderers.put(StringContainer.class, new StringCellRenderer());
		// Both StringContainer types share a single renderer instance.
		specRenderers.put(com.galsavex.wc.swing.component.table.container.StringContainer.class, specRenderers.get(StringContainer.class));
		specRenderers.put(TristateCheckBox.State.class, new TristateBooleanCellRenderer());
	}
	
	/**
	 * String, Color, Font and StringContainer values have renderers but no editors, so their cells
	 * use the inherited editor even when spec editors are on.
	 */
	private void initSpecEditors() {
		specEditors.put(Boolean.class, new DefaultCellEditor(new BooleanCellRenderer()));
		// number type codes: 0 - integer, 1 - double, 2 - float, 3 - long
		specEditors.put(Integer.class, new NumberCellEditor(new JTextField(), 0));	
		specEditors.put(Long.class, new NumberCellEditor(new JTextField(), 3));
		specEditors.put(Double.class, new NumberCellEditor(new JTextField(), 1));
		specEditors.put(Float.class, new NumberCellEditor(new JTextField(), 2));
		specEditors.put(IdContainer.class, new IdCellEditor(new JTextField()));
		specEditors.put(TristateCheckBox.State.class, new TristateBooleanCellEditor(new TristateBooleanCellRenderer()));
	}

	/**
	 * Listeners are notified in the order they were added; adding one twice makes it notified
	 * twice.
	 */
	public void addDeleteRowsListener(DeleteRowsListener l) {
		if(deleteRowsListeners == null) {
			deleteRowsListeners = new ArrayList();
		}
		deleteRowsListeners.add(l);
	}
	
	/**
	 * Removes one occurrence; does nothing when no listener was ever added.
	 */
	public void removeDeleteRowsListener(DeleteRowsListener l) {
		if(deleteRowsListeners != null) {
			deleteRowsListeners.remove(l);
		}
	}
}
