/*
 * A Swing panel with one combo box of localized month names, limited to a minMonth..maxMonth range
 * and kept in step with the MONTH field of a Calendar it writes to directly. Constructors clamp
 * the range, then init() loads the names from DateFormatSymbols and initCombo() fills the combo
 * while the filling flag holds off SelectListener. Choosing an item maps its name back to an
 * index, setValue moves the calendar to that month, and every registered listener gets a
 * "ChangeValue" event. setCalendar, setMonth and setInterval all re-sync the combo with
 * updateValue.
 */
package com.galsavex.wc.swing.component.calendar;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class MonthField extends JPanel {

    /**
     * Month names indexed by Calendar.MONTH value; combo items are these strings, and
     * SelectListener matches the selection against them.
     */
    private String [] months;
    @NotNull
    private Calendar calendar;
    private JComboBox combo;
    private List<ActionListener> actions = new ArrayList<ActionListener>(3);
    private int minMonth;
    private int maxMonth;
    /**
     * True only while initCombo adds items, so SelectListener ignores the selection events that
     * addItem fires.
     */
    private boolean filling;
    private static final int MONTH_COUNT = 12;

    public MonthField(@NotNull  Calendar calendar, int minMonth, int maxMonth) {
        init(calendar, minMonth, maxMonth);
    }

    public MonthField(@NotNull Calendar calendar) {
        init(calendar, 0, MONTH_COUNT - 1);
    }


    public MonthField() {
        Calendar calendar = Calendar.getInstance();
        // With a lenient calendar, day 0 rolls back to the last day of the previous month; on
        // March 15 the field starts on the last day of February.
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        init(calendar, 0, MONTH_COUNT - 1);
    }

    /**
     * Orders and clamps the bounds: (14, 3) gives min 3 and max 11. If both bounds exceed 11, min
     * ends above max and the loop in initCombo adds nothing.
     */
    private void init(Calendar calendar, int minMonth, int maxMonth) {
        this.calendar = calendar;
        this.minMonth = Math.max(Math.min(minMonth, maxMonth), 0);
        this.maxMonth = Math.min(Math.max(minMonth, maxMonth), MONTH_COUNT - 1);
        init();
    }

    private void init() {
        Locale locale = Locale.getDefault();
        combo = new JComboBox();
        combo.addActionListener(new SelectListener());
        combo.setMaximumRowCount(MONTH_COUNT);
        months = new DateFormatSymbols(locale).getMonths();
        initCombo();
        setLayout(new GridLayout(1, 1));
        add(combo);
    }

    private void initCombo() {
        // adding items fires the select listener, which ignores those events while filling
        int month = getMonth();
        filling = true;
        for (int index = minMonth; index <= maxMonth; index++)
            combo.addItem(months[index]);
        filling = false;
        setValue(month);
        updateValue();
    }

    private void updateValue() {
        int month = getMonth();
        // Only the selection is clamped: month 1 with range 3..11 selects months[3].
        month = Math.min(Math.max(month, minMonth), maxMonth);
        combo.setSelectedItem(months[month]);
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        updateValue();
    }

    public void setMonth(int month) {
        setValue(month);
        updateValue();
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public String getLocaleMonth() {
        return months[getMonth()];
    }

    /**
     * Day is set to 1 before the month changes so a lenient calendar cannot roll over; Jan 31
     * moved to February gets max 28 (29 in leap years) and ends on that day instead of spilling
     * into March.
     */
    private void setValue(int month) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (max < day) {
            day = max;
        }
        calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    public void setInterval(int minMonth, int maxMonth) {
        this.minMonth = Math.max(Math.min(minMonth, maxMonth), 0);
        this.maxMonth = Math.min(Math.max(minMonth, maxMonth), MONTH_COUNT - 1);
        int month = getMonth();
        // Emptying the combo fires an event with a null selection, which SelectListener skips
        // through its null check.
        combo.removeAllItems();
        initCombo();
        // Reselects the month read before the rebuild; initCombo has already selected its clamped
        // form.
        combo.setSelectedItem(months[month]);
    }

    public void addActionListener(ActionListener listener) {
        actions.add(listener);
    }

    /**
     * Turns a combo selection into a calendar month and forwards it as this panel's own event.
     */
    private class SelectListener implements ActionListener {

        private void sendAction() {
            ActionEvent event = new ActionEvent(MonthField.this, -1, "ChangeValue");
            for (int index = 0; index < actions.size(); index++)
                actions.get(index).actionPerformed(event);
        }

        public void actionPerformed(ActionEvent event) {
            JComboBox box = (JComboBox) (event.getSource());
            Object o = box.getSelectedItem();
            if (o == null || filling) return;
            // Linear search by name; the first index whose name equals the selection wins.
            for (int index = 0; index < months.length; index++)
                if (months [index].equals(o)) {
                    setValue(index);
                    sendAction();
                    return;
                }
        }
    }
}
