/*
 * Converts between the java.util.Date of a calendar field and a threeten LocalDate through an
 * Instant in the system default zone, with null standing for an empty field in both directions.
 */
package com.galsavex.wc.swing.factform;

import com.galsavex.wc.swing.component.calendar.CalendarComboBox;

import java.util.Date;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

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
        return date == null ? null : DateTimeUtils.toInstant(date).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * null empties the field.
     */
    public static void setDateToCalendar(CalendarComboBox calendar, LocalDate date) {
        // The field gets midnight at the start of that day, so getDateFromCalendar reads back the
        // same LocalDate as long as the default zone is unchanged.
        calendar.setDate(date == null ? null : DateTimeUtils.toDate(date.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }
}
