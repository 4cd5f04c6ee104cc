/*
 * Edits a three-state check-box cell. currentValue is taken from the cell's value when editing
 * starts, updated on each mouse press and action event, and returned to the table.
 */
package com.galsavex.wc.swing.component.table.editor;

import com.galsavex.wc.swing.component.TristateCheckBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TristateBooleanCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
	TristateCheckBox editor;
	TristateCheckBox.State currentValue = TristateCheckBox.NOT_SELECTED;

	protected static final String EDIT = "edit";

	public TristateBooleanCellEditor(final TristateCheckBox editor)
	{
		this.editor = editor;
		this.editor.setActionCommand(EDIT);
		this.editor.addActionListener(this);
		this.editor.addMouseListener(new MouseAdapter()
		{

			@Override
			public void mousePressed(MouseEvent e)
			{
				// Captures the box's state at press time, before the click's action event updates
				// it again.
				currentValue = TristateBooleanCellEditor.this.editor.getState();
			}
			
		});
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (EDIT.equals(e.getActionCommand()))
		{
			currentValue = editor.getState();
		}
	}

	@Override
	public Object getCellEditorValue()
	{
		return currentValue;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column)
	{
		// The value must be a TristateCheckBox.State or null; any other type throws
		// ClassCastException.
		currentValue = (TristateCheckBox.State)value;
		return editor;
	}
}
