/*
 * Drives the delay dialog of a finance card on the Swing event thread. It fills the private form
 * fields through reflection, clicks the calculate button and expects a schedule with one row per
 * period and no error. The controller is overridden so that an error is captured rather than
 * shown.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.TerrSellFinOperController;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The delay dialog of a finance card: "Рассчитать график" builds the schedule from the form.
 */
class AddDelayDialogTest {

    @Test
    void aWholeSumGivesASchedule() throws Exception {
        // The dialog needs a display, so the test is skipped on headless machines.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        // A one-element array lets the anonymous controller record the error where the test can
        // read it.
        final Throwable[] shown = new Throwable[1];
        TerrSellFinOperController controller = new TerrSellFinOperController(null, null) {
            @Override
            public void showError(Throwable e, String message) {
                // Stores the error instead of showing it, so that the assertion below can see it.
                shown[0] = e;
            }
        };
        // The dialog is built and clicked on the event thread; invokeAndWait passes on an
        // exception or failed assertion thrown there, so it fails the test.
        SwingUtilities.invokeAndWait(() -> {
            try {
                AddDelayDialog dialog = new AddDelayDialog((Frame) null, controller);
                ((JComboBox<?>) field(dialog, "delayTypeBox")).setSelectedIndex(1);
                ((CalendarComboBox) field(dialog, "startDateBox")).setDate(new Date());
                ((CalendarComboBox) field(dialog, "firstDateBox")).setDate(new Date());
                ((JTextField) field(dialog, "periodsField")).setText("3");
                // typed as the user types it: a whole sum, committed by the field's money format
                JFormattedTextField summ = (JFormattedTextField) field(dialog, "summTextField");
                summ.setText("100");
                // commitEdit runs the text through the field's formatter into its value; without
                // it the dialog would read the old, empty value.
                summ.commitEdit();
                ((JButton) field(dialog, "calcButton")).doClick();
                assertNull(shown[0]);
                // Three periods in periodsField give three schedule rows.
                assertEquals(3, ((JTable) field(dialog, "sheduleTable")).getRowCount());
                dialog.dispose();
            } catch (Exception e) {
                // Checked exceptions from reflection or commitEdit are wrapped, because the
                // Runnable cannot throw them.
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Reads a private field by its declared name; if a field is renamed in the dialog, this fails
     * at run time with NoSuchFieldException.
     */
    private static Object field(AddDelayDialog dialog, String name) throws Exception {
        Field f = AddDelayDialog.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(dialog);
    }
}
