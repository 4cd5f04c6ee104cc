/*
 * Evaluates arithmetic text with CalcButton.evaluate. Results are compared with compareTo, so a
 * difference in scale such as 7 against 7.0 does not count.
 */
package com.galsavex.wc.swing.component.calc;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CalcButtonTest {

	@Test
	void precedenceBracketsAndDecimalComma() {
		assertEquals(0, new BigDecimal("7").compareTo(CalcButton.evaluate("1 + 2 * 3")));
		assertEquals(0, new BigDecimal("-9").compareTo(CalcButton.evaluate("-(1+2)*3")));
		// A comma is accepted as the decimal separator, so 2,5/2 is 2.5 divided by 2, which is
		// 1.25.
		assertEquals(0, new BigDecimal("1.25").compareTo(CalcButton.evaluate("2,5/2")));
	}

	@Test
	void badExpressionsAreRefused() {
		// A missing operand, an unclosed bracket or an unknown character each raise
		// IllegalArgumentException. Division by zero raises ArithmeticException instead.
		assertThrows(IllegalArgumentException.class, () -> CalcButton.evaluate("2+"));
		assertThrows(IllegalArgumentException.class, () -> CalcButton.evaluate("(2"));
		assertThrows(IllegalArgumentException.class, () -> CalcButton.evaluate("2x"));
		assertThrows(ArithmeticException.class, () -> CalcButton.evaluate("1/0"));
	}
}
