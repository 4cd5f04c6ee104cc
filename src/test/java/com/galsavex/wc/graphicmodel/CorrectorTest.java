/*
 * Runs Corrector's four steps in the order the bean uses them: check lists the errors, isFixable
 * rates that list as TRUE, UNDEF or FALSE, correct mends what it can and returns the errors left,
 * and getErrorText renders errors in a locale with a given separator. correct needs check's list,
 * and the rating is asked again of correct's result.
 */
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
	/**
	 * Reads the varargs as (x, y) pairs, so the length must be even; an odd length throws
	 * ArrayIndexOutOfBoundsException on the last x.
	 */
	private static GraphicPrimitive contour(GraphicPrimitive p, double... xy)
	{
		for (int i = 0; i < xy.length; i += 2)
			p.addPoint(CoordinateFactory.newAdvancedCoordinate(xy[i], xy[i + 1]));
		return p;
	}

	@Test
	void aContourTooShortAfterItsRepeatedPointGoesIsDropped() throws Exception
	{
		// (a repeated point of a polygon is mended in SemGraphBeanTest, as the bean writes it)
		GraphicObject go = new GraphicObject();
		// Two identical points: once the repeat is removed the line has a single point, too few to
		// keep.
		go.addContour(contour(new GPLineString(), 5, 5, 5, 5));
		List<Corrector.Error> errors = Corrector.check(go);
		assertEquals(Trilean.TRUE, Corrector.isFixable(errors));
		// The Russian locale gives the first line in Russian, meaning contour 1, point 2, repeated
		// point; contours and points are numbered from 1.
		assertEquals("Контур 1, точка 2: повторяющаяся точка", Corrector.getErrorText(errors, "\n", new Locale("ru")).split("\n")[0]);

		// An empty result means nothing was left unmended, and the dropped line leaves the object
		// with no contours at all.
		assertTrue(Corrector.correct(go, errors).isEmpty());
		assertEquals(0, go.numContours());
		assertTrue(go.isEmpty());
	}

	@Test
	void coordinatesThatAreNoNumbersCannotBeMended() throws Exception
	{
		GraphicObject go = new GraphicObject();
		// Point 2 has a NaN x next to a repeated pair (2,2),(2,2); isFixable answers UNDEF before
		// correction and FALSE after it, when one error, the NaN, is left.
		go.addContour(contour(new GPLineString(), 0, 0, Double.NaN, 1, 2, 2, 2, 2));
		List<Corrector.Error> errors = Corrector.check(go);
		assertEquals(Trilean.UNDEF, Corrector.isFixable(errors));
		errors = Corrector.correct(go, errors);
		assertEquals(1, errors.size());
		assertEquals(Trilean.FALSE, Corrector.isFixable(errors));
		// With one error left the "; " separator never shows in the text.
		assertEquals("Contour 1, point 2: coordinate is not a number", Corrector.getErrorText(errors, "; ", Locale.ENGLISH));
	}
}
