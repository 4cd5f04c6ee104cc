/*
 * Tests GPPolygon.subtract on two nested squares by counting the hole pieces and summing their
 * areas, and tests the Java shape of a polygon whose last two points are a quadratic and a cubic
 * curve coordinate.
 */
package com.galsavex.wc.graphicmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.CubicCoordinate;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Cutting one polygon with another: the pieces and which of them are holes.
 */
class GPPolygonTest
{
	/**
	 * Builds an axis-aligned square from its corner (x, y), going to (x+side, y), then (x+side,
	 * y+side), then (x, y+side).
	 */
	private static GPPolygon square(double x, double y, double side)
	{
		GPPolygon p = new GPPolygon();
		p.addPoint(CoordinateFactory.newAdvancedCoordinate(x, y));
		p.addPoint(CoordinateFactory.newAdvancedCoordinate(x + side, y));
		p.addPoint(CoordinateFactory.newAdvancedCoordinate(x + side, y + side));
		p.addPoint(CoordinateFactory.newAdvancedCoordinate(x, y + side));
		return p;
	}

	@Test
	void cuttingOutAnInnerSquareLeavesTheOutlineAndOneHole() throws Exception
	{
		// A 10 by 10 square at the origin, less a 3 by 3 square whose corners are (2,2) and (5,5),
		// which lies wholly inside it.
		List<GraphicPrimitive> pieces = square(0, 0, 10).subtract(square(2, 2, 3));
		assertEquals(2, pieces.size());
		int holes = 0;
		double area = 0;
		for (GraphicPrimitive piece : pieces)
		{
			GPPolygon p = (GPPolygon) piece;
			if (p.isHole())
				holes++;
			area += p.area();
		}
		assertEquals(1, holes);
		// 91 is 100 less 9, so the summed area() of the outline and the hole must equal the square
		// less the cut-out.
		assertEquals(91, area, 1e-9);
	}

	@Test
	void curvedSegmentsEndAtTheirOwnPoints()
	{
		GPPolygon p = new GPPolygon();
		p.addPoint(CoordinateFactory.newAdvancedCoordinate(0, 0));
		p.addPoint(CoordinateFactory.newAdvancedCoordinate(10, 0));
		p.addPoint(CoordinateFactory.newQuadCoordinate(10, 10, 12, 5));
		p.addPoint(new CubicCoordinate(0, 10, 5, 12, 5, 12));
		// If each curved point ends its segment at its first two numbers, the outline runs through
		// (0,0), (10,0), (10,10) and (0,10), and both (9,9) and (1,9) lie inside it.
		assertTrue(p.getJavaPrimitive(-1).contains(9, 9) && p.getJavaPrimitive(-1).contains(1, 9));
	}
}
