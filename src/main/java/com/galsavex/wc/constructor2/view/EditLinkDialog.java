/*
 * Picks one item from a caller's list through a filter field and a single-selection list. Every
 * change to the field reruns refilter. refilter rebuilds the visible rows and the shown list,
 * which maps each row to its index in the caller's list. work(...) turns the selected row back
 * into that index. A double click on a row confirms through the same OK action as the button.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modal dialog choosing a new value of a link or code cell from a list. The typed text narrows the
 * list to the items that begin with it (in any letter case).
 */
public class EditLinkDialog extends EscapeDialogExt {
    /** work() result: the dialog was cancelled. */
    public static final int CANCELLED = -1;
    /** work() result: confirmed with empty text and nothing chosen, i.e. the link is cleared. */
    public static final int CLEARED = -2;

    private JLabel label = new JLabel();
    private JTextField textField = new JTextField();
    private DefaultListModel listModel = new DefaultListModel();
    private JList list = new JList(listModel);
    /** Index in the caller's list of each shown row. */
    private List<Integer> shown = new ArrayList<Integer>();
    /**
     * The caller's list from the latest work call. refilter reads it, so it has to be set before
     * the field's text changes.
     */
    private List items;

    public EditLinkDialog(Frame parent) {
        super(parent);
        JPanel top = new JPanel(new BorderLayout(2, 2));
        top.add(label, BorderLayout.NORTH);
        top.add(textField, BorderLayout.CENTER);
        this.add(top, "North");
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.add(new JScrollPane(list), "Center");
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                refilter();
            }

            public void removeUpdate(DocumentEvent e) {
                refilter();
            }

            public void changedUpdate(DocumentEvent e) {
                refilter();
            }
        });
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && list.getSelectedIndex() > -1)
                    getOkAction().actionPerformed(null);
            }
        });
        this.setSize(200, 300);
        this.setModal(true);
    }

    /**
     * Example: items [Alpha, beta, Gamma] with the text "B" give the single row beta, and shown
     * becomes [1].
     */
    private void refilter() {
        String prefix = textField.getText().toLowerCase();
        listModel.clear();
        shown.clear();
        for (int i = 0; i < items.size(); i++) {
            String s = String.valueOf(items.get(i));
            if (s.toLowerCase().startsWith(prefix)) {
                listModel.addElement(s);
                shown.add(i);
            }
        }
        // The first match is preselected only when text was typed. With empty text every item is
        // shown and none is selected, which is what lets OK return CLEARED.
        if (!listModel.isEmpty() && prefix.length() > 0)
            list.setSelectedIndex(0);
    }

    /**
     * Shows the items, starting with the given text typed in. Returns the index in items of the
     * chosen one, CLEARED when confirmed with empty text and no choice, or CANCELLED.
     */
    public int work(String text, List items, String labelText) {
        this.items = items;
        label.setText(labelText);
        // Setting the text fires the document listener. refilter is still called below so that the
        // list is rebuilt even when no document event fires, for example when empty text replaces
        // empty text.
        textField.setText(text == null ? "" : text);
        refilter();
        if (!work())
            return CANCELLED;
        int sel = list.getSelectedIndex();
        if (sel > -1)
            return shown.get(sel);
        // OK with no row selected and some text left, e.g. text that matches nothing, is treated
        // like a cancel.
        return textField.getText().length() == 0 ? CLEARED : CANCELLED;
    }
}
