/*
 * Orders Coordinate objects by X and uses Y only when the two X values are equal.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.util.Comparator;

public class CompareCoords implements Comparator {
    
    public int compare(Object o1, Object o2) {
        double v1,v2;
        // For example, (1,5) against (1,2) has equal X, so Y decides and the result is positive,
        // while (0,9) against (1,0) is decided by X alone.
        if (((Coordinate) o1).getX() != ((Coordinate) o2).getX()) {
            v1 = ((Coordinate) o1).getX();
            v2 = ((Coordinate) o2).getX();
        } else {
            v1 = ((Coordinate) o1).getY();
            v2 = ((Coordinate) o2).getY();
        }
        return Double.compare(v1, v2);
    }
}
