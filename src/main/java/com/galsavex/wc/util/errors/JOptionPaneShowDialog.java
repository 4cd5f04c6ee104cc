/*
 * Implements ShowDialog with Swing option panes: each call blocks on a modal dialog over the
 * stored parent, titled by the kind of message.
 */
package com.galsavex.wc.util.errors;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;

/**
 * Shows each message in a modal option pane over the parent component.
 */
public class JOptionPaneShowDialog implements ShowDialog {

    private final Component parent;

    public JOptionPaneShowDialog(Component parent) {
        // A null parent makes JOptionPane use its default frame.
        this.parent = parent;
    }

    @Override
    public void showError(@NotNull Throwable ex) {
        // Falls back to toString when the exception has no localized message, so the dialog always
        // has text.
        String text = ex.getLocalizedMessage();
        showError(ex, text != null ? text : ex.toString());
    }

    @Override
    public void showError(@NotNull Throwable ex, @NotNull String message) {
        JOptionPane.showMessageDialog(parent, message, "Ошибка", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void showWarning(String message) {
        JOptionPane.showMessageDialog(parent, message, "Предупреждение", JOptionPane.WARNING_MESSAGE);
    }

    @Override
    public void showMessage(String message) {
        JOptionPane.showMessageDialog(parent, message, "Сообщение", JOptionPane.INFORMATION_MESSAGE);
    }
}
