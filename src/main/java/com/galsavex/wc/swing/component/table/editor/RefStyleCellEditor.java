/*
 * Edits a cell through a borderless combo box and hands the table a RefStyleContainer built from
 * the position of the chosen item.
 */
package com.galsavex.wc.swing.component.table.editor;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.RefStyleContainer;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.border.EmptyBorder;

public class RefStyleCellEditor extends DefaultCellEditor
{
	public RefStyleCellEditor(JComboBox cb)
	{
		super(cb);
		cb.setBorder(new EmptyBorder(0,0,0,0));
	}
	
	public Object getCellEditorValue()
	{
		// Item order in the combo must match the indexes RefStyleContainer expects; with no
		// selection the index passed is -1.
		if (editorComponent instanceof JComboBox)
			return new RefStyleContainer(((JComboBox)editorComponent).getSelectedIndex());
		else
			return super.getCellEditorValue();
	}	

}
