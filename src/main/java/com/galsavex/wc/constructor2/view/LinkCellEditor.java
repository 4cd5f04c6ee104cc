/*
 * A table cell editor for link cells: getCellEditorValue returns the held LinkContainer when there
 * is one, otherwise the currentValue text. The constructor adds Kernel's paste action to the text
 * field's actions.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.ActionController;
import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.swing.component.table.container.LinkContainer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.ActionMap;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/********
 * Редактор ячейки со ссылкой
 */
public class LinkCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
    LinkContainer link;
    JTextField editor;
    String currentValue = new String("");
    /**
     * Action command that actionPerformed checks for.
     */
    protected static final String EDIT = "edit";

    public LinkCellEditor (JTextField editor) {
        this.editor = editor;
        // The paste action goes into the parent of the field's ActionMap, under its "nik" value as
        // key; the ActionMap must have a parent.
        ActionMap keymap = editor.getActionMap().getParent();
        ActionController ac = Kernel.getInstance().getActionController();
        keymap.put(ac.getPasteAction().getValue("nik"),ac.getPasteAction());
    }

    public void actionPerformed(ActionEvent e) {
        if (EDIT.equals(e.getActionCommand())){
            System.out.println("action");


        }

    }

    public Object getCellEditorValue () {
        // A held link takes precedence over the plain text value.
        if (link != null) return link;
        return currentValue;
    }


    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        return null;
    }
}
