/*
 * Builds a form from enum keys. Each addParam records a title label, the editor, a wrapper that is
 * laid out and bordered, and a change hook on the component that actually holds the value.
 * installPanel places the records into GridBag rows of a panel set up by initPanel, and keeps
 * state per panel so that later calls append below what is already there. getValue and setValue go
 * through the optional ValueComponentChange or else by the kind of editor. fireChanged maps an
 * editor event back to its key and tells the listeners registered for that key, while isCorrect
 * runs the common tests and then each key's own tests and swaps the wrapper border to mark
 * failures.
 */
package com.galsavex.wc.swing;

import com.galsavex.wc.jms.messages.ShowDialog;
import com.galsavex.wc.swing.component.ComponentWrapper;
import com.galsavex.wc.swing.component.NumberField;
import com.galsavex.wc.swing.component.ValueComponent2;
import com.galsavex.wc.swing.component.ValueComponentChange;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;
import com.galsavex.wc.swing.component.listener.correct.CorrectListener;
import com.galsavex.wc.util.ParamValues;
import com.galsavex.wc.util.annotations.TitleParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

/**
 * Builds a form of parameters P (enum constants): each has a title, an editor and tests of its
 * value. It lays them out into panels, reads and writes their values by the kind of editor, tells
 * listeners of any change and checks the tests, marking the editors that fail.
 * <p>
 * Values by editor: text fields give their text (null when empty), a password field its char[],
 * a CalendarComboBox a LocalDate,
 * a combo box its selected item, a check box a Boolean, a list its selected values, a spinner its
 * value, a ValueComponent2 its own value; a scroll pane is read through its view. A
 * ValueComponentChange given with the parameter takes precedence.
 */
public class ParamDialogConstructor<P extends Enum<P>> implements ParamValues<P> {

    /**
     * A failing wrapper gets this border around its saved border, not instead of it.
     */
    private static final Border HIGHLIGHT = BorderFactory.createLineBorder(Color.RED, 2);

    /**
     * Everything kept for one parameter. The wrapper is what is laid out and what gets the
     * highlight, and wrapperBorder is the border it goes back to once a test passes.
     */
    private class Param {
        P key;
        String title;
        JComponent editor;
        JComponent wrapper;
        JLabel descr;
        ValueComponentChange access;
        boolean scalable;
        boolean noLabel;
        Border wrapperBorder;
        List<CorrectListener> tests = new ArrayList<CorrectListener>();
    }

    /**
     * Layout progress for one panel: row is the next free grid row, and filler is the stretching
     * row that installPanel moves to the bottom on each call.
     */
    private static class PanelState {
        int labelWidth;
        boolean includeScalablePanel;
        int row;
        JPanel filler;
    }

    private final Class<P> paramClass;
    private final Map<P, String> titles;
    /**
     * Kept in insertion order, so getParams, getValues and installPanel with no keys all follow
     * the order the parameters were added.
     */
    private final Map<P, Param> params = new LinkedHashMap<P, Param>();
    private final List<CorrectListener> commonTests = new ArrayList<CorrectListener>();
    /**
     * A null key collection means the listener hears about every parameter.
     */
    private final Map<ValueChangeListener2, Collection<P>> listeners = new LinkedHashMap<ValueChangeListener2, Collection<P>>();
    private final Map<JComponent, PanelState> panels = new HashMap<JComponent, PanelState>();
    private boolean includeScalablePanel;

    public ParamDialogConstructor(Class<P> paramClass) {
        this.paramClass = paramClass;
        this.titles = TitleParser.getTitleMap(paramClass);
    }

    /**
     * A parameter titled by its @Title (else its name).
     */
    public void addParamTitle(P key, JComponent editor) {
        addParam(key, title(key), editor);
    }

    /**
     * A parameter laid without a title label, over the whole row; its @Title (else its name)
     * names it in messages.
     */
    public void addParam(P key, JComponent editor) {
        addParam(key, title(key), editor);
        // A label is still made and kept by the call above; noLabel only stops installPanel from
        // laying it out.
        param(key).noLabel = true;
    }

    private String title(P key) {
        String title = titles.get(key);
        return title != null ? title : key.name();
    }

    public void addParam(P key, String title, JComponent editor) {
        addParam(key, title, editor, null);
    }

