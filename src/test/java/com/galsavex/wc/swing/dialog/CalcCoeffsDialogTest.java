/*
 * Builds the coefficients dialog on the event thread and reaches its private source table by
 * reflection. It loads four rows, selects the first two and runs the deleteRow action from the
 * table's action map. The remaining rows must be the third row and the blank last row, in their
 * former order.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The coefficients dialog's source points: Delete removes the selected rows. Needs a display.
 */
class CalcCoeffsDialogTest {

    @Test
    void deleteRemovesTheSelectedRowsAndKeepsTheOthers() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(() -> {
            try {
                CalcCoeffsDialog dialog = new CalcCoeffsDialog(new JDialog());
                // The table is a private field and is read by reflection after setAccessible, so
                // renaming that field breaks this test.
                Field f = CalcCoeffsDialog.class.getDeclaredField("sourceCoordsTable");
                f.setAccessible(true);
                CustomCellTable table = (CustomCellTable) f.get(dialog);
                CustomCellTableModel model = (CustomCellTableModel) table.getModel();
                Vector rows = new Vector();
                // Each row has equal X and Y values and the last row is blank, so the rows left
                // after the delete can be told apart by column 0.
                for (String x : new String[] {"1", "2", "3", ""})
                    rows.add(new Vector(Arrays.asList(x, x)));
                model.setDataVector(rows, new Vector(Arrays.asList("X", "Y")));
                // Called after setDataVector, once the four rows are in the model.
                model.initEditMatrix();
                table.setRowSelectionInterval(0, 1);
                table.getActionMap().get("deleteRow").actionPerformed(new ActionEvent(table, 0, "deleteRow"));
                assertEquals(2, table.getRowCount());
                assertEquals("3", table.getValueAt(0, 0));
                assertEquals("", table.getValueAt(1, 0));
                dialog.dispose();
            } catch (Exception e) {
                // Checked exceptions from reflection cannot leave the Runnable, so they are
                // wrapped here. invokeAndWait then passes the failure on to the test as an
                // InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
    }
}
