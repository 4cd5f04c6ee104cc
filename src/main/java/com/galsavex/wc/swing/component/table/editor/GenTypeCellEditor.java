package com.galsavex.wc.swing.component.table.editor;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.GenTypeContainer;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.border.EmptyBorder;

public class GenTypeCellEditor extends DefaultCellEditor{


    public  GenTypeCellEditor(JComboBox comb)
    {
        super(comb);
        // Removes the combo box frame so the editor draws flush inside the cell.
        comb.setBorder(new EmptyBorder(0,0,0,0));
    }


    /**
     * Stores the selected list position, which is -1 when nothing is selected.
     */
    public Object getCellEditorValue()
    {
        if (this.editorComponent instanceof JComboBox)
            return new GenTypeContainer(((JComboBox)this.editorComponent).getSelectedIndex());
        else
            return super.getCellEditorValue();
    }
}
