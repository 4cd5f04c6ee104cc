/*
 * Draws a number cell as right-aligned text formatted with a NumberFormat. The number is read from
 * a Parameter, an IntObjectId or the value itself, and the cell is colored for selection and
 * focus.
 */
package com.galsavex.wc.swing.component.table.renderer;

import com.galsavex.wc.util.Parameter;
import com.galsavex.wc.util.id.IntObjectId;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class NumberCellRenderer extends JTextField 
								implements TableCellRenderer
{
	// fields
	
	private static final Color 	selectionColor    = new Color(154,189,230);
	private static final Color 	focusColor		  = new Color(39,67,131);
	private LineBorder 			focusBorder 	  = new LineBorder(Color.yellow);
	private LineBorder 			unfocusBorder	  = new LineBorder(Color.white);
	private NumberFormat nf;
	
	// constructors/finalizers
	
	public NumberCellRenderer() 
	{
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
		setBorder(unfocusBorder);
		setBackground(Color.white);
		// An English-locale format groups thousands with commas and uses a dot decimal point with
		// at most three fraction digits, so 1234.5678 shows as "1,234.568".
		nf=NumberFormat.getInstance(new Locale("en"));
	}
	
	// implementation TableCellRenderer

	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected,
                                                  boolean hasFocus, int row, int column) 
	{
		
		setBorder(unfocusBorder);
		if (isSelected) {
			setBackground(selectionColor);
			setForeground(Color.yellow);
		}
		else 
		{
			setBackground(Color.white);
			setForeground(Color.black);
		}
		
		if( hasFocus )
		{
			setBackground(focusColor); 
			setBorder(focusBorder);
		}
		// NumberFormat.format throws IllegalArgumentException for anything that is not a Number,
		// so a Parameter must hold a number.
		if(value instanceof Parameter)
			setText(nf.format(((Parameter)value).getValue()));
		else if(value instanceof IntObjectId)
			setText(nf.format(((IntObjectId)value).getIntValue()));
		else
			setText(nf.format(value));
		
		return this;
	}
	
	/**
	 * The new format is used for every later render; existing cells show it only once the table
	 * repaints.
	 */
	public void setNumberFormat(NumberFormat nf){
		this.nf=nf;
	}
}
