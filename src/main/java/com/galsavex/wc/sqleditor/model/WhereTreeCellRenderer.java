/*
 * Paints nodes of the WHERE tree. A condition node is drawn by loading its expression into the
 * shared filterTable's WhereTableModel and returning the table itself. Any other node is drawn as
 * a label with the node's text. The same table also serves the editor, so its model holds
 * whichever expression was rendered or edited last.
 */
package com.galsavex.wc.sqleditor.model;

import com.galsavex.wc.sqleditor.sqle.SQLEExpression;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.swing.component.table.CustomCellTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class WhereTreeCellRenderer extends DefaultTreeCellRenderer {

	private CustomCellTable filterTable;
	private JLabel emptyLabel;
	BufferedImage im;

	public WhereTreeCellRenderer(CustomCellTable filterTable) {
		super();
		emptyLabel = new JLabel();
		this.filterTable = filterTable;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
		boolean expanded, boolean leaf, int row, boolean hasFocus) {

		// Condition rows reuse one table instance: the model's expression is swapped on every
		// paint, and the returned component is only used to draw that row.
		if (((DefaultMutableTreeNode) value).getUserObject() instanceof SQLExpression) {
			((WhereTableModel) filterTable.getModel()).setExpression((SQLEExpression)
				((DefaultMutableTreeNode) value).getUserObject());
			// Row 0's selection follows the tree selection, so the selected condition is
			// highlighted in the table.
			if (selected) {
				filterTable.getSelectionModel().setSelectionInterval(0, 0);
			} else {
				filterTable.getSelectionModel().removeSelectionInterval(0, 0);
			}
			// The column widths are set again on each paint so that the operator and union columns
			// stay narrow.
			filterTable.getColumnModel().getColumn(2).setPreferredWidth(30);
			filterTable.getColumnModel().getColumn(4).setPreferredWidth(30);
			return filterTable;
		}
		emptyLabel.setText(value.toString());
		// Non-condition nodes mark selection by red text rather than a background.
		if (selected)
			emptyLabel.setForeground(Color.RED);
		else
			emptyLabel.setForeground(Color.BLACK);
		return emptyLabel;
	}

	public CustomCellTable getWhereTable() {
		return filterTable;
	}

	public WhereTableModel getWhereTableModel() {
		return (WhereTableModel) filterTable.getModel();
	}
}
