/*
 * Path text field with a "..." button for picking a file or directory. The button opens a chooser
 * from JFileChooserFactory, seeded with the current path, and uses the save or open dialog
 * according to the mode; an approved choice is written into the field through setValue. Every
 * change to the field's document, typed or set, fires the value listeners, so listeners see
 * chooser results and keystrokes alike.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.JFileChooserFactory;
import com.galsavex.wc.swing.component.listener.ModelVcl2;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A file path field with a button that opens a chooser; the value is the path (null when empty).
 */
public class FileChooserPanel extends JPanel implements ValueComponent2<String> {

    /**
     * FileSave picks the save dialog, Directory limits the chooser to directories, and FileOpen
     * uses the plain open dialog.
     */
    public enum Mode {
        FileOpen, FileSave, Directory
    }

    private final Mode mode;
    private final JTextField pathField = new JTextField();
    private final JButton button = new JButton("...");
    private final ModelVcl2<String> listeners = new ModelVcl2<String>();

    public FileChooserPanel(Mode mode) {
        super(new BorderLayout(2, 0));
        this.mode = mode;
        button.setMargin(new Insets(0, 4, 0, 4));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choose();
            }
        });
        pathField.getDocument().addDocumentListener(new DocumentListener() {
            // Each document event fires once; setText replaces text by a removal and then an
            // insertion, so a single setValue can notify listeners twice.
            public void insertUpdate(DocumentEvent e) {
                listeners.fireValueChanged(FileChooserPanel.this);
            }

            public void removeUpdate(DocumentEvent e) {
                listeners.fireValueChanged(FileChooserPanel.this);
            }

            public void changedUpdate(DocumentEvent e) {
                listeners.fireValueChanged(FileChooserPanel.this);
            }
        });
        add(pathField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    private void choose() {
        JFileChooser chooser = JFileChooserFactory.getInstance().getChooserForAnyFile(false);
        if (mode == Mode.Directory)
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        String current = getValue();
        // Only a non-blank path seeds the chooser's selection.
        if (current != null)
            chooser.setSelectedFile(new File(current));
        int result = mode == Mode.FileSave ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        // Cancel, error or no selected file leaves the field unchanged.
        if (result == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null)
            setValue(chooser.getSelectedFile().getAbsolutePath());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        pathField.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    @Override
    public String getValue() {
        // Trimming makes spaces alone count as empty, giving null.
        String text = pathField.getText().trim();
        return text.isEmpty() ? null : text;
    }

    @Override
    public void setValue(String value) {
        // null is shown as an empty field, so getValue gives null back.
        pathField.setText(value == null ? "" : value);
    }

    @Override
    public void addValueChangeListener(ValueChangeListener2<String> listener) {
        listeners.addValueChangeListener(listener);
    }

    @Override
    public void removeValueChangeListener(ValueChangeListener2<String> listener) {
        listeners.removeValueChangeListener(listener);
    }
}
