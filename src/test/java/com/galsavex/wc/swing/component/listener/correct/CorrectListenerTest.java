/*
 * Checks three correctness tests on sample values. The first is a mask whose B positions take the
 * digits and whose other characters must appear as written. The second is a file-name mask applied
 * to the last path element, ignoring case. The third treats blank text, empty arrays and empty
 * collections as missing.
 */
package com.galsavex.wc.swing.component.listener.correct;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CorrectListenerTest {

	@Test
	void maskDigitsAndLiterals() {
		RegexCorrectListener snils = RegexCorrectListener.newMask("BBB-BBB-BBB BB");
		assertTrue(snils.isCorrect("123-456-789 01"));
		assertFalse(snils.isCorrect("123-456-78901"));
		assertFalse(snils.isCorrect("123.456-789 01"));
		// empty is left to NullCorrectListener
		assertTrue(snils.isCorrect(""));
	}

	@Test
	void fileMaskMatchesTheNameOnlyIgnoringCase() {
		FileMaskCorrectListener zip = new FileMaskCorrectListener("GKUZU_*.zip", "msg");
		assertTrue(zip.isCorrect("/tmp/gkuzu_123.ZIP"));
		// Here the directory name matches the mask but the file name does not. A trailing .bak
		// also makes the whole name fail to match.
		assertFalse(zip.isCorrect("/GKUZU_dir/plan.zip"));
		assertFalse(zip.isCorrect("GKUZU_1.zip.bak"));
	}

	@Test
	void blankValuesAreMissing() {
		NullCorrectListener given = new NullCorrectListener();
		assertFalse(given.isCorrect("  "));
		assertFalse(given.isCorrect(new char[0]));
		assertFalse(given.isCorrect(Collections.emptyList()));
		// Zero counts as a given value, not a missing one.
		assertTrue(given.isCorrect(0));
	}
}
