package com.galsavex.wc.graphicmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * A script's contours, coordinate-only ones among them, when its object is copied.
 */
class ScriptTest
{
	@Test
	void coordinateOnlyContoursTakeTheParentAndAreCopied() throws Exception
	{
		Script script = new Script();
		script.addCoordInfos(Collections.singletonList("c"));
		script.setParent(new GraphicObject());
		assertEquals(1, ((Script) script.clone()).getNumContours());
	}
}
