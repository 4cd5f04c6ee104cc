/*
 * Editable list of files shown in a scrolled JList, with + and - buttons on its right. The +
 * button opens a multi-select chooser and appends every chosen file; the - button removes the
 * selected rows. Both fire the value listeners only when they changed something. The value is read
 * from the list model in display order, and setValue replaces the whole model and always fires.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.JFileChooserFactory;
import com.galsavex.wc.swing.component.listener.ModelVcl2;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A list of files with buttons to append files (from a chooser) and remove the selected ones; the
 * value is the list of files.
 */
public class FileGroupComponent extends JPanel implements ValueComponent2<List<File>> {

    /**
     * The model is the only store of the value; getValue reads it each time.
     */
    private final DefaultListModel<File> files = new DefaultListModel<File>();
    private final JList<File> list = new JList<File>(files);
    private final JButton appendButton = new JButton("+");
    private final JButton removeButton = new JButton("-");
    private final ModelVcl2<List<File>> listeners = new ModelVcl2<List<File>>();

    public FileGroupComponent() {
        super(new BorderLayout(2, 0));
        appendButton.setMargin(new Insets(0, 4, 0, 4));
        removeButton.setMargin(new Insets(0, 4, 0, 4));
        appendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = JFileChooserFactory.getInstance().getChooserForAnyFile(true);
                if (chooser.showOpenDialog(FileGroupComponent.this) == JFileChooser.APPROVE_OPTION) {
                    // Files are appended as chosen, so a file already in the list is added again.
                    for (File f : chooser.getSelectedFiles())
                        files.addElement(f);
                    listeners.fireValueChanged(FileGroupComponent.this);
                }
            }
        });
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getSelectedIndices is ascending, so removing from the end keeps the indices
                // still to remove valid: with rows 1 and 3 selected, 3 goes first and 1 still
                // names the same file.
                int[] rows = list.getSelectedIndices();
                for (int i = rows.length - 1; i >= 0; i--)
                    files.remove(rows[i]);
                // With nothing selected nothing changed, so no event is fired.
                if (rows.length > 0)
                    listeners.fireValueChanged(FileGroupComponent.this);
            }
        });
        // The buttons stack in one column held at the top of the east side instead of stretching
        // to the list's height.
        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 2));
        buttons.add(appendButton);
        buttons.add(removeButton);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(east, BorderLayout.EAST);
    }

    public AbstractButton getAppendButton() {
        return appendButton;
    }

    public AbstractButton getRemoveButton() {
        return removeButton;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        list.setEnabled(enabled);
        appendButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
    }

    @Override
    public List<File> getValue() {
        // Collections.list copies the elements into a new list, so callers can change it without
        // touching the component.
        return Collections.list(files.elements());
    }

    /**
     * null empties the list.
     */
    @Override
    public void setValue(List<File> value) {
        files.clear();
        if (value != null) {
            for (File f : value)
                files.addElement(f);
        }
        // Fires even when the new files equal the old ones.
        listeners.fireValueChanged(this);
    }

    @Override
    public void addValueChangeListener(ValueChangeListener2<List<File>> listener) {
        listeners.addValueChangeListener(listener);
    }

    @Override
    public void removeValueChangeListener(ValueChangeListener2<List<File>> listener) {
        listeners.removeValueChangeListener(listener);
    }
}
