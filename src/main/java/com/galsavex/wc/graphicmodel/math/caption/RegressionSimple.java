/*
 * Decides whether a point sequence is close to straight. It finds the interior point farthest from
 * the chord joining the first and last points, and calls the sequence a line when that distance is
 * below the confidence threshold. The result is computed on the first isLine or getDeflectionPoint
 * and cached. setCoords resets the cache; setConfidence does not.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.Segment;

import java.util.List;

public final class RegressionSimple {

    private List<Coordinate> vectors;
    // Порог уверенности определения линии
    private double confidence = 0;

    protected int point;
    protected Segment segment;
    protected boolean line;
    private boolean regression = false;

    public List<Coordinate> getVectors() {
        return vectors;
    }

    public void setCoords(List<Coordinate> vectors) {
        this.vectors = vectors;
        // Forces the next query to recompute for the new points.
        regression = false;
        segment = null;
    }

    public Coordinate getStart() {
        return vectors.get(0);
    }

    public Coordinate getEnd() {
        return vectors.get(vectors.size() - 1);
    }

    public boolean isLine() {
        if (!regression)
            run();
        return line;
    }

    public int getDeflectionPoint() {
        if (!regression)
            run();
        return point;
    }

    /**
     * Задает порог: наибольшее допустимое удаление точки от отрезка
     * между первой и последней точками, при котором точки считаются линией
     */
    public void setConfidence(double c) {
        confidence = c;
    }

    public double getConfidence() {
        return confidence;
    }

    protected void run() {
        regression = true;
        // Two or fewer points always count as a line. In that case point keeps its previous value.
        if (vectors.size() <= 2) {
            line = true;
            return;
        }
        // Ищем точку, наиболее удаленную от отрезка между первой и последней точками
        // Определяем точки перегиба
        Coordinate start = vectors.get(0);
        Coordinate end = vectors.get(vectors.size() - 1);
        double a, b, c, p;

        c = Math.hypot(start.getX() - end.getX(), start.getY() - end.getY());
        point = 0;
        double maxHeigh = 0.0;

        for (int i = 1; i < vectors.size() - 1; i++) {
            Coordinate coord = vectors.get(i);

            a = Math.hypot(start.getX() - coord.getX(), start.getY() - coord.getY());
            b = Math.hypot(coord.getX() - end.getX(), coord.getY() - end.getY());
            p = (a + b + c) / 2;
            // высота треугольника по формуле Герона
            p = c == 0 ? a : 2 * Math.sqrt(p * (p - a) * (p - b) * (p - c)) / c;
            if (maxHeigh < p) {
                maxHeigh = p;
                // Only a strictly greater height replaces the best, so the earliest farthest point
                // is kept. If every height is 0, point stays 0.
                point = i;
            }
        }

        // The comparison is strict. With the default confidence of 0, a sequence of more than two
        // points is never a line.
        line = (maxHeigh < confidence);
    }
}
