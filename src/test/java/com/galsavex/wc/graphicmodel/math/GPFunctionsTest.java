/*
 * Checks GPFunctions.isPolygonContainPoint on a diamond whose centre lies level with a vertex, so
 * a horizontal ray from the centre meets the boundary exactly at a corner shared by two edges.
 */
package com.galsavex.wc.graphicmodel.math;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;

import org.junit.jupiter.api.Test;

/**
 * Whether a point lies inside a polygon, as the captions' centre search asks.
 */
class GPFunctionsTest
{
	@Test
	void theCentreOfADiamondIsInside()
	{
		// the ray from the centre runs through the corner (1, 0)
		GPPolygon diamond = new GPPolygon();
		diamond.addPoint(CoordinateFactory.newAdvancedCoordinate(0, -1));
		diamond.addPoint(CoordinateFactory.newAdvancedCoordinate(1, 0));
		diamond.addPoint(CoordinateFactory.newAdvancedCoordinate(0, 1));
		diamond.addPoint(CoordinateFactory.newAdvancedCoordinate(-1, 0));
		// The origin must count as inside even though the ray meets the diamond at the vertex (1,
		// 0) and not in the middle of an edge.
		assertTrue(new GPFunctions().isPolygonContainPoint(diamond, CoordinateFactory.newVector(0.0, 0.0)));
	}
}
