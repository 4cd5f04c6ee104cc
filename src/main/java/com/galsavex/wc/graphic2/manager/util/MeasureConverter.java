/*
 * Thin wrappers over ProjectionTransform that convert between screen points and map coordinates.
 * The two panel forms read width, height, centre and scale from the panel at the moment of the
 * call, so a result holds only for the view as it then is. The third form takes these values as
 * arguments and passes them on in ProjectionTransform's order.
 */
package com.galsavex.wc.graphic2.manager.util;

import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.awt.Point;

/**
 * Screen point to map coordinate and back, for the view of a panel (its size, centre and scale).
 */
public final class MeasureConverter
{
	private MeasureConverter()
	{
	}

	public static Coordinate getCoordByPoint(SC_SingleCRS crs, Point p, GraphicPanel gp)
	{
		return ProjectionTransform.convertPointToCoord(crs, p, gp.getWidth(), gp.getHeight(), gp.getCenter(), gp.getScale());
	}

	public static Point getPointByCoord(SC_SingleCRS crs, Coordinate c, GraphicPanel gp)
	{
		return ProjectionTransform.convertCoordToPoint(crs, c, gp.getWidth(), gp.getHeight(), gp.getCenter(), gp.getScale());
	}

	public static Coordinate convertPointToCoord(SC_SingleCRS crs, Point p, Coordinate center, int width, int height, double scale)
	{
		return ProjectionTransform.convertPointToCoord(crs, p, width, height, center, scale);
	}
}
