package com.galsavex.wc.swing.factform;

import com.galsavex.wc.swing.component.calendar.CalendarComboBox;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Moves dates between the form's calendar fields and LocalDate (in the zone of this machine).
 */
public class FormUtils {

    private FormUtils() {
    }

    /**
     * The date of the field, or null when it is empty.
     */
    public static LocalDate getDateFromCalendar(CalendarComboBox calendar) {
        Date date = calendar.getDate();
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * null empties the field.
     */
    public static void setDateToCalendar(CalendarComboBox calendar, LocalDate date) {
        calendar.setDate(date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }
}
