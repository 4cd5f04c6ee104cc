/*
 * Edits a symbol cell through a white button; clicking it opens a dialog holding a Font2DTest
 * panel where a symbol is picked. getTableCellEditorComponent stores the cell's SymbolContainer,
 * actionPerformed hands it to the panel, runs the dialog and reads the choice back.
 * fireEditingStopped then makes the table fetch that choice through getCellEditorValue.
 */
package com.galsavex.wc.swing.component.table.editor;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SymbolContainer;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.Font2DTest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class SymbolCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
	private JDialog parent;
	private SymbolContainer currentSymbol;
	private JButton button;
	private EscapeDialogExt dialog;
	private Font2DTest f2dt;

	protected static final String EDIT = "edit";
	
	public SymbolCellEditor(JDialog parent)
	{
		this.parent = parent;
		button = new JButton();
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

			// The dialog and panel are built on the first click only and reused afterwards, so
			// later clicks skip layout and positioning.
			if (dialog == null)
			{
				dialog = new EscapeDialogExt(parent);
				dialog.setTitle("Диалог выбора символа");
				f2dt = new Font2DTest(dialog,true);
				f2dt.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
				dialog.add(f2dt, BorderLayout.CENTER);
				dialog.pack();
				dialog.setLocationRelativeTo(parent);

				// The panel is given the cell's symbol before work() so it opens on the current
				// choice.
				f2dt.setCurrentSelection(currentSymbol);
				dialog.setModal(true);
				dialog.work();
				currentSymbol = f2dt.getCurrentSelection();
			}
			else
			{
				f2dt.setCurrentSelection(currentSymbol);
				dialog.work();
				currentSymbol = f2dt.getCurrentSelection();
			}
			fireEditingStopped();
		}

	}
	
	@Override
	public Object getCellEditorValue()
	{
		return currentSymbol;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column)
	{
		// The value must be a SymbolContainer or null; any other type throws ClassCastException.
		currentSymbol = (SymbolContainer) value;
		return button;
	}
}
