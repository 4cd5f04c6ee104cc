/*
 * Wraps a Path2D.Double and forwards every building, query and iteration call to it, so the path
 * can stand wherever a Shape is expected while its points stay in double precision. Copies never
 * share that inner path: clone builds a new wrapper and clones the path into it, and
 * createTransformedShape transforms such a clone, leaving the receiver unchanged. Only the
 * path-building calls, append, reset, setWindingRule and transform change this object.
 */
package com.galsavex.wc.graphicmodel;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Path of double precision coordinates, made like java.awt.geom.GeneralPath (winding rule and
 * initial capacity), so that map coordinates keep their precision until drawn. Its clone and
 * transformed copies are GeneralPathDouble again, as callers cast them back.
 */
public final class GeneralPathDouble implements Shape, Cloneable, Serializable
{
	/**
	 * The only state; every Shape method delegates here, so bounds, hit tests and iterators always
	 * reflect the points added so far.
	 */
	private Path2D.Double path;

	/**
	 * Uses the Path2D.Double defaults, which include the non-zero winding rule.
	 */
	public GeneralPathDouble()
	{
		path = new Path2D.Double();
	}

	/**
	 * @param rule WIND_EVEN_ODD or WIND_NON_ZERO
	 */
	public GeneralPathDouble(int rule)
	{
		path = new Path2D.Double(rule);
	}

	public GeneralPathDouble(int rule, int initialCapacity)
	{
		path = new Path2D.Double(rule, initialCapacity);
	}

	public void moveTo(double x, double y)
	{
		path.moveTo(x, y);
	}

	public void lineTo(double x, double y)
	{
		path.lineTo(x, y);
	}

	public void quadTo(double x1, double y1, double x2, double y2)
	{
		path.quadTo(x1, y1, x2, y2);
	}

	public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3)
	{
		path.curveTo(x1, y1, x2, y2, x3, y3);
	}

	public void closePath()
	{
		path.closePath();
	}

	public void append(Shape s, boolean connect)
	{
		path.append(s, connect);
	}

	public void append(PathIterator pi, boolean connect)
	{
		path.append(pi, connect);
	}

	public int getWindingRule()
	{
		return path.getWindingRule();
	}

	public void setWindingRule(int rule)
	{
		path.setWindingRule(rule);
	}

	public Point2D getCurrentPoint()
	{
		return path.getCurrentPoint();
	}

	public void reset()
	{
		path.reset();
	}

	public void transform(AffineTransform at)
	{
		path.transform(at);
	}

	/**
	 * Unlike transform, this works on a copy; a null transform yields an untransformed copy rather
	 * than failing.
	 */
	public Shape createTransformedShape(AffineTransform at)
	{
		GeneralPathDouble copy = (GeneralPathDouble) clone();
		if (at != null)
			copy.transform(at);
		return copy;
	}

	@Override
	public Object clone()
	{
		// The rule given here is only provisional: the next line replaces the whole path with a
		// clone that carries its own rule and points.
		GeneralPathDouble copy = new GeneralPathDouble(getWindingRule());
		// The cast holds because Path2D.Double.clone returns a Path2D.Double; cloning keeps later
		// edits of either path from showing in the other.
		copy.path = (Path2D.Double) path.clone();
		return copy;
	}

	/**
	 * Rounded outward to whole numbers; use getBounds2D where map precision matters.
	 */
	public Rectangle getBounds()
	{
		return path.getBounds();
	}

	public Rectangle2D getBounds2D()
	{
		return path.getBounds2D();
	}

	public boolean contains(double x, double y)
	{
		return path.contains(x, y);
	}

	public boolean contains(Point2D p)
	{
		return path.contains(p);
	}

	public boolean intersects(double x, double y, double w, double h)
	{
		return path.intersects(x, y, w, h);
	}

	public boolean intersects(Rectangle2D r)
	{
		return path.intersects(r);
	}

	public boolean contains(double x, double y, double w, double h)
	{
		return path.contains(x, y, w, h);
	}

	public boolean contains(Rectangle2D r)
	{
		return path.contains(r);
	}

	/**
	 * Each call gives a fresh iterator over the current points; a non-null transform is applied to
	 * the points it returns, not to the stored path.
	 */
	public PathIterator getPathIterator(AffineTransform at)
	{
		return path.getPathIterator(at);
	}

	public PathIterator getPathIterator(AffineTransform at, double flatness)
	{
		return path.getPathIterator(at, flatness);
	}
}
