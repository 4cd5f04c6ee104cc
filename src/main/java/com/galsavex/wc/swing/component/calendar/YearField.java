/*
 * Swing panel that edits the YEAR field of a Calendar through one widget: a JSpinner, a JComboBox
 * or a SpinnerBar, chosen once by YearInsert when the panel is built. The inner SelectListener is
 * attached to that widget. On each change it writes the year into the calendar and then calls
 * every registered ActionListener with an ActionEvent whose command is "ChangeValue". In the other
 * direction, setYear, setCalendar and setInterval push a year clamped to minYear..maxYear into
 * whichever widget model exists, and only one of them is ever built.
 */
package com.galsavex.wc.swing.component.calendar;

import com.galsavex.wc.swing.component.SpinnerBar;
import com.galsavex.wc.swing.component.event.SpinnerBarEvent;
import com.galsavex.wc.swing.component.listener.SpinnerBarListener;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YearField extends JPanel {

    private static final int MAX_YEAR = 9999;
    private static final int MIN_YEAR = 1;

    /**
     * Selects the widget that init builds; SPINNER is handled by the default branch there.
     */
    public static enum YearInsert {
        COMBOBOX, SPINNER, SPINNER_BAR
    }

    @NotNull
    private YearInsert                type;
    @Nullable
    private JSpinner                  spinner     = null;
    @Nullable
    private JComboBox                 comboBox    = null;
    @Nullable
    private SpinnerBar                spinnerBar  = null;
    /**
     * Inclusive year bounds; the constructors store them as given, while setInterval stores them
     * ordered.
     */
    private int                       minYear;
    private int                       maxYear;
    /**
     * Called in insertion order by SelectListener.sendAction; a listener added twice is called
     * twice.
     */
    private List<ActionListener>      actions    = new ArrayList<ActionListener>(3);
    @NotNull
    private Calendar                  calendar;
    /**
     * Set only when the matching widget is built, which is why setInterval and updateValue test
     * each model for null.
     */
    private SpinnerNumberModel        spinnerModel;
    private DefaultComboBoxModel      comboModel;

    public YearField(@NotNull Calendar calendar) {
        this(YearField.YearInsert.SPINNER, calendar, 1, 9999);
    }

    public YearField() {
        this(Calendar.getInstance());
    }

    public YearField(
            @NotNull YearField.YearInsert type, @NotNull Calendar calendar) {
        this(type, calendar, 1, 9999);
    }

    public YearField(@NotNull YearInsert type, int minYear, int maxYear) {
        this(type, Calendar.getInstance(), minYear, maxYear);
    }

    /**
     * The fields must be assigned before init, because the widget getters read type, calendar and
     * both bounds.
     */
    public YearField(@NotNull YearInsert type, @NotNull Calendar calendar, int minYear, int maxYear) {
        this.type = type;
        this.calendar = calendar;
        this.minYear = minYear;
        this.maxYear = maxYear;

        init();
    }

    /**
     * Orders the bounds, clamps the calendar's year into them and rebuilds the active widget's
     * range; e.g. setInterval(2030, 2000) with year 1990 gives min 2000, max 2030 and current
     * 2000.
     */
    public void setInterval(int min, int max) {
        int from = min;
        min = Math.min(from, max);
        max = Math.max(from, max);
        int current = Math.max(min, Math.min(max, getYear()));
        if (spinnerModel != null) {
            spinnerModel.setMinimum(min);
            spinnerModel.setMaximum(max);
            // SpinnerNumberModel fires only when the value differs, and JSpinner passes that
            // change to SelectListener, which writes the clamped year back into the calendar.
            spinnerModel.setValue(current);
        }
        if (spinnerBar != null) {
            // False goes to setFirstButton and setLastButton only for the full 1..9999 range.
            boolean whole = min == 1 && max == MAX_YEAR;
            spinnerBar.setFirstButton(!whole);
            spinnerBar.setLastButton(!whole);
            spinnerBar.setMin(min);
            spinnerBar.setMax(max);
            spinnerBar.setCurrent(current);
        }
        if (comboModel != null) {
            // The list is rebuilt with one entry per year, so 2000..2030 gives 31 items. The year
            // is selected first, so the first item added does not select min and move the date.
            comboModel.removeAllElements();
            comboModel.setSelectedItem(current);
            for (int i = min; i <= max; i++)
                comboModel.addElement(i);
        }
        minYear = min;
        maxYear = max;
    }

    public int getMinYear() {
        return minYear;
    }

    public int getMaxYear() {
        return maxYear;
    }

    private void init() {
        JComponent rightList;

        // Exactly one getter runs here, so only that widget and its model are created.
        switch (type) {
            case COMBOBOX:
                rightList = getComboBox();
            break;
            case SPINNER_BAR:
                rightList = getSpinnerBar();
            break;
            default:
                rightList = getSpinner();
            break;
        }
        setLayout(new GridLayout(1, 1));
        add(rightList);
        setBorder(BorderFactory.createLoweredBevelBorder());
    }

    @NotNull
    private JSpinner getSpinner() {
        if (spinner == null) {
            // SpinnerNumberModel rejects a start value outside min..max, so the calendar's year
            // is clamped into the bounds when the spinner is built.
            int start = Math.max(minYear, Math.min(maxYear, getYear()));
            spinnerModel = new SpinnerNumberModel(start, minYear, maxYear, 1);
            spinner = new JSpinner(spinnerModel);
            // Attached after the model is set up, so building the spinner sends no ChangeValue
            // event.
            spinner.addChangeListener(new SelectListener());
        }
        return spinner;
    }

    @NotNull
    private JComboBox getComboBox() {
        if (comboBox == null) {
            // One Integer per year, inclusive, so 1..9999 yields 9999 items.
            Object[] items = new Integer[maxYear - minYear + 1];
            for (int i = minYear; i <= maxYear; i++) {
                items[i - minYear] = Integer.valueOf(i);
            }
            comboModel = new DefaultComboBoxModel(items);
            // DefaultComboBoxModel preselects the first item; this replaces it with the calendar's
            // year before any listener is attached.
            comboModel.setSelectedItem(getYear());
            comboBox = new JComboBox(comboModel);
            comboBox.addActionListener(new SelectListener());
        }
        return comboBox;
    }

    @NotNull
    private SpinnerBar getSpinnerBar() {
        if (spinnerBar == null) {
            spinnerBar = new SpinnerBar(null, Locale.getDefault());
            boolean whole = minYear == 1 && maxYear == MAX_YEAR;
            spinnerBar.setFirstButton(!whole);
            spinnerBar.setLastButton(!whole);
            spinnerBar.setVisibleQuantity(false);
            spinnerBar.setMin(minYear);
            spinnerBar.setMax(maxYear);
            spinnerBar.setCurrent(getYear());
            spinnerBar.addSpinnerBarListener(new SelectListener());
        }
        return spinnerBar;
    }

    @NotNull
    public Calendar getCalendar() {
        return calendar;
    }

    public void addActionListener(ActionListener act) {
        actions.add(act);
    }

    /**
     * Each handler copies the widget's year into the calendar first and only then notifies, so a
     * listener calling getYear sees the new value.
     */
    private class SelectListener implements ActionListener, ChangeListener, SpinnerBarListener {

        private void sendAction() {
            ActionEvent event = new ActionEvent(YearField.this, 0, "ChangeValue");
            // The indexed loop reads size on each pass, so a listener added during dispatch is
            // also called in the same pass.
            for (int i = 0; i < actions.size(); i++) {
                actions.get(i).actionPerformed(event);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JComboBox source = (JComboBox) e.getSource();
            if (source == null) {
                return;
            }
            Object o = source.getSelectedItem();
            // The selection is null while the model is empty, e.g. just after removeAllElements in
            // setInterval, and such events are dropped.
            if (o == null) {
                return;
            }
            setValue((Integer) o);
            sendAction();
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            JSpinner sp = (JSpinner) e.getSource();
            // The model was built from int arguments, so its values are Integer.
            setValue((Integer) sp.getValue());
            sendAction();
        }

        @Override
        public void stateChanged(SpinnerBarEvent event) {
            SpinnerBar source = event.getSource();
            setValue(source.getCurrent());
            sendAction();
        }
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * The calendar gets the year unclamped while the widget gets it clamped; e.g. setYear(2040)
     * with bounds 2000..2030 puts 2030 into the widget.
     */
    public void setYear(int year) {
        setValue(year);
        updateValue();
    }

    /**
     * Later widget edits write into the new calendar; the old one is no longer changed.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        updateValue();
    }

    /**
     * Pushes the calendar's year, clamped to minYear..maxYear, into whichever widget model exists.
     */
    private void updateValue() {
        int year = getYear();
        year = Math.max(minYear, year);
        year = Math.min(maxYear, year);
        if (spinnerModel != null)
            spinnerModel.setValue(year);
        if (spinnerBar != null)
            spinnerBar.setCurrent(year);
        if (comboModel != null)
            comboModel.setSelectedItem(year);
    }

    private void setValue(int year) {
        calendar.set(Calendar.YEAR, year);
    }
}
