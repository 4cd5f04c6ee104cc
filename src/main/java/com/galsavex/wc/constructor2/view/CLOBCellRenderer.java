/*
 * Draws a table cell holding a CLOBContainer as a text field showing its data. The one component
 * is reused for every cell, so each call resets the border and picks colours anew, with focus
 * applied last so it overrides the background and border.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.swing.component.table.container.CLOBContainer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class CLOBCellRenderer extends JTextField implements TableCellRenderer{

	private final static Color selectionBColor = new Color(154, 189, 230);
	private final static Color selectionFColor = new Color(204, 255, 204);
	private final static Color focusColor = new Color(39, 67, 131);
	
	private LineBorder focusBorder;
	private LineBorder unfocusBorder;
	
	public CLOBCellRenderer(){
		super();
		
		focusBorder = new LineBorder(Color.yellow);
		unfocusBorder = new LineBorder(Color.white);
		this.setBorder(unfocusBorder);
		this.setBackground(Color.white);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		this.setBorder(unfocusBorder);
		
		if(isSelected){
			this.setBackground(selectionBColor);
			this.setForeground(selectionFColor);
		}else{
			this.setBackground(Color.white);
			// Each cell must hold a non-null CLOBContainer, because value is cast and dereferenced
			// without a check.
			this.setForeground(((CLOBContainer)value).getLinkColor());
		}
		// Because this comes after the selection step, focus gives its background to selected and
		// unselected cells alike, while the foreground stays as set above.
		if(hasFocus){
			this.setBackground(focusColor);
			this.setBorder(focusBorder);
		}
		this.setText(""+((CLOBContainer)value).getData());
		return this;
	}
	
}
