package com.galsavex.wc.swing.component.table.renderer;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps another header renderer and adds a tooltip per column. The wrapped renderer must be a
 * JComponent for the cast and the getters below.
 */
public class TooltipHeaderRenderer extends JComponent implements TableCellRenderer {

	private TableCellRenderer tableCellRenderer;
	private Map<Integer, String> tooltips;

	public TooltipHeaderRenderer(TableCellRenderer aTableCellRenderer, Map<Integer, String> aTooltips) {
		this.tableCellRenderer = aTableCellRenderer;
		this.tooltips = aTooltips;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int rowIndex, int vColIndex) {
		JComponent component = (JComponent) this.tableCellRenderer.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, rowIndex, vColIndex);
		// Keyed by view column index, so a moved column shows the tooltip of its new position.
		String tooltip = this.tooltips.get(vColIndex);
		// With no entry in the map, the component keeps whatever tooltip it already had.
		if (tooltip != null) {
			component.setToolTipText(tooltip);
		}
		return component;
	}

	// the following are necessary so that even if the table's code asks the
	// JComponent-specific api on this class like "getBorder()" it will get the
	// appropriate
	// values from the actual cell renderer
	@Override
	public Border getBorder() {
		return ((JComponent) this.tableCellRenderer).getBorder();
	}

	@Override
	public Font getFont() {
		return ((Component)this.tableCellRenderer).getFont();
	}

	@Override
	public Insets getInsets() {
		return ((JComponent) this.tableCellRenderer).getInsets();
	}

}
