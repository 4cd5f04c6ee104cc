/*
 * Checks GeometryObjects.intersection for a 10 by 10 square and a 3 by 3 square inside it that
 * touches its bottom side. The big square must count as covering the small one but not as equal to
 * it.
 */
package com.galsavex.wc.graphicmodel.math;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;

import org.junit.jupiter.api.Test;

/**
 * How two polygon objects relate, as the spatial filters ask.
 */
class GeometryObjectsTest
{
	/**
	 * xy must hold an even count of numbers, x then y for each vertex, and each pair becomes one
	 * polygon point in one contour of a new object.
	 */
	private static GraphicObject polygon(double... xy)
	{
		GPPolygon p = new GPPolygon();
		for (int i = 0; i < xy.length; i += 2)
			p.addPoint(CoordinateFactory.newAdvancedCoordinate(xy[i], xy[i + 1]));
		GraphicObject go = new GraphicObject();
		go.addContour(p);
		return go;
	}

	@Test
	void aSquareCoveringASmallerOneIsNotEqualToIt() throws Exception
	{
		// the small square lies on the big one's bottom side
		GraphicObject big = polygon(0, 0, 10, 0, 10, 10, 0, 10);
		// The vertices (5,3), (2,3), (2,0), (5,0) give x from 2 to 5 and y from 0 to 3, so the
		// bottom edge lies on the big square's side y = 0.
		GraphicObject small = polygon(5, 3, 2, 3, 2, 0, 5, 0);
		GeometryObjects geo = GeometryObjects.newInstance();
		assertTrue(geo.intersection(big, small, GeometryObjects.TypeIntersections.Covers));
		assertFalse(geo.intersection(big, small, GeometryObjects.TypeIntersections.Equal));
	}
}
