/*
 * Shows a Font cell, given directly or inside a Parameter, as centered text naming the font and
 * its size, with a yellow border on selected cells.
 */
package com.galsavex.wc.swing.component.table.renderer;

import com.galsavex.wc.util.Parameter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class FontCellRenderer extends JLabel implements TableCellRenderer
{
	private LineBorder selectedBorder = new LineBorder(Color.yellow);
	private EmptyBorder unselectedBorder = new EmptyBorder(0, 0, 0, 0);

	public FontCellRenderer()
	{
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object cellValue,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		Font font = null;
		if (cellValue instanceof Parameter)
			font = (Font) ((Parameter) cellValue).getValue();
		else
			font = (Font) cellValue;

		// A 12-point Serif font gives "Serif, 12"; a null value throws NullPointerException here.
		setText(font.getName() + ", " + font.getSize());

		// The border is set on every call because the one label draws every cell.
		if (isSelected)
			setBorder(selectedBorder);
		else
			setBorder(unselectedBorder);

		return this;
	}
}
