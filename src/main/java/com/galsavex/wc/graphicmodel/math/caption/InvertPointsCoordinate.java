package com.galsavex.wc.graphicmodel.math.caption;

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
        // The vector from the wrapped Points gets its X and Y exchanged before it is returned.
        Vector coord = points.getVector(i);
        double x = coord.getX(); // Invert
        coord.setX(coord.getY());
        coord.setY(x);
        return coord;
    }

    @Override
    public boolean isHole() {
        return points.isHole();
    }
}
