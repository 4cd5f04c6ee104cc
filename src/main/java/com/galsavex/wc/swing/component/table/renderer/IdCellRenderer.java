/*
 * Draws an IdContainer cell as a centered text field showing the container's value. The text takes
 * the container's id color unless the cell is selected.
 */
package com.galsavex.wc.swing.component.table.renderer;

import com.galsavex.wc.swing.component.table.container.IdContainer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class IdCellRenderer extends JTextField
								implements TableCellRenderer
{
	private static final Color selectionColor = new Color(154, 189, 230);
	private static final Color focusColor = new Color(39, 67, 131);
	private LineBorder focusBorder = new LineBorder(Color.yellow);
	private LineBorder unfocusBorder = new LineBorder(Color.white);

	public IdCellRenderer()
	{
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorder(unfocusBorder);
		setBackground(Color.white);
	}

	public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{

		setBorder(unfocusBorder);
		if (isSelected)
		{
			setBackground(selectionColor);
			// Selected cells drop the id color and use gray instead.
			setForeground(Color.gray);
		}
		else
		{
			setBackground(Color.white);
			// The value must be an IdContainer; any other type throws ClassCastException here.
			setForeground(((IdContainer) value).getIdColor());
		}

		// Focus overrides the background and border set above but keeps the foreground.
		if (hasFocus)
		{
			setBackground(focusColor);
			setBorder(focusBorder);
		}

		setText(""+((IdContainer) value).getValue());
		return this;
	}
}
