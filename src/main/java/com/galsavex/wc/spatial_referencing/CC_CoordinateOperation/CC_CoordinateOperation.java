/*
 * All coordinate work funnels through one abstract transform on an {X, Y} array. execute copies
 * values into such an array and writes them back, executeToNew runs execute on a clone, and the
 * bound and length forms sample points through transform. The CRSs, accuracy, domain and scope are
 * fixed at construction, while the identifier, names and remarks go to IO_IdentifiedObject.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.spatial_referencing.IO_IdentifiedObject.IO_IdentifiedObject;
import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;

/**
 * Operation that turns coordinates of the source CRS into coordinates of the target CRS. X is
 * the latitude (degrees) or northing, Y the longitude (degrees) or easting, as everywhere in the
 * graphic model. Subclasses give the change of one point; this class applies it to coordinates,
 * contours, objects, bounds and lengths.
 */
public abstract class CC_CoordinateOperation extends IO_IdentifiedObject
{
	/** Points taken along each side of a bound, so that a curved image of it is covered. */
	private static final int BOUND_STEPS = 8;

	private SC_CRS sourceCRS;
	private SC_CRS targetCRS;
	private int coordinateOperationAccuracy;
	private BoundRect domainOfValidity;
	private String scope;

	protected CC_CoordinateOperation(RS_Identifier identifier, String name, String[] alias, String remarks, SC_CRS sourceCRS,
			SC_CRS targetCRS, int coordinateOperationAccuracy, BoundRect domainOfValidity, String scope)
	{
		super(identifier, name, alias, remarks);
		this.sourceCRS = sourceCRS;
		this.targetCRS = targetCRS;
		this.coordinateOperationAccuracy = coordinateOperationAccuracy;
		this.domainOfValidity = domainOfValidity;
		this.scope = scope;
	}

	/**
	 * Changes one point.
	 *
	 * @param xy {X, Y} of the source CRS, replaced by those of the target CRS
	 */
	protected abstract void transform(double[] xy);

	public SC_CRS getSourceCRS()
	{
		return sourceCRS;
	}

	public SC_CRS getTargetCRS()
	{
		return targetCRS;
	}

	/** The higher, the better the operation; path search prefers the better ones. */
	public int getCoordinateOperationAccuracy()
	{
		return coordinateOperationAccuracy;
	}

	public BoundRect getDomainOfValidity()
	{
		return domainOfValidity;
	}

	public String getScope()
	{
		return scope;
	}

	/** Changes the coordinate in place. */
	public void execute(Coordinate c)
	{
		// The values are copied to an array because transform works on arrays. The single setXY
		// writes both axes together.
		double[] xy = {c.getX(), c.getY()};
		transform(xy);
		c.setXY(xy[0], xy[1]);
	}

	/** Changes every point of the contour in place. */
	public void execute(GraphicPrimitive p)
	{
		for (Coordinate c : p)
			execute(c);
		// The primitive's bound is reset only after all points have moved; otherwise it would keep
		// the extent in the source CRS.
		p.resetBound();
	}

	/** Changes every contour of the object in place. */
	public void execute(GraphicObject obj)
	{
		for (int i = 0; i < obj.numContours(); i++)
			execute(obj.getContour(i));
		// The object's bound is recomputed from the contours already converted, so this call must
		// come after the loop.
		obj.recalculateBound();
	}

	/**
	 * Length in the target CRS of a length laid along X from the point at.
	 */
	public double execute(double length, Coordinate at)
	{
		// Maps both ends of a segment that starts at at and runs along X, then measures their
		// distance in the target CRS. For example, length 100 under a plane similarity of scale 2
		// gives 200. The point at itself is not changed.
		double[] a = {at.getX(), at.getY()};
		double[] b = {at.getX() + length, at.getY()};
		transform(a);
		transform(b);
		return Math.hypot(b[0] - a[0], b[1] - a[1]);
	}

	public Coordinate executeToNew(Coordinate c)
	{
		// The input stays untouched; only the clone is converted.
		Coordinate r = c.clone();
		execute(r);
		return r;
	}

	public GraphicPrimitive executeToNew(GraphicPrimitive p)
	{
		GraphicPrimitive r = (GraphicPrimitive) p.clone();
		execute(r);
		return r;
	}

	public GraphicObject executeToNew(GraphicObject obj)
	{
		GraphicObject r = obj.clone();
		execute(r);
		return r;
	}

	/**
	 * The bound of the image of the rectangle, from points along its sides.
	 */
	public BoundRect executeToNew(BoundRect rect)
	{
		// A null or empty rectangle is returned as the same object, unconverted.
		if (rect == null || rect.isEmpty()) return rect;
		BoundRect r = null;
		for (int i = 0; i <= BOUND_STEPS; i++)
		{
			// With 8 steps, t runs 0, 1/8, ..., 1, so for minX 0 and width 8 the sampled X values
			// are 0, 1, ..., 8. Each step maps one point on each of the four sides, 36 points in
			// all, corners included.
			double t = (double) i / BOUND_STEPS;
			double x = rect.getMinX() + t * rect.getWidth();
			double y = rect.getMinY() + t * rect.getHeight();
			double[][] pts = {{x, rect.getMinY()}, {x, rect.getMaxY()}, {rect.getMinX(), y}, {rect.getMaxX(), y}};
			for (double[] p : pts)
			{
				transform(p);
				// The first mapped point starts the bound, and each later one extends it.
				if (r == null) r = new BoundRect(p[0], p[1], p[0], p[1]);
				else r.add(p[0], p[1]);
			}
		}
		return r;
	}
}
