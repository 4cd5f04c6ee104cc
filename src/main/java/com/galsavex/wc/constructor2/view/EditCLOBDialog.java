/*
 * Modal text editor in a scroll pane. work(String) loads the text, waits through the inherited
 * work(), and returns the area's text or null. Each call replaces the previous text, so one dialog
 * can be reused.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog for editing a long text value (CLOB field, SQL text, user property).
 */
public class EditCLOBDialog extends EscapeDialogExt {
    private JTextArea textArea = new JTextArea();

    public EditCLOBDialog(Frame parent) {
        super(parent);
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        textArea.setTabSize(4);
        this.add(new JScrollPane(textArea), "Center");
        this.setSize(600, 450);
        this.setModal(true);
        this.setLocationRelativeTo(this.getParent());
        this.setTitle("Редактирование текста");
    }

    /**
     * Shows the text for editing. Returns the edited text on OK and null on cancel.
     */
    public String work(String text) {
        // Null input is shown as empty, so OK then returns an empty string; null is returned only
        // on cancel.
        textArea.setText(text == null ? "" : text);
        // The caret goes to the start, so long text opens at its top.
        textArea.setCaretPosition(0);
        if (!work()) {
            return null;
        }
        return textArea.getText();
    }
}
