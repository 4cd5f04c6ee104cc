/*
 * Reusable read-only text viewer owned by a JDialog. Both work overloads turn their input into one
 * line per element, the stack form prefixing each frame with "at ". Both then pass the text to
 * show, which replaces the contents, scrolls to the top and makes the dialog visible. Escape only
 * hides the dialog, so the same instance can be shown again.
 */
package com.galsavex.wc.swing.dialog.servermanager;

import com.galsavex.wc.swing.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a server-side text, one entry per line: a thread's stack or the calls and queries logged
 * for a connection. The dialog is reused; each work call replaces the text and shows it.
 */
public class ViewStackTraceDialog extends EscapeDialog {

    private JTextArea text = new JTextArea();

    public ViewStackTraceDialog(JDialog owner) {
        super(owner);
        setTitle("Stack trace");
        text.setEditable(false);
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        JScrollPane scroll = new JScrollPane(text);
        scroll.setPreferredSize(new Dimension(600, 400));
        getContentPane().add(scroll, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(owner);
    }

    public void work(StackTraceElement[] stack) {
        StringBuilder sb = new StringBuilder();
        // A null stack shows an empty text; the list overload has no such check and needs a
        // non-null list.
        if (stack != null) {
            for (StackTraceElement element : stack)
                sb.append("at ").append(element).append('\n');
        }
        show(sb.toString());
    }

    public void work(List<?> lines) {
        StringBuilder sb = new StringBuilder();
        // Each element goes through StringBuilder.append(Object), so a null line shows as "null".
        for (Object line : lines)
            sb.append(line).append('\n');
        show(sb.toString());
    }

    @Override
    protected void escapeAction() {
        // Hides instead of disposing, so the dialog keeps its size and position for the next work
        // call.
        setVisible(false);
    }

    private void show(String s) {
        text.setText(s);
        text.setCaretPosition(0);
        setVisible(true);
    }
}
