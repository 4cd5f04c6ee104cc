/*
 * Renders every cell by selecting its value in one shared combo box, drawn in 12-point plain
 * Serif. Selected cells get a yellow line border and the others a white one.
 */
package com.galsavex.wc.swing.component.table.renderer;

import com.galsavex.wc.util.FontManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class ComboBoxCellRenderer implements TableCellRenderer
{
	private LineBorder selectedBorder = new LineBorder(Color.yellow);
	private LineBorder unselectedBorder = new LineBorder(Color.white);

	private JComboBox comp;

	public ComboBoxCellRenderer(JComboBox comp)
	{
		this.comp = comp;
		comp.setFont(FontManager.getFont("Serif", Font.PLAIN, 12));
	}

	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected,boolean hasFocus, int row, int column) 
	{
		// If the value is not among the items of a non-editable combo, the previous selection
		// stays shown.
		comp.setSelectedItem(value);
		
		if (isSelected) 
			comp.setBorder(selectedBorder);
		else
			comp.setBorder(unselectedBorder);

		return comp;
	}
}
