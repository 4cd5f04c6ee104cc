/*
 * Table cell editor that shows a DecryptionContainer's text in a read-only field. isCellEditable
 * always returns false, so the table never starts this editor by itself. If it is started anyway,
 * getCellEditorValue returns the same container it was given.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.swing.component.table.container.DecryptionContainer;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/********
 * Редактор ячейки с расшифровкой кода. Значение выбирается из списка расшифровок
 * (MetaObjectTable.decryptionEdit), поэтому поле только показывает текущую расшифровку
 * и возвращает контейнер без изменений.
 */
public class DecryptionCellEditor extends AbstractCellEditor implements TableCellEditor {
    DecryptionContainer decryption;
    JTextField editor;

    public DecryptionCellEditor (JTextField editor) {
        this.editor = editor;
        editor.setEditable(false);
    }

    /**
     * The value is never typed into the cell: the tables open the list of decryptions instead.
     */
    public boolean isCellEditable(java.util.EventObject e) {
        return false;
    }

    public Object getCellEditorValue () {
        return decryption;
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        // A value that isn't a DecryptionContainer fails this cast; a null value shows an empty
        // field.
        decryption = (DecryptionContainer)value;
        editor.setText(decryption == null ? "" : decryption.toString());
        return editor;
    }
}
