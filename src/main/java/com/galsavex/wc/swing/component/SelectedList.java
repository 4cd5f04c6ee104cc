/*
 * Scrolled multi-selection list over a DefaultListModel of T: setValues fills the model,
 * setSelected marks values found by equality, and getSelectedValues copies out the selection.
 */
package com.galsavex.wc.swing.component;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A scrolled list of values of type T of which several may be selected.
 */
public class SelectedList<T> extends JPanel {

    /**
     * Used only to cast each value as setValues adds it.
     */
    private final Class<T> type;
    private final DefaultListModel<T> model = new DefaultListModel<T>();
    private final JList<T> list = new JList<T>(model);

    public SelectedList(Class<T> type) {
        super(new BorderLayout());
        this.type = type;
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    /**
     * Replaces the values; the selection is cleared.
     */
    public void setValues(Collection<? extends T> values) {
        model.clear();
        if (values != null) {
            for (T v : values)
                model.addElement(type.cast(v));
        }
    }

    /**
     * Selects exactly the given values that are in the list.
     */
    public void setSelected(Collection<? extends T> values) {
        list.clearSelection();
        if (values == null)
            return;
        for (T v : values) {
            // indexOf finds the first equal entry, so of duplicate values only the first is
            // selected; values not in the list are skipped.
            int i = model.indexOf(v);
            if (i >= 0)
                list.addSelectionInterval(i, i);
        }
    }

    public List<T> getSelectedValues() {
        // Copied so callers get their own list, in list order.
        return new ArrayList<T>(list.getSelectedValuesList());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        list.setEnabled(enabled);
    }
}
