/*
 * Search panel over a JList backed by a FilteredListModel. Every change to the search field's
 * document pushes the whole field text into the model's filter. setValues rebuilds the model and
 * applies the current text, so a new value list is already filtered. Up and Down in the field move
 * the single selection within the filtered rows. Enter or a double click calls pick, which fires a
 * "pick" ActionEvent only when a value is selected.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.swing.component.util.FilteredListModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A list with a search field above it: typing keeps the values whose text contains what was typed
 * (letter case ignored). A double click or Enter picks the selected value and tells the action
 * listeners.
 */
public class QuickSearchList extends JPanel {

    private final JTextField search = new JTextField();
    private final JList<Object> list = new JList<Object>();
    /**
     * Replaced on every setValues; the document listener reads this field each time it fires, so
     * it always filters the current model.
     */
    private FilteredListModel model;
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();

    /**
     * values may be null for none.
     */
    public QuickSearchList(List<?> values) {
        super(new BorderLayout(0, 2));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Must run before the document listener is added, because the listener dereferences model
        // and needs it to exist when the first text change arrives.
        setValues(values);
        search.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                model.setFilter(search.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                model.setFilter(search.getText());
            }

            public void changedUpdate(DocumentEvent e) {
                model.setFilter(search.getText());
            }
        });
        search.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Size of the filtered model, so the arrow keys only step through visible rows.
                // With no selection the index is -1: Down gives min(0, size-1) = 0, and Up gives
                // max(-2, 0) = 0.
                int size = list.getModel().getSize();
                if (e.getKeyCode() == KeyEvent.VK_DOWN && size > 0)
                    list.setSelectedIndex(Math.min(list.getSelectedIndex() + 1, size - 1));
                else if (e.getKeyCode() == KeyEvent.VK_UP && size > 0)
                    list.setSelectedIndex(Math.max(list.getSelectedIndex() - 1, 0));
                else if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    pick();
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    pick();
            }
        });
        add(search, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public void setValues(List<?> values) {
        // A null list becomes an empty one, so the model always has a list to filter.
        model = new FilteredListModel(values == null ? Collections.emptyList() : values);
        // Reapplies the text already typed, so replacing the values keeps the user's search in
        // force.
        model.setFilter(search.getText());
        list.setModel(model);
    }

    public Object getSelectedValue() {
        return list.getSelectedValue();
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < list.getModel().getSize())
            list.setSelectedIndex(index);
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    private void pick() {
        if (list.getSelectedValue() == null)
            return;
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "pick");
        // Iterates over a copy, so a listener may add listeners while being notified without
        // breaking the loop.
        for (ActionListener l : new ArrayList<ActionListener>(listeners))
            l.actionPerformed(e);
    }
}
