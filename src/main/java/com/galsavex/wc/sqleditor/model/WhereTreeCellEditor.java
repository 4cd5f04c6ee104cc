/*
 * Edits a WHERE-condition tree node in place, using the renderer's shared CustomCellTable as the
 * editor component. The static operator lists decide which comparison operators the column 2 combo
 * box offers for each field type. getTreeCellEditorComponent loads the selected node's expression
 * into the renderer's WhereTableModel and rebuilds the per-cell editors through updateWhereTable.
 * getCellEditorValue returns that same expression object, so the edits land directly on it.
 * setFromBox must be called before editing, because its combo box backs the column 0 editor.
 */
package com.galsavex.wc.sqleditor.model;

import com.galsavex.wc.sqleditor.sqle.SQLEExpression;
import com.galsavex.wc.sqleditor.sqle.SQLEFactory;
import com.galsavex.wc.sqleditor.sqle.SQLEField;
import com.galsavex.wc.sqleditor.sqle.SQLEFrom;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.editor.StringCellEditor;
import com.galsavex.wc.util.FieldTypes;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

public class WhereTreeCellEditor extends DefaultTreeCellEditor {

	/**
	 * Each list is built from SQLOperator.operators strings and starts with the same entry, so
	 * that entry is the fallback when a field type change drops the current operator.
	 */
	private static String[] comparesForNull = {
			SQLOperator.operators.toString(13),
			SQLOperator.operators.toString(14)};
	private static String[] compares = {
			SQLOperator.operators.toString(13),
			SQLOperator.operators.toString(14),
			SQLOperator.operators.toString(10),
			SQLOperator.operators.toString(9),
			SQLOperator.operators.toString(12),
			SQLOperator.operators.toString(11)};
	private static String[] compareStrings = {
			SQLOperator.operators.toString(13),
			SQLOperator.operators.toString(14)};
	private static String[] compareBooleans = {
			SQLOperator.operators.toString(13)};

	private WhereTreeCellRenderer renderer;
	private JComboBox fromBox;
	private DefaultCellEditor unionEditor;
	private SQLEFactory factory;

