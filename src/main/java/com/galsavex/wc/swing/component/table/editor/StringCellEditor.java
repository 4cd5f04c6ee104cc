/*
 * Edits a cell as a string through a text field, check box or combo box.
 * getTableCellEditorComponent records the Parameter the cell holds, if any, and getCellEditorValue
 * later either writes the edited string into that same Parameter or wraps it in a new
 * StringContainer.
 */
package com.galsavex.wc.swing.component.table.editor;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;
import com.galsavex.wc.util.Parameter;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class StringCellEditor extends DefaultCellEditor
{
	/**
	 * Holds the component given to the constructor so setAction can reach its action map.
	 */
	JComponent comp;
	public Parameter p=null;
	
	public StringCellEditor(JTextField tf)
	{
		super(tf);
		tf.setBorder(new EmptyBorder(0,0,0,0));
		comp=tf;
	}

	public StringCellEditor(JCheckBox tf)
	{
		super(tf);
		tf.setBorder(new EmptyBorder(0,0,0,0));
		comp=tf;
	}

	public StringCellEditor(JComboBox tf)
	{
		super(tf);
		tf.setBorder(new EmptyBorder(0,0,0,0));
		comp=tf;
	}

	
	public Object getCellEditorValue()
	{
		// The delegate's value is the field text, "true" or "false" for a check box, or the
		// selected item for a combo box, which must not be null here.
		String s=super.getCellEditorValue().toString();
		if (p!=null){
			p.setValue(s);
			return p;
		}
		return new StringContainer(s);
	}	
	
	public void setAction(Object key,Action act){
		// Climbs three parents up the action-map chain, so each of those parents must be set or
		// this throws NullPointerException.
		comp.getActionMap().getParent().getParent().getParent().put(key, act);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {

		// Remembers the Parameter so getCellEditorValue can write back into it. Other values
		// clear p.
		if (value instanceof Parameter)
			p=(Parameter)value;
		else
			p=null;
		
		return super.getTableCellEditorComponent(table, value, isSelected, row,
				column);
	}
	
}
