/*
 * Holds the entries, the filter type and text, and the selected entry of a FilteredList, and tells
 * its change listeners after each setter that changes entries, filter or selection. The list reads
 * getFilteredValues for its popup and findByText to turn typed text into an entry. Subclasses
 * change how entries are shown by overriding getText, which both of these use, and may veto the
 * popup through canShowPopup.
 */
package com.galsavex.wc.swing.component.filteredlist;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The entries of a FilteredList and the filter over them: the entries whose text (getText) fits
 * the filter text by the filter type. With selectOnlyListedElements the list's value is always an
 * entry, else typed text is kept too.
 */
public class FilteredListModelData<T> {

    private List<T> values = new ArrayList<T>();
    private FilterType filterType = FilterType.CONTAINS;
    private String filterText = "";
    private boolean selectOnlyListedElements = true;
    private T selectedValue;
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    public FilteredListModelData() {
    }

    public FilteredListModelData(List<T> values) {
        setValues(values);
    }

    public FilteredListModelData(FilterType filterType) {
        this.filterType = filterType;
    }

    public List<T> getValues() {
        return values;
    }

    public void setValues(List<T> values) {
        // The given list is copied, so later changes to it are not seen; null gives no entries.
        this.values = values == null ? new ArrayList<T>() : new ArrayList<T>(values);
        fireChanged();
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
        fireChanged();
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText == null ? "" : filterText;
        fireChanged();
    }

    public T getSelectedValue() {
        return selectedValue;
    }

    /**
     * Makes the value the one shown by the lists on this model (its text the filter text).
     */
    public void setSelectedValue(T value) {
        this.selectedValue = value;
        // The filter text follows the selection: selecting an entry filters by its text, and null
        // clears the filter.
        this.filterText = value == null ? "" : getText(value);
        fireChanged();
    }

    public boolean isSelectOnlyListedElements() {
        return selectOnlyListedElements;
    }

    public void setSelectOnlyListedElements(boolean selectOnlyListedElements) {
        // Fires no change event; the list reads this flag each time it needs it.
        this.selectOnlyListedElements = selectOnlyListedElements;
    }

    /**
     * The text an entry is shown and filtered by.
     */
    public String getText(T value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The entries that fit the filter text, in list order.
     */
    protected List<T> filterListData() {
        // Built anew on each call; nothing is cached.
        List<T> result = new ArrayList<T>();
        for (T value : values) {
            if (filterType.accept(getText(value), filterText))
                result.add(value);
        }
        return result;
    }

    public List<T> getFilteredValues() {
        return filterListData();
    }

    /**
     * The entry whose text is the text (letter case ignored), or null.
     */
    public T findByText(String text) {
        for (T value : values) {
            // First match wins among entries with the same text; a null text matches nothing,
            // since equalsIgnoreCase(null) is false.
            if (getText(value).equalsIgnoreCase(text))
                return value;
        }
        return null;
    }

    /**
     * Whether the list may open its popup now.
     */
    public boolean canShowPopup() {
        return true;
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    protected void fireChanged() {
        ChangeEvent e = new ChangeEvent(this);
        // Iterates a copy, so a listener may add or remove listeners while being told.
        for (ChangeListener l : new ArrayList<ChangeListener>(listeners))
            l.stateChanged(e);
    }
}
