/*
 * Pairs a text field with a popup list of the model's entries. Each edit of the text goes through
 * typed(), which looks up the entry the text names, hands that entry and the text to the model as
 * selection and filter, and may reopen the popup. A pick by click or Enter goes through setValue,
 * which writes the entry's text back into the field. The updating flag is shared by typed,
 * setValue and the model listener, and it stops the edits and model events each one causes from
 * starting the others again.
 */
package com.galsavex.wc.swing.component.filteredlist;

import com.galsavex.wc.swing.component.ValueComponent2;
import com.galsavex.wc.swing.component.listener.ModelVcl2;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field that offers the model's entries fitting the typed text in a popup list; picking one
 * (click or Enter) makes it the value. When the model allows unlisted text, text that names no
 * entry is kept as the filter text and the value is null.
 */
public class FilteredList<T> extends JTextField implements ValueComponent2<T> {

    private FilteredListModelData<T> model;
    private final boolean popupOnTyping;
    private boolean showEmptyPopup = true;
    private boolean showNonFilteredFirstTime = false;
    private boolean shownOnce = false;
    /**
     * Set while this class writes into the model or the field; typed() and the model listener then
     * do nothing.
     */
    private boolean updating = false;
    private T value;
    private final ModelVcl2<T> listeners = new ModelVcl2<T>();
    private final JPopupMenu popup = new JPopupMenu();
    private final JList<T> list = new JList<T>();
    /** Shows a value selected on the model itself. */
    private final ChangeListener modelListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            // Identity check: a different object selected on the model from elsewhere becomes the
            // value and the field's text.
            if (!updating && model.getSelectedValue() != value)
                setValue(model.getSelectedValue());
        }
    };

    public FilteredList(FilteredListModelData<T> model) {
        this(true, model);
    }

    /**
     * popupOnTyping: the popup opens as the user types.
     */
    public FilteredList(boolean popupOnTyping, FilteredListModelData<T> model) {
        this.popupOnTyping = popupOnTyping;
        this.model = model;
        model.addChangeListener(modelListener);
        // Rows show the model's text for each entry, read through the field at draw time so a
        // later setModel is followed.
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            public Component getListCellRendererComponent(JList<?> l, Object v, int index, boolean sel, boolean focus) {
                return super.getListCellRendererComponent(l, FilteredList.this.model.getText((T) v), index, sel, focus);
            }
        });
        // Neither takes focus, so keys keep going to the text field while the popup is open.
        list.setFocusable(false);
        popup.setFocusable(false);
        popup.add(new JScrollPane(list));
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                pick();
            }
        });
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                typed();
            }

            public void removeUpdate(DocumentEvent e) {
                typed();
            }

            public void changedUpdate(DocumentEvent e) {
                typed();
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Down opens a closed popup, else moves one row down and stops at the last: with 3
                // rows, row 2 stays at min(3, 2) = 2, and no highlight (-1) goes to row 0.
                int size = list.getModel().getSize();
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    if (!popup.isVisible())
                        showPopup(false);
                    else if (size > 0)
                        list.setSelectedIndex(Math.min(list.getSelectedIndex() + 1, size - 1));
                } else if (e.getKeyCode() == KeyEvent.VK_UP && popup.isVisible() && size > 0) {
                    // Up stops at row 0; from no highlight max(-2, 0) is 0 too.
                    list.setSelectedIndex(Math.max(list.getSelectedIndex() - 1, 0));
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER && popup.isVisible()) {
                    pick();
                    // Consumed so the field's own Enter action does not run as well.
                    e.consume();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE && popup.isVisible()) {
                    popup.setVisible(false);
                    e.consume();
                }
            }
        });
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                popup.setVisible(false);
                // listed entries only: text naming no entry goes back to the value
                if (FilteredList.this.model.isSelectOnlyListedElements() && value == null && !getText().isEmpty()) {
                    // Text naming an entry, letter case ignored, becomes that entry; any other
                    // text is cleared by setValue(null).
                    T found = FilteredList.this.model.findByText(getText());
                    if (found != null)
                        setValue(found);
                    else
                        setValue(null);
                }
            }
        });
    }

    public FilteredListModelData<T> getModel() {
        return model;
    }

    public void setModel(FilteredListModelData<T> model) {
        // The listener moves to the new model, whose selection then becomes the value and is
        // announced.
        this.model.removeChangeListener(modelListener);
        this.model = model;
        model.addChangeListener(modelListener);
        setValue(model.getSelectedValue());
    }

    public void setShowEmptyPopup(boolean showEmptyPopup) {
        this.showEmptyPopup = showEmptyPopup;
    }

    /**
     * The first popup shows all entries whatever the text.
     */
    public void setShowNonFilteredFirstTime(boolean showNonFilteredFirstTime) {
        this.showNonFilteredFirstTime = showNonFilteredFirstTime;
    }

    private void typed() {
        // Skips the document events of setValue's own setText, made while updating is set.
        if (updating)
            return;
        updating = true;
        T found;
        try {
            // setSelectedValue also sets the filter text to the entry's text, so setFilterText
            // must follow it to filter by the typed text: with Apple and Banana, banana finds
            // Banana, while ban finds nothing and filters by ban. updating keeps the model's
            // events from calling setValue inside this document event.
            found = model.findByText(getText());
            model.setSelectedValue(found);
            model.setFilterText(getText());
        } finally {
            updating = false;
        }
        // A changed value is announced; with unlisted text allowed, each edit is announced too,
        // though the value stays the same.
        if (found != value) {
            value = found;
            listeners.fireValueChanged(this);
        } else if (!model.isSelectOnlyListedElements()) {
            listeners.fireValueChanged(this);
        }
        // Opened only for a focused, visible field, and only after the current document event is
        // done.
        if (popupOnTyping && isShowing() && hasFocus())
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showPopup(false);
                }
            });
    }

    /**
     * Opens the popup with the fitting entries, or all of them.
     */
    public void showPopup(boolean all) {
        if (!isShowing() || !isEnabled() || !model.canShowPopup())
            return;
        // shownOnce is set even when the popup then stays closed for being empty, so the
        // unfiltered first popup happens once.
        boolean unfiltered = all || (showNonFilteredFirstTime && !shownOnce);
        shownOnce = true;
        List<T> data = unfiltered ? model.getValues() : model.getFilteredValues();
        if (data.isEmpty() && !showEmptyPopup) {
            popup.setVisible(false);
            return;
        }
        @SuppressWarnings("unchecked")
        T[] array = (T[]) data.toArray();
        list.setListData(array);
        // Highlights and scrolls to the current value; null or an absent value leaves no row
        // highlighted.
        list.setSelectedValue(value, true);
        // 1 to 10 visible rows: 0 entries give 1 row, 25 give 10.
        list.setVisibleRowCount(Math.min(Math.max(data.size(), 1), 10));
        // At least 150 pixels wide, as tall as the visible rows plus 6 pixels, opened just below
        // the field.
        popup.setPreferredSize(new Dimension(Math.max(getWidth(), 150), list.getPreferredScrollableViewportSize().height + 6));
        popup.show(this, 0, getHeight());
    }

    private void pick() {
        // With no row highlighted the popup only closes.
        T picked = list.getSelectedValue();
        popup.setVisible(false);
        if (picked != null)
            setValue(picked);
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T value) {
        // The value is stored before the text is written; listeners are told even when it did not
        // change.
        this.value = value;
        updating = true;
        try {
            setText(value == null ? "" : model.getText(value));
            model.setSelectedValue(value);
        } finally {
            updating = false;
        }
        listeners.fireValueChanged(this);
    }

    @Override
    public void addValueChangeListener(ValueChangeListener2<T> listener) {
        listeners.addValueChangeListener(listener);
    }

    @Override
    public void removeValueChangeListener(ValueChangeListener2<T> listener) {
        listeners.removeValueChangeListener(listener);
    }
}
