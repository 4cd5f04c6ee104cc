/*
 * Sets one source function, marks the state as saved, undoes back past the saved state and makes a
 * different edit. The report must then count as modified, although it stands the same number of
 * edits away from the start as when it was saved. The listener allows up to 10 undo steps and
 * ignores state changes.
 */
package com.galsavex.wc.report.element;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The designer asks whether a report differs from its saved state before it closes it.
 */
class UndoManagerTest {

    @Test
    void anEditAfterUndoingPastTheSavedStateIsAChange() throws Exception {
        ReportModel m = new XMLParser().readDocument("<REPORT name=\"R\"><DATA height=\"100\"/></REPORT>");
        UndoManager um = m.getUndoManager();
        um.setUndoListener(new UndoListener() {
            public int getMaxUndoNumber() {
                return 10;
            }

            public void stateChanged(boolean canUndo, boolean canRedo, boolean isModified) {
            }
        });
        m.setStyle(Style.ReportSourceFunction, "a()");
        um.saved();
        um.undo();
        m.setStyle(Style.ReportSourceFunction, "b()");
        assertTrue(um.isModified());
    }
}
