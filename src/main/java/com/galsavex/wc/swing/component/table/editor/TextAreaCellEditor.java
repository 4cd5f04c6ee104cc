/*
 * Edits multi-line text through a blank button that opens a dialog with a scrollable text area.
 * The cell's TextAreaContainer text is copied in when editing starts, loaded into the area on each
 * click and read back after the dialog returns. That text is then wrapped in a new
 * TextAreaContainer for the table.
 */
package com.galsavex.wc.swing.component.table.editor;

import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.table.container.TextAreaContainer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

public class TextAreaCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
	JDialog parent;
	String currentText = "";
	/**
	 * Static, so every instance shares the same dialog title.
	 */
	static String title = "Текст";
	JButton button;
	EscapeDialogExt dialog;
	JTextArea textArea;

	protected static final String EDIT = "edit";
	
	public TextAreaCellEditor(JDialog parent)
	{
		this.parent = parent;
		button = new JButton("");
		button.setActionCommand(EDIT);
		button.addActionListener(this);
		button.setBorderPainted(false);
		button.setFocusPainted(false);
		button.setBackground(Color.white);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (EDIT.equals(e.getActionCommand()))
		{

			// Built once on the first click and reused; only the text and the position are reset
			// on each click.
			if (dialog == null)
			{
				dialog = new EscapeDialogExt(parent, title, true, 1);
				dialog.setSize(320, 240);
				textArea = new JTextArea();
				textArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
				dialog.add(new JScrollPane(textArea), BorderLayout.CENTER);
			}
			textArea.setText(currentText);
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
			currentText = textArea.getText();
		}
		// Sits outside the command check, so any action event ends editing.
		fireEditingStopped();
	}
	
	@Override
	public Object getCellEditorValue()
	{
		return new TextAreaContainer(currentText);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column)
	{
		currentText = ((TextAreaContainer) value).getValue();
		return button;
	}
}
