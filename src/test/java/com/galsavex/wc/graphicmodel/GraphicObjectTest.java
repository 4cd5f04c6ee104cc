/*
 * Checks that joining an object whose line runs 5 units above another object's line keeps both as
 * separate contours.
 */
package com.galsavex.wc.graphicmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;

import org.junit.jupiter.api.Test;

/**
 * Joining objects, as the map's join command does.
 */
class GraphicObjectTest
{
	/**
	 * Wraps one line string built from (x, y) pairs in a new object; an odd-length list throws on
	 * the last x.
	 */
	private static GraphicObject line(double... xy)
	{
		GPLineString l = new GPLineString();
		for (int i = 0; i < xy.length; i += 2)
			l.addPoint(CoordinateFactory.newAdvancedCoordinate(xy[i], xy[i + 1]));
		GraphicObject go = new GraphicObject();
		go.addContour(l);
		return go;
	}

	@Test
	void joiningTwoLinesKeepsBoth()
	{
		GraphicObject go = line(0, 0, 10, 0);
		go.join(line(0, 5, 10, 5));
		assertEquals(2, go.numContours());
	}
}
