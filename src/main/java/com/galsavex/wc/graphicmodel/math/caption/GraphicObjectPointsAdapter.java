/*
 * Presents every point of a graphic object's contours as one flat indexed Points sequence, contour
 * after contour. The constructor records prefix sums of contour point counts, which size and
 * getPoint use to map a flat index back to a contour and a local index.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;

import org.jetbrains.annotations.NotNull;

public class GraphicObjectPointsAdapter implements Points {
    private GraphicObject go;
    private int[] startIndex;
    private int contours;

    public GraphicObjectPointsAdapter(@NotNull GraphicObject go) {
	super();
	this.go = go;
	contours = go.numContours();
	// startIndex[k] is the flat index of contour k's first point, e.g. counts 3 and 4 give [0, 3,
	// 7]; counts are read only once, here.
	startIndex = new int[contours + 1];
	startIndex[0] = 0;
	for (int i = 0; i < contours; i++) {
	    GraphicPrimitive contour = go.getContour(i);
	    startIndex[i + 1] = startIndex[i] + contour.numPoints();
	}
    }

    public int size() {
	return startIndex[contours];
    }

    /**
     * Scans to the first start above i: i = 5 with [0, 3, 7] stops at seg 2, giving contour 1,
     * point 2; i of size() or more runs past the array and throws.
     */
    private Coordinate getPoint(int i) {
	int seg = 0;
	while (i >= startIndex[seg]) {
	    seg++;
	}
	GraphicPrimitive contour = go.getContour(seg - 1);
	return contour.getPoint(i - startIndex[seg - 1]);
    }

    public double getX(int i) {
	return getPoint(i).getX();
    }

    public double getY(int i) {
	return getPoint(i).getY();
    }

    public Vector getVector(int i) {
	return CoordinateFactory.newVector(getPoint(i));
    }

    public boolean isHole() {
	return false;
    }

}
