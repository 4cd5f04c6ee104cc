/*
 * Table cell editor that shows a "..." button. Clicking it opens a parameters dialog on the cell's
 * ParamsObject, then ends editing so the table takes that same object back as the cell value.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.swing.component.ParametersDialog;
import com.galsavex.wc.util.ParamsObject;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Редактор для параметров графических картриджей
 */
public class GCParamsEditor extends AbstractCellEditor implements
        TableCellEditor, ActionListener {

    /**
     * Value of the cell being edited, set when editing starts and returned as the editor value.
     */
    ParamsObject currentParams;

    // кнопка для вывода диалога параметров
    JButton button;

    ParametersDialog dialog;

    // окно, вызвавшее диалог
    Dialog owner;

    protected static final String EDIT = "edit";

    public GCParamsEditor(Dialog dialogOwner) {
        // Кнопка вызова диалогового окна для графических параметров
        button = new JButton("...");
        button.setActionCommand(EDIT);
        button.addActionListener(this);
        button.setBorderPainted(false);
        button.setFocusPainted(false);

        // The dialog is created up front on the frame that encloses the owner dialog.
        dialog = new ParametersDialog(JOptionPane.getFrameForComponent(dialogOwner));
        owner = dialogOwner;
    }

    public void actionPerformed(ActionEvent e) {

        if (EDIT.equals(e.getActionCommand())) {
            // запуск диалога ввода параметров
            if (dialog == null) {
                dialog = new ParametersDialog(owner);
            }
            // Passes the current params object to the dialog; the editor returns that same
            // reference afterwards.
            dialog.work("Параметры", currentParams);
            // чтобы постаралась изменить значение в ячейке
            fireEditingStopped();
        }

    }

    public Object getCellEditorValue() {
        return currentParams;
    }

    public Component getTableCellEditorComponent(JTable table, Object obj,
            boolean isSelected, int row, int column) {
        // Assumes the cell holds a ParamsObject; CreateCartridgesStep registers this editor for
        // that class.
        currentParams = (ParamsObject) obj;
        // The same button instance serves every cell.
        return button;
    }

}
