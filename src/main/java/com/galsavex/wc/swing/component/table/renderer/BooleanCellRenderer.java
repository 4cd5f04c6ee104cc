/*
 * Draws a boolean cell as a centered check box whose colors and border show selection and focus.
 * The value may be a Boolean or a Parameter holding one.
 */
package com.galsavex.wc.swing.component.table.renderer;

import com.galsavex.wc.swing.component.ValueCheckBox;
import com.galsavex.wc.util.Parameter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class BooleanCellRenderer extends ValueCheckBox 
									implements TableCellRenderer
{
	private static final Color 	selectionColor   = new Color(154,189,230);
	private static final Color 	focusColor		 = new Color(39,67,131);
	private LineBorder 			focusBorder 	 = new LineBorder(Color.yellow);
	private LineBorder 			unfocusBorder	 = new LineBorder(Color.white);
	
	public BooleanCellRenderer() 
	{
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
		setBackground(Color.white); 
		setBorderPainted(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected,
                                                  boolean hasFocus, int row, int column) 
	{
		
		// Reset on every call because the same component draws every cell, so a focus border must
		// not carry over to the next one.
		setBorder(unfocusBorder);
		
		if (isSelected) 
		{
			setBackground(selectionColor);
			setForeground(Color.yellow);
		} 
		else 
		{
			setBackground(Color.white);
			setForeground(Color.black);
		}
		
		// Checked after selection, so a focused cell gets the focus background and yellow border
		// but keeps the foreground chosen above.
		if( hasFocus )
		{
			setBackground(focusColor); 
			setBorder(focusBorder);
		}
		
		if(value instanceof Parameter)
			setSelected((Boolean)((Parameter)value).getValue());
		else
			setSelected((Boolean)value);
		
		return this;
	}
}
