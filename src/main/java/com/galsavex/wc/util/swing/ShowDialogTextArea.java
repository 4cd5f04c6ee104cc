/*
 * Sends every message, warning and error to a Swing text area as appended text, each followed by a
 * newline. All output goes through append, which touches the component only on the event dispatch
 * thread.
 */
package com.galsavex.wc.util.swing;

import com.galsavex.wc.util.errors.ShowDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * Appends every message as a line to a text area (on the event thread); errors add their stack.
 */
public class ShowDialogTextArea implements ShowDialog {

    private final JTextArea textArea;

    public ShowDialogTextArea(JTextArea textArea) {
        this.textArea = textArea;
    }

    private void append(final String line) {
        Runnable r = new Runnable() {
            public void run() {
                textArea.append(line + "\n");
            }
        };
        // On the event thread the append runs at once; from other threads it is queued, so text
        // from any one thread keeps its order.
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }

    @Override
    public void showError(@NotNull Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        append(sw.toString());
    }

    @Override
    public void showError(@NotNull Throwable ex, @NotNull String message) {
        // The message line comes before the stack trace.
        append(message);
        showError(ex);
    }

    @Override
    public void showWarning(String message) {
        append(message);
    }

    @Override
    public void showMessage(String message) {
        append(message);
    }
}
