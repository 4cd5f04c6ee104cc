/*
 * Orders GPPolygon objects by nesting, so that a polygon containing another compares as greater.
 * Any other pair, an empty polygon, or two polygons that are not nested compare equal.
 */
package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.GPPolygon;

import java.util.Comparator;

/**
 * Сравнение на включение
 */
class MathContainsComparator implements Comparator {
    /**
     * Angle tolerance in radians; the default of PI/180 is one degree, about 0.01745.
     */
    final double alphaEpsilon;

    public MathContainsComparator() {
        alphaEpsilon = Math.PI / 180;   // 1 градус
    }

    public MathContainsComparator(double alphaEpsilon) {
        this.alphaEpsilon = alphaEpsilon;
    }

    public int compare(Object o1, Object o2) {
        if( (o1 instanceof GPPolygon) && (o2 instanceof GPPolygon) ){
            GeometryObjects math = GeometryObjects.newInstance();
            GPPolygon poly1 = (GPPolygon)o1;

            if( poly1.numPoints() == 0 )
                return 0;

            GPPolygon poly2 = (GPPolygon)o2;

            if( poly2.numPoints() == 0 )
                return 0;

            // If the bounding boxes do not intersect, neither polygon can hold the other, so the
            // point tests are skipped and 0 is returned.
            if( poly1.getBound().intersects(poly2.getBound()) ) {
                // Only the first vertex of the other polygon is tested.
                if( math.containPolygonPoint(poly1, poly2.getPoint(0)) )
                    return 1;
                if( math.containPolygonPoint(poly2, poly1.getPoint(0)) )
                    return -1;
            }
        }
        return 0;
    }
}
