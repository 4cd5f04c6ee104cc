/*
 * Checks the Java shape's bounds for an ellipse centred at (10, 20) with sizes 4 and 2, turned by
 * a quarter turn.
 */
package com.galsavex.wc.graphicmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

/**
 * The outline of an ellipse given by its center, sizes and angle.
 */
class GPEllipseTest
{
	@Test
	void aQuarterTurnStandsTheEllipseUpright()
	{
		// After pi/2 the size 4 runs along y and 2 along x, so the box is 2 wide, 4 high, and
		// spans y from 18 to 22.
		GPEllipse e = new GPEllipse(CoordinateFactory.newAdvancedCoordinate(10, 20), 4, 2, Math.PI / 2);
		Rectangle2D r = e.getJavaPrimitive(-1).getBounds2D();
		assertEquals(2, r.getWidth(), 1e-9);
		assertEquals(4, r.getHeight(), 1e-9);
		assertEquals(18, r.getMinY(), 1e-9);
	}
}
