/*
 * Stand-in for Java Advanced Imaging (see PlanarImage): a mapping of destination pixel positions to
 * source positions. mapSourcePoint inverts it by Newton's method unless a subclass knows the
 * inverse in closed form.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public abstract class Warp
{
	public abstract Point2D mapDestPoint(Point2D destPoint);

	public Point2D mapSourcePoint(final Point2D sourcePoint)
	{
		double x = sourcePoint.getX();
		double y = sourcePoint.getY();
		for (int i = 0; i < 50; i++) {
			final Point2D p = mapDestPoint(new Point2D.Double(x, y));
			final double fx = p.getX() - sourcePoint.getX();
			final double fy = p.getY() - sourcePoint.getY();
			if (Math.abs(fx) < 1e-9 && Math.abs(fy) < 1e-9) {
				break;
			}
			final Point2D px = mapDestPoint(new Point2D.Double(x + 1, y));
			final Point2D py = mapDestPoint(new Point2D.Double(x, y + 1));
			final double a = px.getX() - p.getX(), b = py.getX() - p.getX();
			final double c = px.getY() - p.getY(), d = py.getY() - p.getY();
			final double det = a * d - b * c;
			if (det == 0) {
				return null;
			}
			x -= (d * fx - b * fy) / det;
			y -= (a * fy - c * fx) / det;
		}
		return new Point2D.Double(x, y);
	}

	/** The source region that the destination rectangle needs, from its mapped edges. */
	public Rectangle mapDestRect(final Rectangle destRect)
	{
		Rectangle2D bounds = null;
		final int steps = 8;
		for (int i = 0; i <= steps; i++) {
			final double fx = destRect.x + destRect.width * (double) i / steps;
			final double fy = destRect.y + destRect.height * (double) i / steps;
			for (Point2D dest : new Point2D[]{new Point2D.Double(fx, destRect.y),
					new Point2D.Double(fx, destRect.y + destRect.height), new Point2D.Double(destRect.x, fy),
					new Point2D.Double(destRect.x + destRect.width, fy)}) {
				final Point2D p = mapDestPoint(dest);
				if (bounds == null) {
					bounds = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
				} else {
					bounds.add(p);
				}
			}
		}
		final int x = (int) Math.floor(bounds.getMinX()), y = (int) Math.floor(bounds.getMinY());
		return new Rectangle(x, y, (int) Math.ceil(bounds.getMaxX()) - x, (int) Math.ceil(bounds.getMaxY()) - y);
	}
}
