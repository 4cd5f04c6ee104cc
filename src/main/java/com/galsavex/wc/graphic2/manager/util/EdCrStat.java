/*
 * Finds which part of a GraphicObject the pointer is on. getExpansion turns the pointer into a
 * small box in map coordinates, and the other methods test contours and vertices against that box;
 * replacePoint then writes a moved vertex back. getSelPrmtvByBoundRect ranks hits in three passes
 * through the private hits test, so a vertex hit always beats a side hit and a side hit beats an
 * enclosing polygon.
 */
package com.galsavex.wc.graphic2.manager.util;

import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Hit tests of the editor and creator: which contour, vertex and vertex index of an object lie
 * under a small box around the pointer.
 */
public final class EdCrStat
{
	/** Half side, in pixels, of the box around the pointer. */
	public static final int TOLERANCE = 4;

	private EdCrStat()
	{
	}

	/** The box of TOLERANCE pixels around the screen point, in map coordinates. */
	public static BoundRect getExpansion(Point p, GraphicPanel gp)
	{
		// The two corners are opposite corners of an 8-pixel square: a pointer at (100, 200) gives
		// (96, 204) and (104, 196); min and max below order them whatever the direction of the map
		// axes.
		Coordinate c1 = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), new Point(p.x - TOLERANCE, p.y + TOLERANCE), gp);
		Coordinate c2 = MeasureConverter.getCoordByPoint(gp.getMMap().getCurrentCRS(), new Point(p.x + TOLERANCE, p.y - TOLERANCE), gp);
		return new BoundRect(Math.min(c1.getX(), c2.getX()), Math.min(c1.getY(), c2.getY()),
				Math.max(c1.getX(), c2.getX()), Math.max(c1.getY(), c2.getY()));
	}

	/**
	 * The contour of obj under the box: one with a vertex in it first, then one with a side
	 * crossing it, then a polygon enclosing it. preferred wins among equal hits.
	 */
	public static GraphicPrimitive getSelPrmtvByBoundRect(GraphicObject obj, double scale, BoundRect rect, GraphicPrimitive preferred)
	{
		if (obj == null || rect == null) return null;
		for (int pass = 0; pass < 3; pass++)
		{
			// The preferred contour is tried first only within a pass, so it loses to any contour
			// that hits in an earlier pass; otherwise the lowest contour index wins.
			if (preferred != null && hits(preferred, rect, pass)) return preferred;
			for (int i = 0; i < obj.numContours(); i++)
			{
				GraphicPrimitive p = obj.getContour(i);
				if (p != null && hits(p, rect, pass)) return p;
			}
		}
		return null;
	}

	/** The vertex of obj in the box nearest its centre, or null. */
	public static Coordinate getSelCoordByBoundRect(GraphicObject obj, double scale, BoundRect rect)
	{
		if (obj == null || rect == null) return null;
		Coordinate best = null;
		double bestD = Double.MAX_VALUE;
		Coordinate c0 = rect.getCenter();
		for (int i = 0; i < obj.numContours(); i++)
		{
			GraphicPrimitive p = obj.getContour(i);
			if (p == null) continue;
			for (int j = 0; j < p.numPoints(); j++)
			{
				Coordinate c = p.getPoint(j);
				if (!rect.contains(c)) continue;
				double d = Math.hypot(c.getX() - c0.getX(), c.getY() - c0.getY());
				// The strict comparison keeps the first vertex found when two are equally near.
				if (d < bestD)
				{
					bestD = d;
					best = c;
				}
			}
		}
		return best;
	}

	/** Index of the first vertex of the contour in the box, or -1. */
	public static int getSelIndexByBoundRect(GraphicPrimitive p, BoundRect rect)
	{
		if (p == null || rect == null) return -1;
		for (int j = 0; j < p.numPoints(); j++)
			if (rect.contains(p.getPoint(j))) return j;
		return -1;
	}

	/** Puts coord in place of the vertex at index, keeping the contour's bound up to date. */
	public static void replacePoint(GraphicPrimitive p, int index, Coordinate coord)
	{
		// Out-of-range indexes are ignored without an error.
		if (p == null || index < 0 || index >= p.numPoints()) return;
		p.setPoint(index, coord);
		// The bound is reset after the change so that it matches the moved vertex.
		p.resetBound();
	}

	private static boolean hits(GraphicPrimitive p, BoundRect rect, int pass)
	{
		int n = p.numPoints();
		if (pass == 0)
		{
			for (int j = 0; j < n; j++)
				if (rect.contains(p.getPoint(j))) return true;
			return false;
		}
		Rectangle2D r = new Rectangle2D.Double(rect.getMinX(), rect.getMinY(), rect.getWidth(), rect.getHeight());
		if (pass == 1)
		{
			// A polygon has a closing side from its last vertex back to vertex 0, reached by the
			// modulo below; a line of 4 points has 3 sides and a polygon of 4 points has 4.
			int segs = p instanceof GPPolygon ? n : n - 1;
			for (int j = 0; j < segs; j++)
			{
				Coordinate a = p.getPoint(j);
				Coordinate b = p.getPoint((j + 1) % n);
				if (new Line2D.Double(a.getX(), a.getY(), b.getX(), b.getY()).intersects(r)) return true;
			}
			return false;
		}
		// Only a polygon can enclose the box; the test uses the box centre and the non-zero
		// winding rule of Path2D.Double.
		if (!(p instanceof GPPolygon) || n < 3) return false;
		Path2D.Double path = new Path2D.Double();
		path.moveTo(p.getPoint(0).getX(), p.getPoint(0).getY());
		for (int j = 1; j < n; j++)
			path.lineTo(p.getPoint(j).getX(), p.getPoint(j).getY());
		path.closePath();
		return path.contains(rect.getCenter().getX(), rect.getCenter().getY());
	}
}
