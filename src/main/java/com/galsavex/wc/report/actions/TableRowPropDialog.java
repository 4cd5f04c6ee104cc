/*
 * Single-field dialog for a row height. work(height) shows a point value in millimetres, or an
 * empty field when the value is negative, and returns the inherited work() result. getNewHeight
 * converts the entered millimetres back to points, or returns -1 when the field is empty.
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
public class TableRowPropDialog extends EscapeDialogExt
{

    private JFormattedTextField heightText;

    public TableRowPropDialog(Frame owner)
    {
        super(owner, "Свойства строки", true,
                1);
        // The locale-aware formatter shows at most three fraction digits.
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
        mp.add(new JLabel("Высота (мм):"), c);
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        // Weight 1 lets the field take the spare grid space next to its label.
        heightText = new JFormattedTextField(nf);
        mp.add(heightText, c);

        getContentPane().add(mp, BorderLayout.CENTER);

        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
    }

    // Height is kept in points and shown in millimetres
    public boolean work(double height)
    {
        if (height >= 0)
        {
            // 36 pt shows as 12.7 mm.
            heightText.setValue(height * (25.4 / 72));
        }
        else
        {
            heightText.setValue(null);
        }
        return work();
    }

    public double getNewHeight()
    {
        // The cast to Number covers any numeric type the formatter produces; null means the field
        // is empty.
        Number newHeight = (Number) heightText.getValue();
        if (newHeight == null)
        {
            return -1;
        }
        else
        {
            // 12.7 mm becomes 36 pt; TableRowPropAction then raises any result below 1 mm.
            return newHeight.doubleValue() / (25.4 / 72);
        }
    }
}
