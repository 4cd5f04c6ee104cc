/*
 * Indexed view of a ring's vertices, with a flag telling whether the ring is a hole.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.coordinate.Vector;

public interface Points {
    int size();
    double getX(int i);
    double getY(int i);
    Vector getVector(int i);
    boolean isHole();
}
