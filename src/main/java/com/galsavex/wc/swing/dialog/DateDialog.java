/*
 * Modal dialog that edits one LocalDate in a CalendarComboBox. work(LocalDate) loads the date into
 * the calendar through FormUtils and then runs the inherited modal work; getDate reads the value
 * back the same way. workNotNull repeats this until OK yields a non-null date, showing a warning
 * after each empty OK.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.factform.FormUtils;

import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.threeten.bp.LocalDate;

/**
 * Asks for one date: a label and a calendar field with OK and Cancel.
 */
public class DateDialog extends EscapeDialogExt {

    private final CalendarComboBox calendar = new CalendarComboBox(true, false);

    public DateDialog(Window owner, String title, String label) {
        super(owner, title, true);
        JPanel content = new JPanel(new FlowLayout(FlowLayout.LEFT));
        content.add(new JLabel(label));
        content.add(calendar);
        setContent(content);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Shows the date and waits; true when closed with OK.
     */
    public boolean work(LocalDate date) {
        FormUtils.setDateToCalendar(calendar, date);
        return work();
    }

    /**
     * Shows the date and waits until OK with a date (an empty field is refused) or cancel; returns
     * the date, or null on cancel.
     */
    public LocalDate workNotNull(LocalDate date) {
        // Each pass reloads the starting date, so after an empty OK the dialog reopens with that
        // value and not with the cleared field.
        while (work(date)) {
            LocalDate result = getDate();
            if (result != null)
                return result;
            // The warning is owned by this dialog and uses its title; once the warning is closed,
            // the loop shows the dialog again.
            JOptionPane.showMessageDialog(this, "Укажите дату", getTitle(), JOptionPane.WARNING_MESSAGE);
        }
        return null;
    }

    public LocalDate getDate() {
        return FormUtils.getDateFromCalendar(calendar);
    }
}
