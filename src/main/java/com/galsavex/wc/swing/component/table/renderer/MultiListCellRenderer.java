/*
 * Shows a list of labelled check entries as one line of text naming the checked labels, with
 * colors and border that reflect selection and focus.
 */
package com.galsavex.wc.swing.component.table.renderer;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class MultiListCellRenderer extends JTextField
		implements TableCellRenderer
{
	private static final Color selectionColor = new Color(154, 189, 230);
	private static final Color focusColor = new Color(39, 67, 131);
	private LineBorder focusBorder = new LineBorder(Color.yellow);
	private LineBorder unfocusBorder = new LineBorder(Color.white);

	public MultiListCellRenderer()
	{
		setBorder(unfocusBorder);
		setBackground(Color.white);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,Object value, boolean
			isSelected,boolean hasFocus, int row, int column)
	{

		// each entry is a [label, checked] pair; checked labels are joined with commas
		String str = "";
		// The value must be a list of two-element lists holding a label and a Boolean. For
		// example, [[a,true],[b,false],[c,true]] yields "a,c", and a list with nothing checked
		// yields an empty string.
		ArrayList<ArrayList<Object>> al = (ArrayList<ArrayList<Object>>) value;

		for (int i = 0; i < al.size(); i++)
		{
			if ((Boolean) al.get(i).get(1))
			{
				// The comma goes before every label except the first one added, so there is no
				// trailing separator.
				if (str.length() > 0)
					str += ",";
				str += al.get(i).get(0);
			}
		}
		setText(str);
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
		if (hasFocus)
		{
			setBackground(focusColor);
			setBorder(focusBorder);
		}
		return this;
	}

}
