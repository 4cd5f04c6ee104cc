/*
 * Holds a text field, an optional CLOBContainer and a fallback string for a table cell editor; the
 * value handed back to the table is the container when one is set, otherwise the string, which
 * starts empty.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.swing.component.table.container.CLOBContainer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class CLOBCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
	
	CLOBContainer clob;
	JTextField editor;
	String currentValue = new String("");
	protected static final String EDIT = "edit";

	public CLOBCellEditor(JTextField editor) {
		this.editor = editor;		
	}

	/**
	 * Сигнализация о запуске нового окна редактирования
	 */
	public void actionPerformed(ActionEvent e){
		// Reacts only to events whose action command equals EDIT; any other command is ignored.
		if(EDIT.equals(e.getActionCommand())){
			System.out.println("action");
		}
	}

	@Override
	public Object getCellEditorValue() {
		if(clob != null)
			return clob;
		return currentValue;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		return null;
	}
}