    /**
     * access, when not null, reads and writes the value instead of the editor.
     */
    public void addParam(P key, String title, JComponent editor, ValueComponentChange access) {
        Param p = new Param();
        p.key = key;
        p.title = title;
        p.editor = editor;
        p.access = access;
        p.descr = new JLabel(title);
        p.descr.setLabelFor(editor);
        // A scroll pane is laid out directly. Any other editor is put in its own panel, so borders
        // can be set on that panel without touching the editor.
        if (editor instanceof JScrollPane) {
            p.wrapper = editor;
        } else {
            p.wrapper = new JPanel(new BorderLayout());
            p.wrapper.add(editor, BorderLayout.CENTER);
        }
        // Saved before any highlight, so clearHighlight and passing tests can put this border
        // back.
        p.wrapperBorder = p.wrapper.getBorder();
        params.put(key, p);
        // The hook goes on the component that holds the value, such as the view inside a scroll
        // pane, since that is the one whose events fire.
        listenTo(valueHolder(editor));
    }

    private Param param(P key) {
        Param p = params.get(key);
        if (p == null)
            throw new IllegalArgumentException("No parameter " + key);
        return p;
    }

    @SuppressWarnings("unchecked")
    private void fireChanged(JComponent source) {
        P key = null;
        for (Param p : params.values()) {
            // The source is the value holder, which may sit inside the editor, so a descendant of
            // an editor also counts as that editor.
            if (p.editor == source || javax.swing.SwingUtilities.isDescendingFrom(source, p.editor)) {
                key = p.key;
                break;
            }
        }
        if (key == null)
            return;
        Object value = getValue(key);
        // The listener map is copied first, so a listener may add or remove listeners while it is
        // being told without breaking this loop.
        for (Map.Entry<ValueChangeListener2, Collection<P>> l : new ArrayList<Map.Entry<ValueChangeListener2, Collection<P>>>(listeners.entrySet())) {
            if (l.getValue() == null || l.getValue().contains(key))
                l.getKey().valueChanged(source, value);
        }
    }

