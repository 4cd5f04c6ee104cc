package com.galsavex.wc.constructor2.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;

import org.junit.jupiter.api.Test;

/**
 * Cut/copy of a meta table cell puts its text on the clipboard as a MetaTableSelection; paste
 * reads it back as a string.
 */
class MetaTableSelectionTest {

    @Test
    void copiedCellTextIsPastedBackAsString() throws Exception {
        MetaTableSelection selection = new MetaTableSelection();
        selection.addData(DataFlavor.stringFlavor, "old");
        selection.addData(DataFlavor.stringFlavor, "Roads_sql");
        assertArrayEquals(new DataFlavor[] {DataFlavor.stringFlavor}, selection.getTransferDataFlavors());
        assertEquals("Roads_sql", selection.getTransferData(DataFlavor.stringFlavor));
    }

    @Test
    void otherFlavorIsRefused() {
        MetaTableSelection selection = new MetaTableSelection();
        selection.addData(DataFlavor.stringFlavor, "x");
        assertFalse(selection.isDataFlavorSupported(DataFlavor.imageFlavor));
        assertThrows(UnsupportedFlavorException.class, () -> selection.getTransferData(DataFlavor.imageFlavor));
    }
}
