/*
 * Modal dialog that lists objects in a two-column table, the object and a print flag, where the
 * user ticks which to print or ticks a box to take them all. A caller runs work, which fills the
 * table and blocks until the dialog closes, then reads getSelected. The table model is the state
 * shared by the two, so getSelected sees the flags as they were when the dialog closed.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.renderer.StringCellRenderer;

import java.awt.Dialog;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;

public class SelectForPrintDialog extends EscapeDialogExt {
    private CustomCellTable listTable;
    private CustomCellTableModel listTableModel;
    private JCheckBox forAllBox;
    private Vector columnNames;

    public SelectForPrintDialog(Dialog parent) {
        super(parent);
        createGui();
    }

    private void createGui() {
        listTableModel = new CustomCellTableModel();
        listTable = new CustomCellTable(listTableModel);
        listTable.useSpecEditors(true);
        listTable.useSpecRenderers(true);
        listTable.setSpecRenderer(UserValue.class, new StringCellRenderer());
        listTable.setSpecRenderer(RoleValue.class, new StringCellRenderer());
        // The column names are kept in a field because work passes them to setDataVector each time
        // the rows are replaced.
        columnNames = new Vector(2);
        columnNames.add("Объект");
        columnNames.add("Печатать");
        final JScrollPane tmpScrollPanel = new JScrollPane(this.listTable);
        tmpScrollPanel.setSize(240, 320);
        tmpScrollPanel.setMaximumSize(new Dimension(240, 320));
        tmpScrollPanel.setMinimumSize(new Dimension(240, 320));
        this.add(tmpScrollPanel, "Center");
        forAllBox = new JCheckBox("для всех");
        this.add(forAllBox, "North");
        this.getOkAction().putValue("Name", "Далее >>");
        this.setSize(240, 320);
        this.setModal(true);
        this.setLocationRelativeTo(this.getParent());
        this.setTitle("Выбор объектов для печати");
    }

    /**
     * Builds one row per bean, with the flag true only where the bean equals selectObj: for beans
     * [A, B, C] and selectObj B the rows are (A,false), (B,true), (C,false). Since the dialog is
     * modal, setVisible blocks and the OK result is read after it closes.
     */
    public boolean work(List beans, Object selectObj) {
        final Vector vals = new Vector(beans.size());
        for (int i = 0; i < beans.size(); i++) {
            final Vector v = new Vector(2);
            v.add(beans.get(i));
            v.add(beans.get(i).equals(selectObj));
            vals.add(v);
        }
        listTableModel.setDataVector(vals, columnNames);
        listTableModel.setColumnEditable(0, false);
        listTable.setRowSelectionInterval(0, 0);
        this.setVisible(true);
        return getOkResult();
    }

    /**
     * Returns every object when the "для всех" box is ticked, otherwise only rows whose flag is
     * true; with the rows above left unchanged that is [B].
     */
    public ArrayList getSelected() {
        final Vector v = listTableModel.getDataVector();
        final ArrayList res = new ArrayList();
        for (int i = 0; i < v.size(); i++) {
            final Vector c = (Vector) v.get(i);
            if (forAllBox.isSelected() || (Boolean) c.get(1)) {
                res.add(c.get(0));
            }
        }
        return res;
    }

}
