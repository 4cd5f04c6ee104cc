/*
 * Stand-in for Java Advanced Imaging (see PlanarImage): a warp by a perspective transform from
 * destination to source positions.
 */
package javax.media.jai;

import java.awt.geom.Point2D;

public class WarpPerspective extends Warp
{
	private final PerspectiveTransform transform;
	private final PerspectiveTransform inverse;

	public WarpPerspective(final PerspectiveTransform transform)
	{
		this.transform = transform;
		this.inverse = transform.createInverse();
	}

	public Point2D mapDestPoint(final Point2D destPoint)
	{
		return transform.transform(destPoint, null);
	}

	@Override
	public Point2D mapSourcePoint(final Point2D sourcePoint)
	{
		return inverse.transform(sourcePoint, null);
	}
}
