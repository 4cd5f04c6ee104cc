/*
 * Checks that InvertPointsCoordinate, wrapping a polygon through GraphicPrimitiveAdapter, gives
 * vectors with x and y swapped while the polygon's own points keep their coordinates.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;

import org.junit.jupiter.api.Test;

/**
 * The swapped view of a contour's points that the captions' centre search scans along.
 */
class InvertPointsCoordinateTest
{
	@Test
	void theSwappedVectorLeavesTheContourAsItWas()
	{
		GPPolygon p = new GPPolygon();
		p.addPoint(CoordinateFactory.newAdvancedCoordinate(1, 2));
		// The point (1, 2) must come back as the vector (2, 1).
		Vector v = new InvertPointsCoordinate(new GraphicPrimitiveAdapter(p)).getVector(0);
		assertEquals(2, v.getX());
		assertEquals(1, v.getY());
		// Reading the source point after the vector shows that the swap stays in the returned
		// vector and is not written back to the contour.
		assertEquals(1, p.getPoint(0).getX());
	}
}
