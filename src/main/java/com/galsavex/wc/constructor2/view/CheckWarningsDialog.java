/*
 * Shows a list of warning texts in a two-column table whose first column is a tick, waits modally,
 * and returns the warnings that are still ticked. work(List) builds a fresh data vector on every
 * call, so one dialog can be reused. The inherited work() does the modal wait and reports whether
 * the dialog was confirmed or cancelled.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Modal dialog listing the warnings of a structure check, each with a tick. The ticked warnings
 * are the ones the user accepts; the procedure goes on only with them.
 */
public class CheckWarningsDialog extends EscapeDialogExt {
    private CustomCellTable listTable;
    private CustomCellTableModel listTableModel;
    private Vector columnNames;

    public CheckWarningsDialog(Frame parent) {
        super(parent);
        createGui();
    }

    private void createGui() {
        listTableModel = new CustomCellTableModel();
        listTable = new CustomCellTable(listTableModel);
        listTable.useSpecEditors(true);
        listTable.useSpecRenderers(true);
        // Column 0 holds the Boolean tick and column 1 the warning text.
        columnNames = new Vector(2);
        columnNames.add("Принять");
        columnNames.add("Предупреждение");
        this.add(new JLabel("Отметьте предупреждения, с которыми следует продолжить:"), "North");
        this.add(new JScrollPane(listTable), "Center");
        this.setSize(560, 360);
        this.setModal(true);
        this.setLocationRelativeTo(this.getParent());
        this.setTitle("Предупреждения проверки структуры");
    }

    /**
     * Shows the warnings, all ticked at first, and waits for the user. Returns the ticked warnings,
     * or null when the dialog was cancelled.
     */
    public List work(List<String> warnings) {
        // Each row is a Vector [Boolean.TRUE, text], in the same order as columnNames;
        // setDataVector replaces any rows left from an earlier call.
        final Vector vals = new Vector(warnings.size());
        for (String w : warnings) {
            final Vector v = new Vector(2);
            v.add(Boolean.TRUE);
            v.add(w);
            vals.add(v);
        }
        listTableModel.setDataVector(vals, columnNames);
        // Only the tick column stays editable, so the warning text can't be changed.
        listTableModel.setColumnEditable(1, false);
        listTable.getColumnModel().getColumn(0).setMaxWidth(70);
        if (!work()) {
            return null;
        }
        final List res = new ArrayList();
        final Vector v = listTableModel.getDataVector();
        // Rows are read back from the model, so the result keeps the original order. Example:
        // warnings [a, b, c] with b unticked give [a, c]. An empty warnings list gives an empty
        // list on OK.
        for (int i = 0; i < v.size(); i++) {
            final Vector c = (Vector) v.get(i);
            // Boolean.TRUE.equals also skips a tick cell that holds null.
            if (Boolean.TRUE.equals(c.get(0))) {
                res.add(c.get(1));
            }
        }
        return res;
    }
}
