/*
 * Paints a cell as a solid swatch of the Color it holds, given directly or inside a Parameter.
 * When bordering is enabled, selected cells get a yellow line border.
 */
package com.galsavex.wc.swing.component.table.renderer;

import com.galsavex.wc.util.Parameter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class ColorCellRenderer extends JLabel
								implements TableCellRenderer
{
	// fields
	private boolean isBordered;
	private LineBorder selectedBorder = new LineBorder(Color.yellow);
	private EmptyBorder unselectedBorder = new EmptyBorder(0, 0, 0, 0);

	// constructors/finalizers
	
	public ColorCellRenderer(boolean isBordered)
	{
		this.isBordered = isBordered;
		// A JLabel is transparent by default, so without this the background color would not be
		// painted.
		setOpaque(true);
	}

	// instance methods
	
	public Component getTableCellRendererComponent(JTable table, Object cellValue,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		Color currentColor = null;
		if (cellValue instanceof Parameter)
			currentColor = (Color) ((Parameter) cellValue).getValue();
		else
			currentColor = (Color) cellValue;
		
		setBackground(currentColor);
		// Without bordering the border is never touched, so it keeps whatever was set before.
		if (isBordered)
		{
			if (isSelected) 
				setBorder(selectedBorder);
			else
				setBorder(unselectedBorder);
		}
		return this;
	}
}
