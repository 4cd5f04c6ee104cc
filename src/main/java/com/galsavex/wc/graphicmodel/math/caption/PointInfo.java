/*
 * Pairs a label coordinate with a length. The coordinate reference is stored as given. The polygon
 * labelers use the length for the widest span or the bounding box width.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

/**
 *          Информация о точке
 */
public class PointInfo {
    // Точка
    private Coordinate dot;
    // длина
    private double len;

    public PointInfo(Coordinate c, double len) {
        this.dot = c;
        this.len = len;
    }

    public Coordinate getDot() {
        return dot;
    }

    public double getLen() {
        return len;
    }

    @Override
    public String toString() {
        return "PointInfo{" +
                "dot=" + dot +
                ", len=" + len +
                '}';
    }
}
