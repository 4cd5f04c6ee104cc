/*
 * Checks that NumberField keeps the sign of a negative whole number under the * pattern, and how a
 * typed digit is placed in a pattern with three decimal places.
 */
package com.galsavex.wc.swing.component;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NumberFieldTest {

	@Test
	void negativeWholeNumberKeepsItsSign() {
		assertEquals(-12, new NumberField(-12, "*").getValue());
	}

	@Test
	void digitTypedAmongFractionDigitsGoesToTheCaret() {
		NumberField field = new NumberField(1.5, "0.000");
		field.setCaretPosition(2);
		// With 1.5, the empty third decimal place shows as _. Typing 3 at caret 2 inserts it
		// before the 5, giving 1.35_. With 1.52 the digits shift right into that place, giving
		// 1.352.
		field.replaceSelection("3");
		assertEquals("1.35_", field.getText());
		field = new NumberField(1.52, "0.000");
		field.setCaretPosition(2);
		field.replaceSelection("3");
		assertEquals("1.352", field.getText());
	}
}
