package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.factmodel.Fact;

import java.util.Collections;

import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Deleting selected facts from the record table: the table follows the rows really removed.
 */
class FactModelTest {

    @Test
    void deletingTwoApartRowsKeepsTheTableSelectionOnTheSameFact() {
        FactModel model = new FactModel(null);
        model.addFacts(Collections.nCopies(6, new Fact(1)).iterator());
        JTable table = new JTable(model, new DefaultTableColumnModel());
        table.setRowSelectionInterval(5, 5);

        model.deleteRows(new int[]{1, 4});

        assertEquals(4, model.getRowCount());
        assertEquals(3, table.getSelectedRow());
    }
}
