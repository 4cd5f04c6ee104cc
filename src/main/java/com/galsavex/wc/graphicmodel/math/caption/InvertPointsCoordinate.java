package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;

/**
 * Класс, который можно применить поверх Points,
 * чтобы перевернуть координаты
 *
 */
public class InvertPointsCoordinate implements Points {

    private Points points;

    public InvertPointsCoordinate(Points points) {
        this.points = points;
    }

    @Override
    public int size() {
        return points.size();
    }

    @Override
    public double getX(int i) {
        // X and Y are swapped so that algorithms scanning along one axis run along the other.
        return points.getY(i);
    }

    @Override
    public double getY(int i) {
        return points.getX(i);
    }

    @Override
    public Vector getVector(int i) {
        // A new vector with the X and Y of the wrapped one exchanged, as the wrapped one may be the
        // primitive's own point.
        Vector coord = points.getVector(i);
        return CoordinateFactory.newVector(coord.getY(), coord.getX()); // Invert
    }

    @Override
    public boolean isHole() {
        return points.isHole();
    }
}
