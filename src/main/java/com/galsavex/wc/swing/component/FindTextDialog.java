/*
 * Modal dialog that asks for a search string. workDialog clears the result and shows the dialog,
 * which blocks until it is hidden; it returns the field text only if okAction ran first, and
 * otherwise returns null.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FindTextDialog extends EscapeDialogExt {

    private JTextField text;

    private String res;

    public FindTextDialog(Frame parent) {
        super(parent);

        createGui();
    }

    public FindTextDialog(Dialog parent) {
        super(parent);

        createGui();
    }

    private void createGui() {
        setTitle("Поиск");

        setSize(240, 120);
        setResizable(false);
        // Modal, so setVisible(true) in workDialog does not return until the dialog is hidden.
        setModal(true);
        setLocationRelativeTo(getParent());

        JPanel p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createTitledBorder("Укажите строку для поиска"));

        text = new JTextField();

        p.add(text, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        add(p, BorderLayout.CENTER);
    }

    public String workDialog() {
        // Reset so a dialog closed without confirming returns null rather than the previous
        // search.
        res = null;
        setVisible(true);
        text.requestFocus();
        return res;
    }

    @Override
    protected void okAction(ActionEvent ae) {
        // Captured before hiding, so the blocked workDialog call sees it once setVisible returns.
        res = text.getText();
        setVisible(false);
    }

}
