/*
 * Stand-in for Java Advanced Imaging (see PlanarImage): a projective transform of the plane,
 * x' = (m00 x + m01 y + m02) / (m20 x + m21 y + m22), and y' alike.
 */
package javax.media.jai;

import java.awt.geom.Point2D;

public class PerspectiveTransform
{
	private final double[] m;

	private PerspectiveTransform(final double[] m)
	{
		this.m = m;
	}

	/** The transform that takes the unit square's corners 0,0 1,0 1,1 0,1 to the four points. */
	private static PerspectiveTransform squareToQuad(final double x0, final double y0, final double x1, final double y1,
			final double x2, final double y2, final double x3, final double y3)
	{
		final double dx3 = x0 - x1 + x2 - x3;
		final double dy3 = y0 - y1 + y2 - y3;
		if (dx3 == 0 && dy3 == 0) {
			return new PerspectiveTransform(new double[]{x1 - x0, x3 - x0, x0, y1 - y0, y3 - y0, y0, 0, 0, 1});
		}
		final double dx1 = x1 - x2, dx2 = x3 - x2, dy1 = y1 - y2, dy2 = y3 - y2;
		final double det = dx1 * dy2 - dx2 * dy1;
		final double a13 = (dx3 * dy2 - dx2 * dy3) / det;
		final double a23 = (dx1 * dy3 - dx3 * dy1) / det;
		return new PerspectiveTransform(new double[]{x1 - x0 + a13 * x1, x3 - x0 + a23 * x3, x0,
				y1 - y0 + a13 * y1, y3 - y0 + a23 * y3, y0, a13, a23, 1});
	}

	/** The transform that takes the points x0,y0 ... x3,y3 to x0p,y0p ... x3p,y3p. */
	public static PerspectiveTransform getQuadToQuad(final double x0, final double y0, final double x1, final double y1,
			final double x2, final double y2, final double x3, final double y3, final double x0p, final double y0p,
			final double x1p, final double y1p, final double x2p, final double y2p, final double x3p, final double y3p)
	{
		final PerspectiveTransform toSquare = squareToQuad(x0, y0, x1, y1, x2, y2, x3, y3).createInverse();
		final double[] a = squareToQuad(x0p, y0p, x1p, y1p, x2p, y2p, x3p, y3p).m;
		final double[] b = toSquare.m;
		final double[] c = new double[9];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < 3; k++) {
					c[3 * i + j] += a[3 * i + k] * b[3 * k + j];
				}
			}
		}
		return new PerspectiveTransform(c);
	}

	/** The inverse, as the adjoint matrix (the scale of a projective matrix does not matter). */
	public PerspectiveTransform createInverse()
	{
		// No invertibility check is made here, so a singular matrix still yields a result, whereas
		// JAI's createInverse declares NoninvertibleTransformException.
		return new PerspectiveTransform(new double[]{
				m[4] * m[8] - m[5] * m[7], m[2] * m[7] - m[1] * m[8], m[1] * m[5] - m[2] * m[4],
				m[5] * m[6] - m[3] * m[8], m[0] * m[8] - m[2] * m[6], m[2] * m[3] - m[0] * m[5],
				m[3] * m[7] - m[4] * m[6], m[1] * m[6] - m[0] * m[7], m[0] * m[4] - m[1] * m[3]});
	}

	public Point2D transform(final Point2D source, Point2D dest)
	{
		final double x = source.getX(), y = source.getY();
		final double w = m[6] * x + m[7] * y + m[8];
		if (dest == null) {
			dest = new Point2D.Double();
		}
		dest.setLocation((m[0] * x + m[1] * y + m[2]) / w, (m[3] * x + m[4] * y + m[5]) / w);
		return dest;
	}
}
