/*
 * Edits a radio cell through a JRadioButton, with the state kept as a RadioContainer. A cell value
 * may be a bare RadioContainer or a Parameter holding one. getTableCellEditorComponent records
 * which it is, each click replaces currentValue with a new container, and getCellEditorValue
 * returns the same kind of object it received.
 */
package com.galsavex.wc.swing.component.table.editor;

import com.galsavex.wc.swing.component.table.container.RadioContainer;
import com.galsavex.wc.util.Parameter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Редактор для работы с радиокнопками
 */
public class RadioCellEditor extends AbstractCellEditor
    implements TableCellEditor, ActionListener {
    JRadioButton editor;
    /**
     * When non-null, each new RadioContainer is written into this Parameter, and the Parameter
     * becomes the cell value.
     */
    public Parameter p = null;
    RadioContainer currentValue = new RadioContainer(false);

    protected static final String EDIT = "edit";

    public RadioCellEditor(JRadioButton editor) {
        this.editor = editor;

        this.editor.setActionCommand(EDIT);
        this.editor.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (EDIT.equals(e.getActionCommand())) {
            // The new state comes from the stored container, not from the button's own toggle. A
            // new container is built rather than changing the old one, which may still be held by
            // the table model.
            editor.setSelected(!currentValue.getValue());
            currentValue = new RadioContainer(editor.isSelected());
            if (p != null) {
                p.setValue(currentValue);
            }
        }
        else {
            currentValue = new RadioContainer(editor.isSelected());
        }
    }

    public Object getCellEditorValue() {
        // Writing again makes the returned Parameter current even if the button was never clicked.
        if (p != null) {
            p.setValue(currentValue);
            return p;
        }
        else {
            return currentValue;
        }
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        // The value must be a Parameter holding a RadioContainer or a RadioContainer itself, or a
        // ClassCastException follows. p is reset for bare values so that an earlier row's
        // Parameter is not updated.
        if (value instanceof Parameter) {
            this.p = (Parameter)value;
            currentValue = (RadioContainer)((Parameter)value).getValue();
        }
        else {
            this.p = null;
            currentValue = (RadioContainer)value;
        }
        return editor;
    }

}
