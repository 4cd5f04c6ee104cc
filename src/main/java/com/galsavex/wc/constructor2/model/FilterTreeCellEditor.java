/*
 * Edits a filter tree node that holds a Condition by reusing the renderer's one-row table as the
 * editor component. Editing starts only on a double click while a Condition node is selected.
 * getTreeCellEditorComponent then loads the condition into the shared table model and puts editors
 * on the row's cells according to the field type. getCellEditorValue hands back that same
 * Condition, which the model has already changed in place. The combo boxes and meta object are set
 * from outside and kept from one edit to the next.
 */
package com.galsavex.wc.constructor2.model;

import com.galsavex.wc.constructor2.model.table.FilterTableModel;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.sqleditor.filter.Condition;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.renderer.BooleanCellRenderer;
import com.galsavex.wc.util.FieldTypes;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;

/**
 * Редактирует узел-условие дерева фильтра через однострочную таблицу рисовальщика.
 * Редакторы ячеек подбираются по типу поля условия.
 */
public class FilterTreeCellEditor extends DefaultTreeCellEditor
{
	private FilterTreeCellRenderer filterRenderer;
	private JComboBox fieldTypesBox;
	private JComboBox unionTypeBox;
	private MetaObject metaObject;

	public FilterTreeCellEditor(JTree tree, FilterTreeCellRenderer renderer)
	{
		super(tree, renderer);
		this.filterRenderer = renderer;
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value,
		boolean selected, boolean expanded, boolean leaf, int row)
	{
		// Assumes the node's user object is a Condition; isCellEditable lets editing start only
		// for such nodes, and any other object would fail this cast.
		Condition condition = (Condition) ((DefaultMutableTreeNode) value).getUserObject();
		updateFilterTable(filterRenderer.getFilterTableModel(), filterRenderer.getFilterTable(), condition);
		return filterRenderer.getFilterTable();
	}

	/**
	 * Сама редактируемая строка условия: модель таблицы уже записала в неё правку.
	 */
	public Object getCellEditorValue()
	{
		return filterRenderer.getFilterTableModel().getCondition();
	}

	public boolean isCellEditable(EventObject evt)
	{
		// Only a double click on a condition node starts editing.
		if (evt instanceof MouseEvent && ((MouseEvent) evt).getClickCount() == 2 && tree.getSelectionPath() != null)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
			return node.getUserObject() instanceof Condition;
		}
		return false;
	}

	/**
	 * Ставит условие в таблицу и её редакторы: поле, сравнение по типу поля, значение и объединение.
	 */
	public void updateFilterTable(FilterTableModel model, CustomCellTable table, Condition condition)
	{
		model.setCondition(condition);
		model.fireTableStructureChanged();
		table.setModel(model);
		// Without a field combo box, no editor is set on cell (0, 0) here.
		if (fieldTypesBox != null)
		{
			table.setCellEditor(0, 0, new DefaultCellEditor(fieldTypesBox));
		}
		// A meta object set through setMetaObject takes precedence over the condition's own. The
		// field number indexes its array of field types.
		MetaObject mo = metaObject != null ? metaObject : condition.getMetaObject();
		String[] compares = null;
		// The field type picks the compare list for cell (0, 1). A type not listed here leaves
		// compares null, so no compare editor is set.
		switch (mo.getMetaObjectFieldTypes()[condition.getFieldNum()])
		{
			case FieldTypes.UNDEFINED:
				compares = condition.getComparesForNull();
				break;
			case FieldTypes.INTEGER:
			case FieldTypes.DOUBLE:
				compares = condition.getCompares();
				break;
			case FieldTypes.STRING:
			case FieldTypes.CLOB:
				compares = condition.getCompareStrings();
				break;
			case FieldTypes.BOOLEAN:
				compares = condition.getCompareBooleans();
				break;
		}
		if (compares != null)
		{
			table.setCellEditor(0, 1, new DefaultCellEditor(new JComboBox(compares)));
		}
		// Cell (0, 2) gets the Boolean editor only when its current value is a Boolean; other
		// values are left to the table's own editor.
		if (table.getValueAt(0, 2) instanceof Boolean)
		{
			table.setCellEditor(0, 2, new DefaultCellEditor(new BooleanCellRenderer()));
		}
		if (unionTypeBox != null)
		{
			table.setCellEditor(0, 3, new DefaultCellEditor(unionTypeBox));
		}
		// Row 0 is selected so the row being edited is drawn the same way the renderer draws a
		// selected node.
		table.setRowSelectionInterval(0, 0);
		// Column 3 is narrowed to 30 pixels, as the renderer does, so the row keeps its layout
		// while it is being edited.
		table.getColumnModel().getColumn(3).setPreferredWidth(30);
	}

	public void setFieldTypesBox(JComboBox fieldTypesBox)
	{
		this.fieldTypesBox = fieldTypesBox;
	}

	public void setUnionTypeBox(JComboBox unionTypeBox)
	{
		this.unionTypeBox = unionTypeBox;
	}

	public void setMetaObject(MetaObject metaObject)
	{
		this.metaObject = metaObject;
	}
}
