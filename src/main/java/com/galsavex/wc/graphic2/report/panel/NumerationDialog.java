/*
 * Asks whether numbering should continue or restart from a typed number, using two grouped radio
 * buttons and a text field that is enabled only while the first radio button is selected. The
 * dialog opens with the continue option selected and the field disabled but holding 1. After it
 * closes, a caller reads getResult, which returns the typed number for a restart or -1 for
 * continuing.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class NumerationDialog
    extends EscapeDialogExt {
    private JRadioButton radio1;
    private JRadioButton radio2;
    private JTextField numField;

    public NumerationDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal, 1);
        createGui();
    }


    private void createGui() {
        ButtonGroup bg = new ButtonGroup();
        radio1 = new JRadioButton("Начать нумерацию с:");
        radio2 = new JRadioButton("Продолжить нумерацию:"); //-1
        numField = new JTextField("1");
        bg.add(radio1);
        bg.add(radio2);
        radio1.setFocusPainted(false);
        radio2.setFocusPainted(false);
        // Selection and the field's enabled state are set together here and afterwards kept in
        // step only by the two listeners below; calling setSelected from code does not fire those
        // action listeners.
        radio2.setSelected(true);
        numField.setEnabled(false);
        radio1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                numField.setEnabled(true);
            }
        });
        radio2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                numField.setEnabled(false);
            }
        });
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.add(radio2, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
                                                 GridBagConstraints.CENTER,
                                                 GridBagConstraints.HORIZONTAL,
                                                 new Insets(5, 5, 0, 5), 0, 0));
        panel.add(radio1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                                 , GridBagConstraints.CENTER,
                                                 GridBagConstraints.HORIZONTAL,
                                                 new Insets(0, 5, 5, 5), 0, 0));
        // The field shares row 1 with radio1 but has a horizontal weight of 10 against radio1's 1,
        // so it takes most of any extra width.
        panel.add(numField, new GridBagConstraints(1, 1, 1, 1, 10.0, 1.0
                                                   , GridBagConstraints.CENTER,
                                                   GridBagConstraints.HORIZONTAL,
                                                   new Insets(5, 5, 0, 5), 0, 0));
        this.add(panel, BorderLayout.CENTER);
        setSize(320, 160);
        this.setLocationRelativeTo(this.getParent());
    }


    public int getResult() {
        if (radio1.isSelected()) {
            // Throws NumberFormatException if the text is empty or not an integer; no range is
            // checked, so zero and negative numbers are returned as typed.
            return Integer.parseInt(numField.getText());
        } else {
            return -1;
        }
    }
}
