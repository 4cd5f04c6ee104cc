/*
 * Wraps a FilteredListButton that works on pair objects and exposes only their keys: the button's
 * value changes are turned into key notifications for this component's own listeners. setValue
 * maps a key to a pair through the current model, so init, which swaps the model, must precede any
 * setValue with real keys.
 */
package com.galsavex.wc.swing.component.filteredlist;

import com.galsavex.wc.swing.component.ValueComponent2;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Picks a key from a list of key and value pairs: the pairs are shown and filtered by their text,
 * the component's value is the key of the pair picked (null for none).
 */
public abstract class AbstractSelectPairFilteredListComponent<T extends KeyValueText> extends JPanel implements ValueComponent2<Object> {

    private final FilteredListButton<T> filteredListButton;
    /**
     * Starts as the empty model and is replaced by init; setValue looks keys up here.
     */
    private FilteredListModelPair<T> model;
    private final List<ValueChangeListener2<Object>> listeners = new ArrayList<ValueChangeListener2<Object>>();

    protected AbstractSelectPairFilteredListComponent(FilteredListModelPair<T> emptyModel) {
        super(new BorderLayout());
        this.model = emptyModel;
        filteredListButton = new FilteredListButton<T>(emptyModel);
        filteredListButton.addValueChangeListener(new ValueChangeListener2<T>() {
            public void valueChanged(JComponent source, T value) {
                Object key = value == null ? null : value.getKey();
                // Notifies over a copy so that a listener may add or remove listeners during the
                // call without breaking the loop.
                for (ValueChangeListener2<Object> l : new ArrayList<ValueChangeListener2<Object>>(listeners))
                    l.valueChanged(AbstractSelectPairFilteredListComponent.this, key);
            }
        });
        add(filteredListButton, BorderLayout.CENTER);
    }

    /**
     * Shows the pairs of the model and picks the one with the key. With selectOnlyListed the value
     * is always one of the pairs; nullText is the text shown for no pair.
     */
    public void init(FilteredListModelPair<T> model, boolean selectOnlyListed, String nullText, Object key) {
        this.model = model;
        // The flag is set on the model before the list gets it, so the list works with the rule
        // already in place.
        model.setSelectOnlyListedElements(selectOnlyListed);
        getFilteredList().setModel(model);
        // An empty or null nullText clears the tooltip instead of showing blank text.
        getFilteredList().setToolTipText(nullText == null || nullText.isEmpty() ? null : nullText);
        // Runs last, so the key is looked up in the new model.
        setValue(key);
    }

    public FilteredList<T> getFilteredList() {
        return filteredListButton.getFilteredList();
    }

    public FilteredListButton<T> getFilteredListButton() {
        return filteredListButton;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        filteredListButton.setEnabled(enabled);
    }

    @Override
    public Object getValue() {
        T value = filteredListButton.getValue();
        return value == null ? null : value.getKey();
    }

    @Override
    public void setValue(Object key) {
        // A null key clears the pick without a lookup.
        filteredListButton.setValue(key == null ? null : model.findByKey(key));
    }

    @Override
    public void addValueChangeListener(ValueChangeListener2<Object> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeValueChangeListener(ValueChangeListener2<Object> listener) {
        listeners.remove(listener);
    }
}
