/*
 * Edits a date, time or date-time parameter with a calendar combo box chosen by the mask. The
 * constructor reads the mask once into hasDate and hasTime, and getValue uses the same two flags
 * to clear the parts of the picked moment that the mask does not ask for. An empty pick puts null
 * in the map.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.SingleParameter;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.procedure.ParameterComponent;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SingleDatetime extends JPanel implements ParameterComponent {

    private SingleParameter param;
    private CalendarComboBox field;
    private final boolean hasDate, hasTime;

    SingleDatetime(SingleParameter param) {
        super(new BorderLayout(3, 3));
        this.param = param;
        // The mask is read without regard to case: a 'D' anywhere means date and a 'T' anywhere
        // means time. getMask must not return null here.
        String mask = param.getMask().toUpperCase();
        hasDate = mask.indexOf('D') >= 0;
        hasTime = mask.indexOf('T') >= 0;
        // Both letters, or neither, give a combined date-time field, for example "DT" or "". Only
        // 'd' gives a date picker, and only 't' gives a time picker.
        if (hasDate == hasTime) {
            field = CalendarComboBox.getCalendarFieldDateTime();
        } else {
            if (hasDate) {
                field = CalendarComboBox.getCalendarFieldDate();
            } else {
                field = CalendarComboBox.getCalendarFieldTime();
            }
        }
        field.setDate((Date) param.getDefaultValue());
        add(field, BorderLayout.CENTER);
    }

    @Override
    public boolean isCorrect() {
        return true;
    }

    @Nullable
    @Override
    public Date getValue() {
        Calendar c = Calendar.getInstance();
        Date cd = field.getDate();
        if (cd == null) {
            return null;
        }
        c.setTime(cd);
        //noinspection MagicConstant
        if (!hasTime) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.clear(Calendar.MINUTE);
            c.clear(Calendar.SECOND);
        }
        // Without date, year, month and day are cleared, so getTime uses the calendar's defaults
        // for them (1 January 1970 for a Gregorian calendar) and keeps only the time of day.
        if (!hasDate) {
            c.clear(Calendar.YEAR);
            c.clear(Calendar.MONTH);
            c.clear(Calendar.DAY_OF_MONTH);
        }
        return c.getTime();
    }

    @Override
    public boolean isStretchy() {
        return false;
    }

    @NotNull
    @Override
    public SingleParameter getProcParameter() {
        return param;
    }

    @Override
    public void putValues(@NotNull Map<String, Object> values) {
        values.put(param.getName(), getValue());
    }

    @Nullable
    @Override
    public String getErrorDescription() {
        return getProcParameter().getDescription();
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // Only editability is switched on the inner field, not its enabled state.
        field.setEditable(b);
    }
}
