/*
 * Edits a font cell through a white, borderless button that shows the font as "name, size", for
 * example "Dialog, 12". A click opens a font dialog, created on first use with the parent dialog
 * and the title "Шрифт", and replaces currentFont with the dialog's result. Editing is then
 * stopped, whatever the action command was. As in the other editors, a Parameter holding the font
 * gets the new font and is returned in place of the bare Font.
 */
package com.galsavex.wc.swing.component.table.editor;

import com.galsavex.wc.graphic2.report.panel.FontDialog;
import com.galsavex.wc.util.Parameter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class FontCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener{

    JDialog parent;
    JButton button;
    Font currentFont;
    Parameter currentParameter = null;
    FontDialog dialog;
    static String title="Шрифт";

    protected static final String EDIT = "edit";

        public FontCellEditor(JDialog parent) {

            this.parent = parent;
            button = new JButton();
            button.setActionCommand(EDIT);
            button.addActionListener(this);
            button.setBorderPainted(false);
            button.setFocusPainted(false);
            button.setBackground(Color.white);
        }

        public void actionPerformed(ActionEvent e) {

            if (EDIT.equals(e.getActionCommand()))
           {
                if (dialog==null)
                    dialog = new FontDialog(parent, title);
                // The label is refreshed from the font before the dialog opens, so it shows the
                // font being edited.
                button.setText(currentFont.getName()+", "+currentFont.getSize());
                currentFont = dialog.work(currentFont);

           }
           else
           {
                  currentFont = dialog.work(currentFont);
           }

            // Runs after both branches, so every action event ends the edit and makes the table
            // read getCellEditorValue.
            fireEditingStopped();
        }

        public Object getCellEditorValue() {
            if (currentParameter!=null)
            {
                currentParameter.setValue(currentFont);
                return currentParameter;
            }
            else
                return currentFont;
        }

    public Component getTableCellEditorComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       int row,
                                                       int column) {
    // The value must be a non-null Font or a Parameter holding one, because the button text below
    // reads its name and size at once.
    if (value instanceof Parameter)
    {
        this.currentFont = (Font)((Parameter)value).getValue();
        currentParameter = (Parameter) value;
    }
    else
    {
       this.currentFont = (Font)value;
       currentParameter = null;
    }

    button.setText(currentFont.getName()+", "+currentFont.getSize());
    return button;
    }
}
