/*
 * Validates and mends the contours of a GraphicObject. check walks every contour and point and
 * lists the errors with their contour and point indexes. isFixable sums the errors up; correct
 * uses them to delete points and contours and then checks again; getErrorText turns them into text
 * for the user. correct needs the list that check made for the same object, because it deletes by
 * the stored indexes.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.util.Trilean;
import com.galsavex.wc.wcexception.WCException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Checks the geometry of a graphic object before it is written and mends what can be mended:
 * repeated neighbouring points are dropped, contours with fewer points than their kind needs
 * (polygon 3, line 2, points 1, image 4, text 2) are removed; coordinates that are not numbers
 * cannot be mended.
 */
public final class Corrector
{
	/** Kinds of errors. */
	public enum Kind
	{
		DUPLICATE_POINT(true, "повторяющаяся точка", "repeated point"),
		TOO_FEW_POINTS(true, "мало точек в контуре", "too few points in the contour"),
		NOT_A_NUMBER(false, "координата не число", "coordinate is not a number");

		private final boolean fixable;
		private final String ru;
		private final String en;

		Kind(boolean fixable, String ru, String en)
		{
			this.fixable = fixable;
			this.ru = ru;
			this.en = en;
		}

		public boolean isFixable()
		{
			return fixable;
		}
	}

	/** One error: its kind, the contour and the point (-1 for the whole contour). */
	public static final class Error
	{
		public final Kind kind;
		public final int contour;
		public final int point;

		Error(Kind kind, int contour, int point)
		{
			this.kind = kind;
			this.contour = contour;
			this.point = point;
		}
	}

	private Corrector()
	{
	}

	/** The errors of the object; empty when it is correct. */
	public static List<Error> check(GraphicObject go)
	{
		List<Error> r = new ArrayList<Error>();
		for (int i = 0; i < go.numContours(); i++)
		{
			GraphicPrimitive p = go.getContour(i);
			for (int j = 0; j < p.numPoints(); j++)
			{
				Coordinate c = p.getPoint(j);
				// A point that is not a number is reported only as that, never also as a repeat of
				// its neighbour.
				if (Double.isNaN(c.getX()) || Double.isNaN(c.getY()) || Double.isInfinite(c.getX()) || Double.isInfinite(c.getY()))
					r.add(new Error(Kind.NOT_A_NUMBER, i, j));
				else if (j > 0 && c.getX() == p.getPoint(j - 1).getX() && c.getY() == p.getPoint(j - 1).getY())
					r.add(new Error(Kind.DUPLICATE_POINT, i, j));
			}
			// distinct counts a run of equal neighbours once: a polygon (0,0), (0,0), (1,0) has 2
			// distinct points and is too short.
			if (distinct(p) < minPoints(p)) r.add(new Error(Kind.TOO_FEW_POINTS, i, -1));
		}
		return r;
	}

	/** TRUE when every error can be mended, FALSE when none can, UNDEF otherwise. */
	public static Trilean isFixable(List<Error> errors)
	{
		int fixable = 0;
		for (Error e : errors)
			if (e.kind.isFixable()) fixable++;
		// An empty list also gives FALSE.
		if (fixable == 0) return Trilean.FALSE;
		return fixable == errors.size() ? Trilean.TRUE : Trilean.UNDEF;
	}

	/**
	 * Mends the mendable errors in the object and checks it again.
	 *
	 * @return the errors left
	 */
	public static List<Error> correct(GraphicObject go, List<Error> errors)
	{
		// points first, from the last one, so that the indexes of the others stay
		for (int k = errors.size() - 1; k >= 0; k--)
		{
			Error e = errors.get(k);
			// check lists errors by contour and then point, so going backwards deletes the higher
			// index first: repeats at points 1 and 2 of (5,5), (5,5), (5,5), (6,6) leave (5,5),
			// (6,6).
			if (e.kind == Kind.DUPLICATE_POINT) go.getContour(e.contour).delPoint(e.point);
		}
		// Contours are removed starting from the last one so that the indexes still to be visited
		// stay valid.
		for (int i = go.numContours() - 1; i >= 0; i--)
		{
			GraphicPrimitive p = go.getContour(i);
			if (distinct(p) < minPoints(p)) go.delContour(p);
		}
		go.recalculateBound();
		// The errors returned come from a fresh check, so their indexes refer to the mended
		// object.
		return check(go);
	}

	/** The errors as text, one per part, joined by separator, in Russian or English. */
	public static String getErrorText(List<Error> errors, String separator, Locale locale) throws WCException
	{
		// A null locale or Russian gives Russian and any other language gives English; the numbers
		// shown start at 1, as in "Contour 2, point 3: repeated point".
		boolean ru = locale == null || "ru".equals(locale.getLanguage());
		StringBuilder b = new StringBuilder();
		for (Error e : errors)
		{
			if (b.length() > 0) b.append(separator);
			b.append(ru ? "Контур " : "Contour ").append(e.contour + 1);
			if (e.point >= 0) b.append(ru ? ", точка " : ", point ").append(e.point + 1);
			b.append(": ").append(ru ? e.kind.ru : e.kind.en);
		}
		return b.toString();
	}

	private static int minPoints(GraphicPrimitive p)
	{
		if (p instanceof GPPolygon) return 3;
		if (p instanceof GPImage) return 4;
		if (p instanceof GPLineString || p instanceof GPText) return 2;
		if (p instanceof GPPoints) return 1;
		// Other kinds need no points, so they are never reported as too short.
		return 0;
	}

	private static int distinct(GraphicPrimitive p)
	{
		int n = 0;
		for (int j = 0; j < p.numPoints(); j++)
			if (j == 0 || p.getPoint(j).getX() != p.getPoint(j - 1).getX() || p.getPoint(j).getY() != p.getPoint(j - 1).getY()) n++;
		return n;
	}
}
