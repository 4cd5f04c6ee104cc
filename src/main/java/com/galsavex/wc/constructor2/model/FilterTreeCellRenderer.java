/*
 * Draws tree nodes. A node holding a Condition is drawn as the shared one-row filter table, after
 * that condition is loaded into the table's model; any other node is drawn as a label with its
 * text. The same table and label are returned for every node, so each call overwrites what the
 * previous call left. FilterTreeCellEditor edits through this same table.
 */
package com.galsavex.wc.constructor2.model;

import com.galsavex.wc.constructor2.model.table.FilterTableModel;
import com.galsavex.wc.sqleditor.filter.Condition;
import com.galsavex.wc.swing.component.table.CustomCellTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Рисует узел-условие фильтра одной строкой таблицы условий, прочие узлы - надписью.
 */
public class FilterTreeCellRenderer extends DefaultTreeCellRenderer
{
	private CustomCellTable filterTable;
	private JLabel emptyLabel;

	public FilterTreeCellRenderer(CustomCellTable filterTable)
	{
		super();
		emptyLabel = new JLabel();
		this.filterTable = filterTable;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
		boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
		if (userObject instanceof Condition)
		{
			// The table's model must be a FilterTableModel, or the cast in getFilterTableModel
			// fails.
			getFilterTableModel().setCondition((Condition) userObject);
			if (selected)
			{
				filterTable.getSelectionModel().setSelectionInterval(0, 0);
			}
			else
			{
				filterTable.getSelectionModel().removeSelectionInterval(0, 0);
			}
			filterTable.getColumnModel().getColumn(3).setPreferredWidth(30);
			return filterTable;
		}
		emptyLabel.setText(String.valueOf(value));
		// A selected non-condition node is marked by red text, not by a selection background.
		emptyLabel.setForeground(selected ? Color.RED : Color.BLACK);
		return emptyLabel;
	}

	public CustomCellTable getFilterTable()
	{
		return filterTable;
	}

	public FilterTableModel getFilterTableModel()
	{
		return (FilterTableModel) filterTable.getModel();
	}
}
