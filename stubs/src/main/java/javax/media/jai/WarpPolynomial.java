/*
 * Stand-in for Java Advanced Imaging (see PlanarImage): a polynomial warp. A destination point is
 * multiplied by the pre-scale, put through the polynomials (terms 1, x, y, x^2, xy, y^2, ...) and
 * multiplied by the post-scale to give the source point.
 */
package javax.media.jai;

import java.awt.geom.Point2D;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.QRDecomposition;

/**
 * Concrete here, and createWarp always returns this class, whereas in JAI WarpPolynomial is
 * abstract and createWarp picks a subclass such as WarpAffine according to the degree.
 */
public class WarpPolynomial extends Warp
{
	private final double[] xCoeffs;
	private final double[] yCoeffs;
	private final int degree;
	private final float preScaleX;
	private final float preScaleY;
	private final float postScaleX;
	private final float postScaleY;

	private WarpPolynomial(final double[] xCoeffs, final double[] yCoeffs, final int degree, final float preScaleX,
			final float preScaleY, final float postScaleX, final float postScaleY)
	{
		this.xCoeffs = xCoeffs;
		this.yCoeffs = yCoeffs;
		this.degree = degree;
		this.preScaleX = preScaleX;
		this.preScaleY = preScaleY;
		this.postScaleX = postScaleX;
		this.postScaleY = postScaleY;
	}

	private static double[] terms(final double x, final double y, final int degree)
	{
		final double[] terms = new double[(degree + 1) * (degree + 2) / 2];
		int k = 0;
		for (int n = 0; n <= degree; n++) {
			for (int j = 0; j <= n; j++) {
				terms[k++] = Math.pow(x, n - j) * Math.pow(y, j);
			}
		}
		return terms;
	}

	/**
	 * The least-squares polynomial of the given degree from the destination points to the source
	 * points; numCoords counts the floats of each array (two a point).
	 */
	public static WarpPolynomial createWarp(final float[] sourceCoords, final int sourceOffset, final float[] destCoords,
			final int destOffset, final int numCoords, final float preScaleX, final float preScaleY,
			final float postScaleX, final float postScaleY, final int degree)
	{
		final int points = numCoords / 2;
		final int size = (degree + 1) * (degree + 2) / 2;
		if (points < size) {
			throw new IllegalArgumentException("A warp of degree " + degree + " needs " + size + " points");
		}
		final double[][] a = new double[points][];
		final double[] sx = new double[points];
		final double[] sy = new double[points];
		for (int i = 0; i < points; i++) {
			a[i] = terms(destCoords[destOffset + 2 * i] * preScaleX, destCoords[destOffset + 2 * i + 1] * preScaleY, degree);
			sx[i] = sourceCoords[sourceOffset + 2 * i] / postScaleX;
			sy[i] = sourceCoords[sourceOffset + 2 * i + 1] / postScaleY;
		}
		final DecompositionSolver solver = new QRDecomposition(new Array2DRowRealMatrix(a, false)).getSolver();
		return new WarpPolynomial(solver.solve(new ArrayRealVector(sx, false)).toArray(),
				solver.solve(new ArrayRealVector(sy, false)).toArray(), degree, preScaleX, preScaleY, postScaleX, postScaleY);
	}

	/** The x and y polynomials' coefficients, in the order of their terms. */
	public float[][] getCoeffs()
	{
		final float[][] coeffs = new float[2][xCoeffs.length];
		for (int k = 0; k < xCoeffs.length; k++) {
			coeffs[0][k] = (float) xCoeffs[k];
			coeffs[1][k] = (float) yCoeffs[k];
		}
		return coeffs;
	}

	public Point2D mapDestPoint(final Point2D destPoint)
	{
		final double[] terms = terms(destPoint.getX() * preScaleX, destPoint.getY() * preScaleY, degree);
		double x = 0, y = 0;
		for (int k = 0; k < terms.length; k++) {
			x += xCoeffs[k] * terms[k];
			y += yCoeffs[k] * terms[k];
		}
		return new Point2D.Double(x * postScaleX, y * postScaleY);
	}
}
