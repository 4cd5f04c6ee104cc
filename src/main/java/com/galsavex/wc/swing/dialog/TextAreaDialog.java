/*
 * Modal dialog holding a scrollable JTextArea with a preferred size of 500x250. work(String) loads
 * the text, moves the caret to the start and runs the inherited modal work; after OK the caller
 * reads the result with getText. setLineWrap switches line wrapping and word-boundary wrapping
 * together.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edits a longer text in a modal dialog with OK and Cancel.
 */
public class TextAreaDialog extends EscapeDialogExt {

    private final JTextArea textArea = new JTextArea();

    public TextAreaDialog(Frame owner) {
        super(owner);
        setModal(true);
        JPanel content = new JPanel(new BorderLayout());
        JScrollPane scroll = new JScrollPane(textArea);
        scroll.setPreferredSize(new Dimension(500, 250));
        content.add(scroll, BorderLayout.CENTER);
        setContent(content);
        pack();
        setLocationRelativeTo(owner);
    }

    public void setLineWrap(boolean wrap) {
        textArea.setLineWrap(wrap);
        textArea.setWrapStyleWord(wrap);
    }

    /**
     * Shows the text and waits; true when closed with OK, the edited text is then getText.
     */
    public boolean work(String text) {
        textArea.setText(text);
        // Brings a long text back to its first line before the dialog is shown.
        textArea.setCaretPosition(0);
        return work();
    }

    public String getText() {
        return textArea.getText();
    }
}
