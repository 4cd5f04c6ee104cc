/*
 * Stand-in for Java Advanced Imaging (see PlanarImage): a warp given by the source positions of a
 * regular grid of destination points, interpolated bilinearly inside each cell; outside the grid
 * a point maps to itself.
 */
package javax.media.jai;

import java.awt.geom.Point2D;

public class WarpGrid extends Warp
{
	private final int xStart, xStep, xNumCells, yStart, yStep, yNumCells;
	private final float[] positions;

	public WarpGrid(final int xStart, final int xStep, final int xNumCells, final int yStart, final int yStep,
			final int yNumCells, final float[] warpPositions)
	{
		this.xStart = xStart;
		this.xStep = xStep;
		this.xNumCells = xNumCells;
		this.yStart = yStart;
		this.yStep = yStep;
		this.yNumCells = yNumCells;
		this.positions = warpPositions;
	}

	public Point2D mapDestPoint(final Point2D destPoint)
	{
		final double gx = (destPoint.getX() - xStart) / xStep;
		final double gy = (destPoint.getY() - yStart) / yStep;
		if (gx < 0 || gy < 0 || gx >= xNumCells || gy >= yNumCells) {
			return new Point2D.Double(destPoint.getX(), destPoint.getY());
		}
		final int cx = (int) gx, cy = (int) gy;
		final double fx = gx - cx, fy = gy - cy;
		final double[] r = new double[2];
		for (int c = 0; c < 2; c++) {
			final double top = node(cx, cy, c) * (1 - fx) + node(cx + 1, cy, c) * fx;
			final double bottom = node(cx, cy + 1, c) * (1 - fx) + node(cx + 1, cy + 1, c) * fx;
			r[c] = top * (1 - fy) + bottom * fy;
		}
		return new Point2D.Double(r[0], r[1]);
	}

	private float node(final int x, final int y, final int coordinate)
	{
		return positions[2 * (y * (xNumCells + 1) + x) + coordinate];
	}
}