    @SuppressWarnings("unchecked")
    private void listenTo(final JComponent c) {
        // The checks run in this order, so a component that is a ValueComponent2 reports only
        // through its own listener even if it is also one of the kinds below. Components of other
        // kinds get no hook.
        if (c instanceof ValueComponent2) {
            ((ValueComponent2) c).addValueChangeListener(new ValueChangeListener2() {
                public void valueChanged(JComponent source, Object value) {
                    fireChanged(c);
                }
            });
        } else if (c instanceof JTextComponent) {
            ((JTextComponent) c).getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    fireChanged(c);
                }

                public void removeUpdate(DocumentEvent e) {
                    fireChanged(c);
                }

                public void changedUpdate(DocumentEvent e) {
                    fireChanged(c);
                }
            });
            // A CalendarComboBox is also reached through the text branch; its action events report
            // a date picked without typing.
            if (c instanceof CalendarComboBox) {
                ((CalendarComboBox) c).addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        fireChanged(c);
                    }
                });
            }
        } else if (c instanceof JComboBox) {
            ((JComboBox) c).addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // A combo box sends a DESELECTED and a SELECTED event for one change, and only
                    // the second is passed on, so listeners hear once.
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        fireChanged(c);
                }
            });
        } else if (c instanceof AbstractButton) {
            ((AbstractButton) c).addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    fireChanged(c);
                }
            });
        } else if (c instanceof JSpinner) {
            ((JSpinner) c).addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    fireChanged(c);
                }
            });
        } else if (c instanceof JList) {
            ((JList) c).addListSelectionListener(new javax.swing.event.ListSelectionListener() {
                public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                    // Events during a drag are skipped; listeners hear the final selection.
                    if (!e.getValueIsAdjusting())
                        fireChanged(c);
                }
            });
        }
    }

    /**
     * Told with the changed editor and the value of its parameter on any change.
     */
    public void addValueChangeListener(ValueChangeListener2 listener) {
        // Adding the same listener again replaces its key filter, so it is told once per change,
        // now about every parameter.
        listeners.put(listener, null);
    }

    /**
     * Told only of changes of the parameters given.
     */
    public void addValueChangeListener(ValueChangeListener2 listener, Collection<P> keys) {
        // The keys are copied, so later changes to the caller's collection have no effect.
        listeners.put(listener, new ArrayList<P>(keys));
    }

    @SafeVarargs
    public final void addValueChangeListener(ValueChangeListener2 listener, P... keys) {
        addValueChangeListener(listener, Arrays.asList(keys));
    }

    public void removeValueChangeListener(ValueChangeListener2 listener) {
        listeners.remove(listener);
    }

    /**
     * Adds the test to the parameters; with none given, to every parameter.
     */
    @SafeVarargs
    public final void addCorrectTest(CorrectListener test, P... keys) {
        // With no keys the test goes into the common list, which isCorrect runs on every
        // parameter, including those added later.
        if (keys.length == 0) {
            commonTests.add(test);
            return;
        }
        for (P key : keys)
            param(key).tests.add(test);
    }

    public List<P> getParams() {
        return new ArrayList<P>(params.keySet());
    }

    public JComponent getEditor(P key) {
        return param(key).editor;
    }

    /**
     * The component laid into the panel for the editor: the editor itself when it is a scroll
     * pane, else a panel around it.
     */
    public JComponent getEditorWrapper(P key) {
        return param(key).wrapper;
    }

    /**
     * The title label of the parameter.
     */
    public JComponent getDescr(P key) {
        return param(key).descr;
    }

    public void setIncludeScalablePanel(boolean include) {
        this.includeScalablePanel = include;
    }

    /**
     * A scalable parameter takes a whole row and spare height, its title on its border.
     */
    @SafeVarargs
    public final void setScalable(boolean scalable, P... keys) {
        for (P key : keys)
            param(key).scalable = scalable;
    }

    @SafeVarargs
    public final void setEnabledParams(boolean enabled, P... keys) {
        for (P key : keys) {
            Param p = param(key);
            p.editor.setEnabled(enabled);
            p.descr.setEnabled(enabled);
            // Disabling a scroll pane does not disable its view, so the view is switched as well.
            if (p.editor instanceof JScrollPane && ((JScrollPane) p.editor).getViewport().getView() != null)
                ((JScrollPane) p.editor).getViewport().getView().setEnabled(enabled);
        }
    }

    @SafeVarargs
    public final void setVisibleParams(boolean visible, P... keys) {
        for (P key : keys) {
            Param p = param(key);
            p.wrapper.setVisible(visible);
            p.descr.setVisible(visible);
        }
    }

    public void initPanel(JComponent panel, int labelWidth) {
        initPanel(panel, labelWidth, includeScalablePanel);
    }

    /**
     * Prepares the panel for installPanel: a grid of titles labelWidth wide (their preferred
     * width when 0) and editors; with includeScalablePanel an empty row takes the spare height
     * when no scalable parameter does.
     */
    public void initPanel(JComponent panel, int labelWidth, boolean includeScalablePanel) {
        panel.setLayout(new GridBagLayout());
        PanelState state = new PanelState();
        state.labelWidth = labelWidth;
        state.includeScalablePanel = includeScalablePanel;
        panels.put(panel, state);
    }

    /**
     * Lays the parameters (all, when none are given) into the panel, after what it holds.
     */
    @SafeVarargs
    public final void installPanel(JComponent panel, P... keys) {
        installPanel(panel, 0, keys);
    }

    @SafeVarargs
    public final void installPanel(JComponent panel, int labelWidth, P... keys) {
        // A panel used without initPanel is set up here with this labelWidth; once set up, a later
        // labelWidth passed here is ignored.
        PanelState state = panels.get(panel);
        if (state == null) {
            initPanel(panel, labelWidth);
            state = panels.get(panel);
        }
        Collection<P> list = keys.length == 0 ? params.keySet() : Arrays.asList(keys);
        // The filler left by an earlier call is taken out and its row reused, so new rows go above
        // it. For example, with parameters in rows 0 to 2 and the filler in row 3, the next
        // parameter takes row 3 and the filler moves to row 4.
        if (state.filler != null && state.filler.getParent() == panel) {
            panel.remove(state.filler);
            state.row--;
        }
        boolean anyScalable = false;
        for (P key : list) {
            Param p = param(key);
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = state.row++;
            c.insets = new Insets(2, 2, 2, 2);
            // The titled border becomes the saved border, so highlights wrap it and clearing the
            // highlight keeps the title.
            if (p.scalable) {
                anyScalable = true;
                p.wrapper.setBorder(BorderFactory.createTitledBorder(p.title));
                p.wrapperBorder = p.wrapper.getBorder();
                c.gridx = 0;
                c.gridwidth = 2;
                c.fill = GridBagConstraints.BOTH;
                c.weightx = 1;
                c.weighty = 1;
                panel.add(p.wrapper, c);
            } else if (p.noLabel) {
                c.gridx = 0;
                c.gridwidth = 2;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1;
                panel.add(p.wrapper, c);
            } else {
                c.gridx = 0;
                c.anchor = GridBagConstraints.LINE_START;
                // Only the preferred width is fixed; the height stays the label's own, and with
                // labelWidth 0 the label keeps its natural size.
                if (state.labelWidth > 0)
                    p.descr.setPreferredSize(new Dimension(state.labelWidth, p.descr.getPreferredSize().height));
                panel.add(p.descr, c);
                c.gridx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.weightx = 1;
                panel.add(p.wrapper, c);
            }
        }
        // anyScalable counts only the parameters laid out in this call, so a scalable one from an
        // earlier call does not stop the filler.
        if (state.includeScalablePanel && !anyScalable) {
            if (state.filler == null)
                state.filler = new JPanel();
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = state.row++;
            c.gridx = 0;
            c.gridwidth = 2;
            c.weighty = 1;
            c.fill = GridBagConstraints.BOTH;
            panel.add(state.filler, c);
        }
        panel.revalidate();
    }

    /**
     * The component that holds the value: the view of a scroll pane, the content of a wrapper.
     */
    private static JComponent valueHolder(JComponent editor) {
        // Nested scroll panes and ComponentWrappers are unwrapped one layer at a time. A scroll
        // pane whose view is not a JComponent is returned as it is.
        if (editor instanceof JScrollPane && ((JScrollPane) editor).getViewport().getView() instanceof JComponent)
            return valueHolder((JComponent) ((JScrollPane) editor).getViewport().getView());
        if (editor instanceof ComponentWrapper)
            return valueHolder(((ComponentWrapper) editor).getComponent());
        return editor;
    }

    private static Object editorValue(JComponent editor) {
        editor = valueHolder(editor);
        // Order matters: a NumberField gives its own value before the more general checks below
        // are tried.
        if (editor instanceof NumberField)
            return ((NumberField) editor).getValue();
        if (editor instanceof ValueComponent2)
            return ((ValueComponent2<?>) editor).getValue();
        if (editor instanceof CalendarComboBox) {
            Date date = ((CalendarComboBox) editor).getDate();
            // The date is turned into a calendar day in the system zone, so the time of day is
            // dropped.
            return date == null ? null : DateTimeUtils.toInstant(date).atZone(ZoneId.systemDefault()).toLocalDate();
        }
        // Checked before the general text case, so a password comes back as a char[] and not as a
        // String.
        if (editor instanceof JPasswordField)
            return ((JPasswordField) editor).getPassword();
        if (editor instanceof JTextComponent) {
            String text = ((JTextComponent) editor).getText();
            // An empty field gives null, so a cleared field matches a null value in isChanged and
            // in the tests.
            return text == null || text.isEmpty() ? null : text;
        }
        if (editor instanceof JComboBox)
            return ((JComboBox<?>) editor).getSelectedItem();
        if (editor instanceof AbstractButton)
            return ((AbstractButton) editor).isSelected();
        if (editor instanceof JSpinner)
            return ((JSpinner) editor).getValue();
        if (editor instanceof JList)
            return ((JList<?>) editor).getSelectedValuesList();
        throw new IllegalArgumentException("No value of " + editor.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static void setEditorValue(JComponent editor, Object value) {
        editor = valueHolder(editor);
        if (editor instanceof ValueComponent2) {
            ((ValueComponent2<Object>) editor).setValue(value);
        } else if (editor instanceof CalendarComboBox) {
            Date date;
            // Accepts null, a Date, a LocalDate (taken at the start of that day in the system
            // zone) or a LocalDateTime in the system zone; anything else throws.
            if (value == null || value instanceof Date)
                date = (Date) value;
            else if (value instanceof LocalDate)
                date = DateTimeUtils.toDate(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
            else if (value instanceof LocalDateTime)
                date = DateTimeUtils.toDate(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
            else
                throw new IllegalArgumentException("Not a date: " + value);
            ((CalendarComboBox) editor).setDate(date);
        } else if (editor instanceof JTextComponent) {
            ((JTextComponent) editor).setText(value == null ? "" : value instanceof char[] ? new String((char[]) value) : value.toString());
        } else if (editor instanceof JComboBox) {
            ((JComboBox<Object>) editor).setSelectedItem(value);
        } else if (editor instanceof AbstractButton) {
            ((AbstractButton) editor).setSelected(Boolean.TRUE.equals(value));
        } else if (editor instanceof JSpinner) {
            // A null value leaves the spinner as it is, so clearValues does not reset spinners.
            if (value != null)
                ((JSpinner) editor).setValue(value);
        } else if (editor instanceof JList) {
            JList<Object> list = (JList<Object>) editor;
            // The selection is cleared first and then every item equal to one of the values is
            // selected. Anything other than a Collection, null included, leaves nothing selected.
            list.clearSelection();
            if (value instanceof Collection) {
                for (Object v : (Collection<?>) value) {
                    for (int i = 0; i < list.getModel().getSize(); i++) {
                        if (Objects.equals(list.getModel().getElementAt(i), v))
                            list.addSelectionInterval(i, i);
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("No value of " + editor.getClass().getName());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getValue(P key) {
        Param p = param(key);
        // A ValueComponentChange given with the parameter replaces all the reading by kind of
        // editor.
        return (T) (p.access != null ? p.access.getValue() : editorValue(p.editor));
    }

    @Override
    public void setValue(P key, Object value) {
        Param p = param(key);
        if (p.access != null)
            p.access.setValue(value);
        else
            setEditorValue(p.editor, value);
    }

    /**
     * The values of all parameters, in the order they were added.
     */
    public Map<P, Object> getValues() {
        Map<P, Object> values = new LinkedHashMap<P, Object>();
        for (P key : params.keySet())
            values.put(key, getValue(key));
        return values;
    }

    /**
     * Sets the parameters named in the map.
     */
    public void setValues(Map<P, ?> values) {
        for (Map.Entry<P, ?> entry : values.entrySet()) {
            // Keys in the map that were never added are skipped, not rejected.
            if (params.containsKey(entry.getKey()))
                setValue(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Empties the parameters; with none given, all of them.
     */
    @Override
    @SafeVarargs
    public final void clearValues(P... keys) {
        // Each parameter is set to null, which means empty text, no date, an unchecked box, no
        // list selection, and whatever the combo box or component does with null.
        Collection<P> list = keys.length == 0 ? new ArrayList<P>(params.keySet()) : Arrays.asList(keys);
        for (P key : list)
            setValue(key, null);
    }

    /**
     * Whether any of the parameters differs from its value in the map.
     */
    public boolean isChanged(Map<P, ?> values, Collection<P> keys) {
        for (P key : keys) {
            // A key missing from the map counts as null, so it differs from any parameter whose
            // value is not null.
            if (!Objects.equals(values.get(key), getValue(key)))
                return true;
        }
        return false;
    }

    public boolean isCorrect() {
        return isCorrect(null, params.keySet());
    }

    @SafeVarargs
    public final boolean isCorrect(P... keys) {
        return isCorrect(null, keys.length == 0 ? params.keySet() : Arrays.asList(keys));
    }

    /**
     * As isCorrect, and the failures are told to errors as one warning.
     */
    @SafeVarargs
    public final boolean isCorrect(ShowDialog errors, P... keys) {
        return isCorrect(errors, keys.length == 0 ? params.keySet() : Arrays.asList(keys));
    }

    /**
     * Runs the tests of the parameters (the common ones on each), marks the editors that fail and
     * clears the mark of those that pass.
     */
    private boolean isCorrect(ShowDialog errors, Collection<P> keys) {
        StringBuilder messages = new StringBuilder();
        boolean correct = true;
        for (P key : keys) {
            Param p = param(key);
            Object value = getValue(key);
            // Common tests run first, then the parameter's own tests. The first failure stops the
            // rest, so each parameter adds at most one line, "Title: message", or just the title
            // when the test gives no message.
            List<CorrectListener> tests = new ArrayList<CorrectListener>(commonTests);
            tests.addAll(p.tests);
            boolean ok = true;
            for (CorrectListener test : tests) {
                if (!test.isCorrect(value)) {
                    ok = false;
                    String message = test.getIncorrectMessage();
                    messages.append(p.title);
                    if (message != null)
                        messages.append(": ").append(message);
                    messages.append('\n');
                    break;
                }
            }
            // The highlight is built fresh around the saved border each time, so repeated checks
            // do not stack red frames.
            p.wrapper.setBorder(ok ? p.wrapperBorder : BorderFactory.createCompoundBorder(HIGHLIGHT, p.wrapperBorder));
            // Every key is still checked after a failure, so all failing editors are marked in one
            // pass.
            correct &= ok;
        }
        if (!correct && errors != null)
            errors.showWarning(messages.toString().trim());
        return correct;
    }

    /**
     * Removes the marks set by isCorrect.
     */
    public void clearHighlight() {
        for (Param p : params.values())
            p.wrapper.setBorder(p.wrapperBorder);
    }

    public Class<P> getParamClass() {
        return paramClass;
    }
}
