/*
 * Drives UndoManager with a Field that records each change as an UndoOp holding the old and the
 * new value. It checks that undo and redo move through the history and that the listener learns
 * whether each is possible. It also checks that a new change after an undo drops the redo tail,
 * and that an undo the target refuses leaves the history position unchanged.
 */
package com.galsavex.wc.util.undo;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UndoManagerTest {
	/** Keeps a value; undo and redo set it from the op data */
	private static class Field implements Undoable {
		Object value;
		boolean refuse;

		void set(UndoManager um, Object newValue) {
			// The op is added before the value changes, so its undo data is the value being
			// replaced.
			um.addOp(new UndoOp(this, 1, value, newValue));
			value = newValue;
		}

		public boolean undo(UndoOp op) {
			// Returning false reports a refused undo to UndoManager, which then keeps its
			// position, as the second test checks.
			if (refuse)
				return false;
			value = op.undoData;
			return true;
		}

		public boolean redo(UndoOp op) {
			value = op.redoData;
			return true;
		}
	}

	@Test
	void undoRedoFollowTheHistory() {
		UndoManager um = new UndoManager();
		List<String> states = new ArrayList<String>();
		um.setUndoListener((canUndo, canRedo, modified) -> states.add(canUndo + "/" + canRedo));
		Field f = new Field();
		f.set(um, "a");
		f.set(um, "b");
		assertTrue(um.undo());
		assertEquals("a", f.value);
		assertTrue(um.redo());
		assertEquals("b", f.value);
		assertFalse(um.redo());
		// After the last redo nothing is left to redo but an undo is still possible, and the
		// listener's last call says so.
		assertEquals("true/false", states.get(states.size() - 1));
	}

	@Test
	void newOpDropsRedoAndRefusedUndoKeepsPosition() {
		UndoManager um = new UndoManager();
		Field f = new Field();
		f.set(um, "a");
		f.set(um, "b");
		um.undo();
		// The new change drops the undone b, so hasRedo is false and a single undo goes back to a.
		f.set(um, "c");
		assertFalse(um.hasRedo());
		um.undo();
		assertEquals("a", f.value);

		f.refuse = true;
		// With refuse set the undo fails, the value stays a and the position is kept, so both undo
		// and redo stay available.
		assertFalse(um.undo());
		assertEquals("a", f.value);
		assertTrue(um.hasUndo());
		assertTrue(um.hasRedo());
	}
}
