/*
 * Edits a boolean cell through a check box. A cell value may be a bare Boolean or a Parameter
 * holding one. getTableCellEditorComponent records which it is, clicks toggle currentValue, and
 * getCellEditorValue hands back the same kind of object it received.
 */
package com.galsavex.wc.swing.component.table.editor;

import com.galsavex.wc.util.Parameter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class BooleanCellEditor extends AbstractCellEditor
    implements TableCellEditor, ActionListener {
    JCheckBox editor;
    /**
     * When non-null, edits are written into this Parameter, and it is returned as the cell value
     * in place of the Boolean.
     */
    public Parameter p = null;
    Boolean currentValue = new Boolean(false);

    protected static final String EDIT = "edit";

    public BooleanCellEditor(JCheckBox editor) {
        this.editor = editor;

        this.editor.setActionCommand(EDIT);
        this.editor.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (EDIT.equals(e.getActionCommand())) {
            // The box's new state is derived from currentValue, not from the click's own toggle,
            // so the two stay in step; the Parameter is updated at once rather than only when
            // editing stops.
            editor.setSelected(!currentValue);
            currentValue = new Boolean(editor.isSelected());
            if (p != null) {
                p.setValue(currentValue);
            }
        }
        else {
            currentValue = new Boolean(editor.isSelected());
        }
    }

    public Object getCellEditorValue() {
        // Writing currentValue again makes the returned Parameter current even if no click
        // happened.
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
        // The value must be a Parameter holding a Boolean or a Boolean itself; anything else
        // throws ClassCastException. p is reset for bare values so that a Parameter from an
        // earlier row does not receive this row's edit.
        if (value instanceof Parameter) {
            this.p = (Parameter)value;
            currentValue = (Boolean)((Parameter)value).getValue();
        }
        else {
            this.p = null;
            currentValue = (Boolean)value;
        }
        return editor;
    }
}
