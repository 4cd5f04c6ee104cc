package com.galsavex.wc.graphicmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.util.Trilean;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The geometry check the semantic-graphic bean runs before it writes an object: what it finds,
 * what it mends and when it gives up.
 */
class CorrectorTest
{
	private static GraphicPrimitive contour(GraphicPrimitive p, double... xy)
	{
		for (int i = 0; i < xy.length; i += 2)
			p.addPoint(CoordinateFactory.newAdvancedCoordinate(xy[i], xy[i + 1]));
		return p;
	}

	@Test
	void repeatedPointsAndShortContoursAreMended() throws Exception
	{
		GraphicObject go = new GraphicObject();
		go.addContour(contour(new GPPolygon(), 0, 0, 0, 10, 0, 10, 10, 10));
		go.addContour(contour(new GPLineString(), 5, 5, 5, 5));
		List<Corrector.Error> errors = Corrector.check(go);
		// the polygon repeats its second point; the line is one point twice
		assertEquals(3, errors.size());
		assertEquals(Trilean.TRUE, Corrector.isFixable(errors));
		assertEquals("Контур 1, точка 3: повторяющаяся точка", Corrector.getErrorText(errors, "\n", new Locale("ru")).split("\n")[0]);

		assertTrue(Corrector.correct(go, errors).isEmpty());
		assertEquals(1, go.numContours());
		assertEquals(3, go.getContour(0).numPoints());
		assertTrue(Corrector.check(go).isEmpty());
	}

	@Test
	void coordinatesThatAreNoNumbersCannotBeMended() throws Exception
	{
		GraphicObject go = new GraphicObject();
		go.addContour(contour(new GPLineString(), 0, 0, Double.NaN, 1, 2, 2, 2, 2));
		List<Corrector.Error> errors = Corrector.check(go);
		assertEquals(Trilean.UNDEF, Corrector.isFixable(errors));
		errors = Corrector.correct(go, errors);
		assertEquals(1, errors.size());
		assertEquals(Trilean.FALSE, Corrector.isFixable(errors));
		assertEquals("Contour 1, point 2: coordinate is not a number", Corrector.getErrorText(errors, "; ", Locale.ENGLISH));
	}
}
