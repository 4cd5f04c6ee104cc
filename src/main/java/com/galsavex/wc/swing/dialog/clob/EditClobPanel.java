/*
 * Text editor panel placed inside an EditClobDialog: a monospaced JTextArea in a 700x450 scroll
 * pane. work loads the text and runs the dialog's modal work on the Swing event thread. It calls
 * the work directly when already on that thread, and otherwise through invokeAndWait, so a
 * background caller blocks until the dialog closes. Exceptions from invokeAndWait go to the
 * dialog's ErrorDialog, and the call then returns false.
 */
package com.galsavex.wc.swing.dialog.clob;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows and edits a large text (a CLOB) in the dialog that holds it.
 */
public class EditClobPanel extends JPanel {

    private final EditClobDialog dialog;
    private final JTextArea textArea = new JTextArea();

    EditClobPanel(EditClobDialog dialog) {
        super(new BorderLayout());
        this.dialog = dialog;
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        JScrollPane scroll = new JScrollPane(textArea);
        scroll.setPreferredSize(new Dimension(700, 450));
        add(scroll, BorderLayout.CENTER);
    }

    public void setEditable(boolean editable) {
        textArea.setEditable(editable);
    }

    /**
     * Shows the text in the dialog (on the event thread) and returns whether it was closed with
     * OK; the text is then getText.
     */
    public boolean work(final String text) {
        // One-element array so the anonymous Runnable can write its result back; it stays false if
        // the dialog never ran.
        final boolean[] ok = new boolean[1];
        Runnable show = new Runnable() {
            public void run() {
                // null is shown as an empty text.
                textArea.setText(text == null ? "" : text);
                textArea.setCaretPosition(0);
                ok[0] = dialog.work();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            // Runs inline because invokeAndWait throws when it is called from the event dispatch
            // thread itself.
            show.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(show);
            } catch (Exception e) {
                dialog.getErrors().showError(e);
            }
        }
        return ok[0];
    }

    public String getText() {
        return textArea.getText();
    }
}