	public WhereTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer, SQLEFactory factory) {
		super(tree, renderer);
		this.factory = factory;
		this.renderer = (WhereTreeCellRenderer)renderer;
		// One union combo editor is built here and reused for column 4 of every edited condition.
		String[] unions = { "\u0438", "\u0438\u043b\u0438" };
		JComboBox unionBox = new JComboBox(unions);
		unionEditor = new DefaultCellEditor(unionBox);
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value,
		boolean selected, boolean expanded, boolean leaf, int row) {

		// The node comes from the tree's selection path, not from the value argument, so the
		// edited expression is always the selected node's.
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) tree.getSelectionPath().
			getLastPathComponent();
		SQLEExpression expr = (SQLEExpression) treeNode.getUserObject();
		((WhereTableModel)renderer.getWhereTable().getModel()).setExpression(expr);
		updateWhereTable(renderer.getWhereTableModel(), renderer.getWhereTable(), expr);
		return renderer.getWhereTable();
	}

	public Object getCellEditorValue() {
		return renderer.getWhereTableModel().getExpression();
	}

	public boolean isCellEditable(EventObject evt) {
		// Editing starts only on a double click on a node holding an SQLExpression; single clicks
		// and other events return false.
		if (evt instanceof MouseEvent && ((MouseEvent)evt).getClickCount() == 2) {
			DefaultMutableTreeNode mtNode = (DefaultMutableTreeNode) tree.getSelectionPath().
				getLastPathComponent();
			if (mtNode.getUserObject() instanceof SQLExpression) {
				return true;
			}
		}
		return false;
	}

	public void updateWhereTable(WhereTableModel model, CustomCellTable table, SQLEExpression expr) {
		model.setExpression(expr);
		// The structure change makes the table rebuild its columns for the new expression before
		// the cell editors and widths are set on them.
		model.fireTableStructureChanged();
		table.setModel(model);
		table.setCellEditor(0, 0, new DefaultCellEditor(fromBox));
		// The current table in column 0 decides which fields the column 1 combo offers.
		SQLEFrom mtbl = (SQLEFrom) table.getValueAt(0, 0);
		table.setCellEditor(0, 1,
			new DefaultCellEditor(new JComboBox(factory.getStrategyClient().getFromFields(mtbl).
				toArray())));
		SQLEField mfld = (SQLEField) table.getValueAt(0, 1);
		JComboBox compareBox = null;
		// The field type chooses the operator list; a type not matched by any case keeps the
		// column 2 editor it already had.
		int fldType = factory.getStrategyClient().getFieldType(mfld);
		String oldValue = (String) table.getValueAt(0, 2);
		// pick the comparison operators offered for the field type
		switch (fldType) {
		case FieldTypes.UNDEFINED:
			compareBox = new JComboBox(getComparesForNull());
			table.setCellEditor(0, 2, new DefaultCellEditor(compareBox));
			// If the stored operator isn't offered for this type, it is reset to the list's first
			// entry. This goes through the model's setValueAt, so the expression changes and the
			// parent is notified. For example, an INTEGER field using compares' third entry, once
			// switched to a BOOLEAN field, gets compareBooleans' single entry.
			if (((DefaultComboBoxModel) compareBox.getModel()).getIndexOf(oldValue) < 0)
				table.setValueAt(compareBox.getItemAt(0), 0, 2);
			break;
		case FieldTypes.INTEGER:
			compareBox = new JComboBox(getCompares());
			table.setCellEditor(0, 2, new DefaultCellEditor(compareBox));
			if (((DefaultComboBoxModel) compareBox.getModel()).getIndexOf(oldValue) < 0)
				table.setValueAt(compareBox.getItemAt(0), 0, 2);
			break;
		case FieldTypes.STRING:
			compareBox = new JComboBox(getCompareStrings());
			table.setCellEditor(0, 2, new DefaultCellEditor(compareBox));
			if (((DefaultComboBoxModel) compareBox.getModel()).getIndexOf(oldValue) < 0)
				table.setValueAt(compareBox.getItemAt(0), 0, 2);
			// Only STRING fields install a text editor for column 3; for other types column 3
			// keeps its previous editor.
			table.setCellEditor(0, 3, new StringCellEditor(new JTextField()));
			break;
		case FieldTypes.BOOLEAN:
			compareBox = new JComboBox(getCompareBooleans());
			table.setCellEditor(0, 2, new DefaultCellEditor(compareBox));
			if (((DefaultComboBoxModel) compareBox.getModel()).getIndexOf(oldValue) < 0)
				table.setValueAt(compareBox.getItemAt(0), 0, 2);
			break;
		case FieldTypes.DOUBLE:
			compareBox = new JComboBox(getCompares());
			table.setCellEditor(0, 2, new DefaultCellEditor(compareBox));
			if (((DefaultComboBoxModel) compareBox.getModel()).getIndexOf(oldValue) < 0)
				table.setValueAt(compareBox.getItemAt(0), 0, 2);
			break;
		case FieldTypes.CLOB:
			compareBox = new JComboBox(getCompareStrings());
			table.setCellEditor(0, 2, new DefaultCellEditor(compareBox));
			if (((DefaultComboBoxModel) compareBox.getModel()).getIndexOf(oldValue) < 0)
				table.setValueAt(compareBox.getItemAt(0), 0, 2);
			break;
		}
		table.setCellEditor(0, 4, unionEditor);
		// Row 0 is selected so the edited condition looks selected, as the renderer draws it for a
		// selected node.
		table.setRowSelectionInterval(0, 0);
		table.getColumnModel().getColumn(2).setPreferredWidth(30);
		table.getColumnModel().getColumn(4).setPreferredWidth(30);
	}

	public void setFromBox(JComboBox fromBox) {
		this.fromBox = fromBox;
	}

	public static String[] getCompares() {
		return compares;
	}

	public static String[] getComparesForNull() {
		return comparesForNull;
	}

	public static String[] getCompareStrings() {
		return compareStrings;
	}

	public static String[] getCompareBooleans() {
		return compareBooleans;
	}
}
