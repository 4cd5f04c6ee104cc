/*
 * Holds an ID cell's value without supplying an editing component. getTableCellEditorComponent
 * records the IdContainer and its text, and getCellEditorValue returns that container. The text
 * field and the current text are static, so they are shared by every instance, and the field
 * passed to the latest constructor replaces the earlier one.
 */
package com.galsavex.wc.swing.component.table.editor;

import com.galsavex.wc.swing.component.table.container.IdContainer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class IdCellEditor extends AbstractCellEditor
    implements TableCellEditor, ActionListener {
    static JTextField editor;

    static String currentValue=new String("");

    IdContainer id;

    protected static final String EDIT = "edit";

    public IdCellEditor(JTextField editor) {
        IdCellEditor.editor = editor;

        IdCellEditor.editor.setActionCommand(EDIT);
        IdCellEditor.editor.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (EDIT.equals(e.getActionCommand())) {
            // The only reaction to the field's action is a console message; the value is not
            // changed.
            System.out.println("action");
        }

    }

    public Object getCellEditorValue() {
        // id is never cleared, so after one IdContainer has been seen, it is returned until
        // another replaces it; before that the shared string is returned.
        if (id!=null)
        {
            return id;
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
    if (value instanceof IdContainer) {
        id = (IdContainer)value;
        currentValue = ((IdContainer)value).getValue().toString();
    }
        // Returns null whatever the value; values that are not IdContainer leave the stored state
        // as it was.
        return null;
    }

}
