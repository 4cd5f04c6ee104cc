/*
 * Chooses one caption point for the point primitives of a source. setGO and setPrimitive merge
 * every GPPoints into one fresh GPPoints. After clearing earlier results, execute picks the point
 * with the most neighbours within a fifth of the largest pairwise distance and adds it with a NaN
 * length. Both passes compare every pair of points, so the cost grows with the square of the point
 * count.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CaptionPoints extends AbstractCaption {
	// fields
	private GPPoints points;

	@Override
	public void setGO(@NotNull GraphicObject go) throws MathException {
		points = new GPPoints();
		for (int n = 0; n < go.numContours(); n++) {
			addPrimitive(go.getContour(n));
		}
	}

	@Override
	public void setPrimitive(@NotNull GraphicPrimitive gp)
			throws MathException {
		points = new GPPoints();
		addPrimitive(gp);
	}

	private void addPrimitive(GraphicPrimitive gp) {
		if (!(gp instanceof GPPoints))
			return;
		points.addPoints((GPPoints) gp);
	}

	@Override
	public void execute() throws MathException {
		super.execute();

		// not filled object
		if (points.numPoints() <= 0)
			return;

		// Each point is also paired with itself (j starts at i), so lMin always ends at 0 and lMid
		// equals lMax / 5. For example, with lMax = 10 a neighbour must lie closer than 2.
		double lMax = 0;
		double lMin = Double.MAX_VALUE;

		for (int i = 0; i < points.numPoints(); i++) {
			for (int j = i; j < points.numPoints(); j++) {
				double d = len(points.getPoint(i), points.getPoint(j));
				if (d > lMax)
					lMax = d;
				if (d < lMin)
					lMin = d;
			}
		}

		double lMid = lMin + (lMax - lMin) / 5;
		int maxPointsCount = -1;
		List<PointsCluster> clusters = new ArrayList<>();
		PointsCluster bestCluster;

		for (int i = 0; i < points.numPoints(); i++) {
			Coordinate p1 = points.getPoint(i);
			PointsCluster pointsCluster = new PointsCluster(p1);
			// The inner loop adds the main point again whenever lMid is above 0, so each such
			// cluster counts it twice. When all points coincide, lMid is 0, nothing passes the
			// strict test, and every cluster has size 1.
			pointsCluster.add(p1);
			for (int j = 0; j < points.numPoints(); j++) {
				Coordinate p2 = points.getPoint(j);
				if (len(p1, p2) < lMid) {
					pointsCluster.add(p2);
				}
			}
			int size = pointsCluster.size();
			// Only the clusters tied for the largest size are kept; a larger cluster discards the
			// earlier list.
			if (size > maxPointsCount) {
				clusters.clear();
				maxPointsCount = size;
				clusters.add(pointsCluster);
			} else if (size == maxPointsCount) {
				clusters.add(pointsCluster);
			}
		}

		// Among tied clusters, the winner is the one whose main point lies farthest from the
		// centre of the points' bounding box. On an equal distance the first such cluster wins,
		// because the comparison is strict.
		if (clusters.size() > 1) {
			Coordinate center = points.getBound().getCenter();
			double len;
			double maxLen = -1;
			bestCluster = null;
			for (PointsCluster pointsCluster : clusters) {
				Coordinate c = pointsCluster.getMainPoint();
				len = Math.hypot(c.getX() - center.getX(), c.getY() - center.getY());
				if (len > maxLen) {
					maxLen = len;
					bestCluster = pointsCluster;
				}
			}
			assert bestCluster != null;
		} else {
			bestCluster = clusters.get(0);
		}
		addPoint(bestCluster.getMainPoint(), Double.NaN);
	}

	private double len(Coordinate p1, Coordinate p2) {
		return Math.hypot(p1.getX() - p2.getX(), p1.getY() - p2.getY());
	}

	private class PointsCluster {
		private List<Coordinate> coords;
		private Coordinate mainPoint;

		public PointsCluster(Coordinate mainPoint) {
			this.mainPoint = mainPoint;
			coords = new ArrayList<>();
		}

		public void add(Coordinate coord) {
			coords.add(coord);
		}

		/**
		 * Compactness
		 *
		 * @return the largest distance from the main point to a cluster coordinate
		 */
		public double getCompact() {
			double max = 0;
			for (Coordinate c : coords) {
				double l = len(mainPoint, c);
				if (l > max)
					max = l;
			}
			return max;
		}

		public int size() {
			return coords.size();
		}

		public Coordinate getMainPoint() {
			return mainPoint;
		}
	}
}
