/*
 * Checks that the finance toolbar's date boxes return exactly the dates the controller put into
 * them. It also checks how FieldTypes handles date type 9 for SQL dates, timestamps, LocalDate
 * values, text and null, in both its conforming and its casting methods.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.util.FieldTypes;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.threeten.bp.LocalDate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The finance card's date boxes give back, as a LocalDate, the dates the controller put in them;
 * the date type (9) that the finance dialogs and the in/out journal wizard ask FieldTypes for.
 */
class FinanceOperToolbarTest {

    @Test
    void dateBoxesGiveTheControllersDates() {
        // A controller built with null arguments still supplies its own from and to dates, which
        // are set into the boxes and read back.
        FinanceOperController controller = new TerrSellFinOperController(null, null);
        FinanceOperToolbar toolbar = new FinanceOperToolbar(controller);
        toolbar.setFromDate(controller.getFromDate());
        toolbar.setToDate(controller.getToDate());
        assertEquals(controller.getFromDate(), toolbar.getFromDate());
        assertEquals(controller.getToDate(), toolbar.getToDate());
    }

    @Test
    void dateTypeTakesDatesLocalDatesTextAndNull() throws Exception {
        LocalDate day = LocalDate.of(2020, 3, 5);
        // A bank's DATE column and a timestamp late in the day keep their day in this time zone.
        assertEquals(day, FieldTypes.conformTypeNullable(java.sql.Date.valueOf("2020-03-05"), 9));
        // A timestamp one second before midnight must still give the same day and not roll over to
        // the next.
        assertEquals(day, FieldTypes.conformTypeNullable(Timestamp.valueOf("2020-03-05 23:59:59"), 9));
        assertEquals(day, FieldTypes.castToTypeNullable(day, 9));
        // Casting parses text written as year.month.day with dots.
        assertEquals(day, FieldTypes.castToTypeNullable("2020.03.05", 9));
        // Text in any other form fails with ClassCastException instead of returning null.
        assertThrows(ClassCastException.class, () -> FieldTypes.castToTypeNullable("5 March", 9));
        // Conforming does not parse text, even in the form that casting accepts.
        assertThrows(ClassCastException.class, () -> FieldTypes.conformTypeNullable("2020.03.05", 9));
        assertNull(FieldTypes.castToTypeNullable(null, 9));
        // The not-null cast turns null into epoch day 0 instead of returning null.
        assertEquals(LocalDate.ofEpochDay(0), FieldTypes.castToTypeNotNull(null, 9));
        // The type name maps back to the same number, 9.
        assertEquals(9, FieldTypes.getType(FieldTypes.getTypeName(9)));
    }
}
