/*
 * Edits a color cell through a borderless button that opens a color chooser dialog.
 * getTableCellEditorComponent stores the cell's Color, or the Parameter holding it, and it must
 * run before a click, since actionPerformed reads currentColor. A click shows the dialog, keeps
 * the chosen color and stops editing at once. getCellEditorValue then returns a bare Color or the
 * same Parameter with the color written back.
 */
package com.galsavex.wc.swing.component.table.editor;

import com.galsavex.wc.swing.dialog.JColorChooserDialog;
import com.galsavex.wc.util.Parameter;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Редактор для выбора цвета. Вызывает диалоговое окошко
 */
public class ColorCellEditor extends AbstractCellEditor
    implements TableCellEditor, ActionListener {
    Color currentColor;
    Parameter currentParameter;

    JButton button;
    JColorChooserDialog colorChooser;

    /**
     * Used only to find the frame that owns the chooser dialog.
     */
    Component owner;

    protected static final String EDIT = "edit";

    public ColorCellEditor(Component owner) {
        button = new JButton();
        button.setActionCommand(EDIT);
        button.addActionListener(this);
        button.setBorderPainted(false);
        button.setFocusPainted(false);

        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        if (EDIT.equals(e.getActionCommand())) {
            button.setBackground(currentColor);

            // The dialog is created on first use and reused for every later edit by this editor.
            if (colorChooser == null) {
                colorChooser = new JColorChooserDialog(
                    JOptionPane.getFrameForComponent(owner), new Locale("ru"));
            }
            //белый цвет с альфой 1 означает "цвет не задан"
            if (currentColor.getRGB() == 33554431)
                colorChooser.work(null, true);
            else
            colorChooser.work(currentColor, true);
            // A null choice is stored as white with alpha 1, so the cell still holds a Color
            // rather than null.
            Color newColor = colorChooser.getColor();
            if (newColor == null)
                currentColor = new Color(255, 255, 255, 1);
            else
                currentColor = newColor;
            // Stopping here makes the table read getCellEditorValue straight after the dialog
            // closes, with no further click.
            fireEditingStopped();
        }
        else {
            // Any other action command takes the dialog's last color without reopening it.
            currentColor = colorChooser.getColor();
        }
    }

    public Object getCellEditorValue() {
        if (currentParameter != null) {
            currentParameter.setValue(currentColor);
            return currentParameter;
        }
        else {
            return currentColor;
        }

    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        // The value must be a Color or a Parameter holding one. currentParameter is cleared for
        // bare values so that an earlier row's Parameter is not written.
        if (value instanceof Parameter) {
            currentColor = (Color)((Parameter)value).getValue();
            currentParameter = (Parameter)value;
        }
        else {
            currentColor = (Color)value;
            currentParameter = null;
        }

            return button;
    }
}
