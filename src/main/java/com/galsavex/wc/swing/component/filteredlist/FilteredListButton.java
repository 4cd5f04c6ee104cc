/*
 * Lays a FilteredList out in the centre of a border layout with a narrow arrow button on its east
 * side, and the button opens the popup with every entry, unfiltered. Value access and listeners
 * are handed straight to the inner list, so listeners are told with the inner FilteredList as
 * source.
 */
package com.galsavex.wc.swing.component.filteredlist;

import com.galsavex.wc.swing.component.ValueComponent2;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A FilteredList with a button that opens the list of all entries.
 */
public class FilteredListButton<T> extends JPanel implements ValueComponent2<T> {

    private final FilteredList<T> filteredList;
    private final JButton button = new JButton("\u25BC");

    public FilteredListButton(FilteredListModelData<T> model) {
        this(new FilteredList<T>(model));
    }

    public FilteredListButton(FilteredList<T> filteredList) {
        super(new BorderLayout());
        this.filteredList = filteredList;
        // No top or bottom margin and 2 pixels at the sides keep the button narrow beside the
        // field.
        button.setMargin(new Insets(0, 2, 0, 2));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Focus goes back to the field first so the arrow keys, Enter and typing work on
                // the popup.
                FilteredListButton.this.filteredList.requestFocusInWindow();
                FilteredListButton.this.filteredList.showPopup(true);
            }
        });
        add(filteredList, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public FilteredList<T> getFilteredList() {
        return filteredList;
    }

    public AbstractButton getButton() {
        return button;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A disabled panel does not disable its children in Swing, so both are set by hand;
        // showPopup also refuses on a disabled field.
        super.setEnabled(enabled);
        filteredList.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    @Override
    public T getValue() {
        return filteredList.getValue();
    }

    @Override
    public void setValue(T value) {
        filteredList.setValue(value);
    }

    @Override
    public void addValueChangeListener(ValueChangeListener2<T> listener) {
        filteredList.addValueChangeListener(listener);
    }

    @Override
    public void removeValueChangeListener(ValueChangeListener2<T> listener) {
        filteredList.removeValueChangeListener(listener);
    }
}
