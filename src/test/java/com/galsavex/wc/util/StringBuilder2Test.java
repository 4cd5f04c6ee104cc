/*
 * With <br> as the line break, checks that a leading break, a null value and an empty wrapped
 * value add nothing, so only the two filled lines end in a break.
 */
package com.galsavex.wc.util;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StringBuilder2Test {
	@Test
	void skippedValuesLeaveNoBlankLines() {
		StringBuilder2 sb = new StringBuilder2().setNewLineText("<br>");
		sb.appendNewLine();
		sb.appendWithPref("pk = ", 5).appendNewLine();
		sb.appendWithPref("name = ", null).appendNewLine();
		sb.appendWithPref("<b>", "", "</b>").appendNewLine();
		sb.appendWithSeparators(Arrays.asList("54:35:1", "54:35:2"), ", ").appendNewLine();
		assertEquals("pk = 5<br>54:35:1, 54:35:2<br>", sb.toString());
	}
}
