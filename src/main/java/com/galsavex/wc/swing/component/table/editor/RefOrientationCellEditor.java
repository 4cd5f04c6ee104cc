/*
 * Edits a cell through a borderless combo box drawn in a 12-point plain Serif font, and turns the
 * chosen item into a RefOrientationContainer for the table.
 */
package com.galsavex.wc.swing.component.table.editor;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.RefOrientationContainer;
import com.galsavex.wc.util.FontManager;

import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.border.EmptyBorder;

public class RefOrientationCellEditor extends DefaultCellEditor
{
	public RefOrientationCellEditor(JComboBox cb)
	{
		super(cb);
		cb.setBorder(new EmptyBorder(0,0,0,0));
		cb.setFont(FontManager.getFont("Serif", Font.PLAIN, 12));
	}
	
	public Object getCellEditorValue()
	{
		// The container gets the selected index, not the item, so the combo's item order must
		// match the indexes it expects; with nothing selected the index is -1.
		if (editorComponent instanceof JComboBox)
			return new RefOrientationContainer(((JComboBox)editorComponent).getSelectedIndex());
		else
			return super.getCellEditorValue();
	}	
}
