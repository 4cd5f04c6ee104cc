/*
 * Wraps another header renderer and replaces the text of chosen columns with an icon from a map
 * keyed by column index. Border, font and insets queries are forwarded to the wrapped renderer,
 * which therefore must be a JComponent.
 */
package com.galsavex.wc.swing.component.table.renderer;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class IconHeaderRenderer extends JComponent implements TableCellRenderer
{
	// fields
	private TableCellRenderer tableCellRenderer;
	private Map<Integer, ImageIcon> icons;
	
	// constructors/finalizers
	
	public IconHeaderRenderer(TableCellRenderer tableCellRenderer, Map<Integer, ImageIcon> icons)
	{
		this.tableCellRenderer = tableCellRenderer;
		this.icons = icons;
	}
	
	// accessing
	
	@Override
	public Border getBorder()
	{
		return ((JComponent)tableCellRenderer).getBorder();
	}
	
	@Override
	public Font getFont()
	{
		return ((Component)tableCellRenderer).getFont();
	}
	
	@Override
	public Insets getInsets()
	{
		return ((JComponent)tableCellRenderer).getInsets();
	}
	
	// instance methods
	
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		// The wrapped renderer does the normal drawing first; the icon is only applied when it
		// returns a JLabel.
		JComponent component = (JComponent)tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (component instanceof JLabel)
		{
		      // Columns absent from the map keep the wrapped renderer's text unchanged.
		      ImageIcon icon = icons.get(column);
		      if (icon != null)
		      {
					((JLabel)component).setText(null); // we don't need the text
					((JLabel)component).setIcon(icon);
		      }
		}
	   
		return component;
	}
}
