/*
 * Edits a numbering direction cell with a borderless JComboBox. When editing ends, the selected
 * index is wrapped in a NumerationDirContainer.
 */
package com.galsavex.wc.swing.component.table.editor;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.NumerationDirContainer;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.border.EmptyBorder;

/**
 * Редактор для выбора направления нумерации
 */
public class NumerationDirCellEditor extends DefaultCellEditor{

    public  NumerationDirCellEditor(JComboBox comb)
    {
        super(comb);
        comb.setBorder(new EmptyBorder(0,0,0,0));
    }

    public Object getCellEditorValue()
    {
        // Only the index is passed on, so the order of the combo's items decides each value; -1 is
        // passed when nothing is selected.
        if (this.editorComponent instanceof JComboBox)
            return new NumerationDirContainer(((JComboBox)this.editorComponent).getSelectedIndex());
        else
            return super.getCellEditorValue();
    }
}
