/*
 * Shows two import search dialogs through DialogManipulatorExt.show, which does not return until
 * the dialog closes. Meanwhile a background thread plays the user: it waits until the dialog is on
 * screen, then reads the table on the event thread and clicks the select button. Records are built
 * from maps of registration number, date and title. The helpers table and button walk the
 * component tree depth-first and return the first match. Both tests are skipped when there is no
 * display.
 */
package com.galsavex.wc.swing;

import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.procedure.novosibirsk_g.ui.SedAdmNskImportData;
import com.galsavex.wc.procedure.novosibirsk_g.ui.SedAdmNskImportUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * A procedure's dialog set up by the host as the client's dialog listener does: the search dialog
 * of the document import fills its table from the procedure's data, is shown, and the user's
 * choice goes back. Needs a display.
 */
class DialogManipulatorExtTest {

    @Test
    void theDialogIsBuiltThenFilledWithTheProceduresDataAndGivesTheChoiceBack() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The record list must be set before show, because show does not return until the dialog
        // is closed.
        SedAdmNskImportData data = new SedAdmNskImportData("", "", null);
        data.setRecordList(Arrays.asList(record("1", null), record("2", "2024-03-05T10:00")));
        SedAdmNskImportUI ui = new SedAdmNskImportUI();
        // show blocks the test thread, so the click has to come from another thread. That thread
        // polls isShowing every 50 ms, then clicks on the event thread through invokeAndWait.
        Thread user = new Thread(() -> {
            try {
                while (!ui.isShowing())
                    Thread.sleep(50);
                SwingUtilities.invokeAndWait(() -> button(ui, "Выбрать").doClick());
            } catch (Exception e) {
                // An exception thrown here ends only the helper thread. The test then fails
                // through its own assertions, not through this exception.
                throw new IllegalStateException(e);
            }
        });
        // Runs as a daemon, so a thread still polling after a failed show does not keep the JVM
        // alive.
        user.setDaemon(true);
        user.start();

        int status = DialogManipulatorExt.show(null, ui, new WindowContext(null, null), null, null, data);
        // join waits at most five seconds. If the helper thread is still running after that, the
        // test goes on to the assertions anyway.
        user.join(5000);
        // After the select button is clicked, the test expects show to return -1.
        assertEquals(-1, status);
        // the newest document comes first and is chosen
        assertEquals("2", data.getSelectedRecord().getDocNumber());
    }

    @Test
    void theSecondImportDialogShowsItsDocumentsAndGivesTheChoiceBack() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        com.galsavex.wc.procedure.novosibirsk_g.ui.sedadmnsk2.SedAdmNskImportData data =
                new com.galsavex.wc.procedure.novosibirsk_g.ui.sedadmnsk2.SedAdmNskImportData("", "", null);
        data.setRecordList(Arrays.asList(
                new com.galsavex.wc.procedure.novosibirsk_g.ui.sedadmnsk2.SedAdmNskImportData.Record("Docs", "Files", values("1", null)),
                new com.galsavex.wc.procedure.novosibirsk_g.ui.sedadmnsk2.SedAdmNskImportData.Record("Docs", "Files", values("2", "2026-12-12T09:00"))));
        com.galsavex.wc.procedure.novosibirsk_g.ui.sedadmnsk2.SedAdmNskImportUI ui =
                new com.galsavex.wc.procedure.novosibirsk_g.ui.sedadmnsk2.SedAdmNskImportUI();
        // One-element arrays let the lambda on the helper thread store results that the test
        // thread reads after join.
        int[] rowsShown = {-1};
        String[] datesShown = new String[2];
        Thread user = new Thread(() -> {
            try {
                while (!ui.isShowing())
                    Thread.sleep(50);
                SwingUtilities.invokeAndWait(() -> {
                    JTable table = table(ui);
                    // Zero is recorded when the table is hidden, so a count of 2 proves that the
                    // table itself is on screen.
                    rowsShown[0] = table.isShowing() ? table.getRowCount() : 0;
                    // Reads at most two rows of column 1 through the cell renderer, so the text
                    // checked is what the user sees rather than the model value.
                    for (int row = 0; row < Math.min(2, table.getRowCount()); row++)
                        datesShown[row] = ((JLabel) table.prepareRenderer(table.getCellRenderer(row, 1), row, 1)).getText();
                    button(ui, "Выбрать").doClick();
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        user.setDaemon(true);
        user.start();

        int status = DialogManipulatorExt.show(null, ui, new WindowContext(null, null), null, null, data);
        user.join(5000);
        // both documents are shown, not the wait label, dated as the user reads a date, and the
        // dated one is chosen
        assertEquals(2, rowsShown[0]);
        // The rows are in reverse order of the record list: the dated record comes first, with its
        // date reformatted as day.month.year, and the undated record renders as empty text.
        assertArrayEquals(new String[] {"12.12.2026", ""}, datesShown);
        assertEquals(-1, status);
        assertEquals("2", data.getSelectedRecord().getDocNumber());
    }

    /**
     * Wraps the values in a record of the first dialog's data class. The second test names its
     * classes in full because the two data classes share simple names.
     */
    private static SedAdmNskImportData.Record record(String number, String date) {
        return new SedAdmNskImportData.Record("Docs", "Files", values(number, date));
    }

    /**
     * The title is derived from the number, for example Letter 2. A null date is stored as a null
     * map value.
     */
    private static Map<String, String> values(String number, String date) {
        Map<String, String> values = new HashMap<>();
        values.put("RegNumber", number);
        values.put("RegDate", date);
        values.put("Title", "Letter " + number);
        return values;
    }

    /**
     * Depth-first search that returns the first JTable found, or null when the tree has none.
     */
    private static JTable table(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTable)
                return (JTable) child;
            if (child instanceof Container) {
                JTable t = table((Container) child);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /**
     * Same depth-first walk, matching a button by its exact text and returning null when no button
     * has it.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}
