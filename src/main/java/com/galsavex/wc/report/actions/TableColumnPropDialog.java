/*
 * Dialog that edits a table column's width and offset. work(width, offset) converts point values
 * to millimetres, fills two number fields and returns the inherited work() result. Afterwards,
 * getNewWidth and getNewOffset read the fields back and convert millimetres to points. A negative
 * input leaves its field empty, and an empty field reads back as -1, so a negative value means "no
 * value" in both directions.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

// TODO no localization
public class TableColumnPropDialog extends EscapeDialogExt {

    private JFormattedTextField widthText;
    private JFormattedTextField offsetText;

    // TODO localize this dialog
    public TableColumnPropDialog(Frame owner) {
        super(owner, "Свойства столбца", true,
                1);
        // One formatter is shared by both fields; it uses the dialog locale's decimal separator
        // and shows at most three fraction digits.
        NumberFormat nf = NumberFormat.getInstance(getLocale());
        nf.setMaximumFractionDigits(3);

        JPanel mp = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.BOTH;

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        mp.add(new JLabel("Ширина (мм):"), c);
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        // Weight 1 gives the width field the spare space of the grid.
        widthText = new JFormattedTextField(nf);
        mp.add(widthText, c);

        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.weighty = 0;
        mp.add(new JLabel("Смещение (мм):"), c);
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 0;
        c.weighty = 0;
        offsetText = new JFormattedTextField(nf);
        mp.add(offsetText, c);

        getContentPane().add(mp, BorderLayout.CENTER);

        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
    }

    // Values are kept in points and shown in millimetres
    public boolean work(double width, double offset) {
        if (width >= 0) {
            // 25.4 / 72 is millimetres per point, so 72 pt shows as 25.4 and 10 pt as about 3.528.
            widthText.setValue(width * (25.4 / 72));
        } else {
            widthText.setValue(null);
        }
        if (offset >= 0) {
            offsetText.setValue(offset * (25.4 / 72));
        } else {
            offsetText.setValue(null);
        }

        // Callers should read the getters only after this returns true, as TableRowPropAction does
        // with the row dialog.
        return work();
    }

    public double getNewWidth() {
        // The cast to Number accepts whatever numeric type the formatter parsed; null means the
        // field was left empty.
        Number newWidth = (Number) widthText.getValue();
        if (newWidth == null) {
            return -1;
        } else {
            // Dividing reverses the display conversion: 25.4 mm becomes 72 pt.
            return newWidth.doubleValue() / (25.4 / 72);
        }
    }

    public double getNewOffset() {
        Number newOffset = (Number) offsetText.getValue();
        if (newOffset == null) {
            return -1;
        } else {
            return newOffset.doubleValue() / (25.4 / 72);
        }
    }
}
