/*
 * Drives calendar components on the event thread through invokeAndWait. That call passes any
 * assertion failure back to the test wrapped in InvocationTargetException. The tests check minutes
 * typed into TimeField and what CalendarComboBox keeps after unreadable text loses focus.
 */
package com.galsavex.wc.swing.component.calendar;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CalendarFieldsTest {

	@Test
	void minutesFromFiftyOnCanBeTyped() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			TimeField time = new TimeField(calendar);
			for (Component c : time.getComponents()) {
				if (c instanceof JTextField) {
					// The minute part is selected before two digits are typed, so 5 followed by 9
					// must give 59 and must not stop at the first digit.
					time.setCurrentPart(TimeField.Part.MINUTE);
					((JTextField) c).replaceSelection("5");
					((JTextField) c).replaceSelection("9");
				}
			}
			assertEquals(59, time.getMinute());
		});
	}

	@Test
	void unreadableTextKeepsTheDate() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			CalendarComboBox field = CalendarComboBox.getCalendarFieldDate();
			Date date = new GregorianCalendar(2024, Calendar.MARCH, 5).getTime();
			field.setDate(date);
			field.setText("05.03.2024x");
			// Calling every focus listener directly simulates the field losing focus without a
			// real focus change.
			for (FocusListener l : field.getFocusListeners())
				l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
			assertEquals(date, field.getDate());
			// The unreadable text is dropped: the date stays as it was set, and the text is
			// rewritten from it in day.month.year form.
			assertEquals("05.03.2024", field.getText());
		});
	}
}
