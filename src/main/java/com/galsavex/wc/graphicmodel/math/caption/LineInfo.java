/*
 * Holds the start and end coordinates of one segment and derives its Euclidean length.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

/**
 *          Информация об отрезке, вдоль которого ставится подпись
 */
public class LineInfo {
    // Начало отрезка
    private Coordinate start;
    // Конец отрезка
    private Coordinate end;

    public LineInfo(Coordinate start, Coordinate end) {
        this.start = start;
        this.end = end;
    }

    public Coordinate getStart() {
        return start;
    }

    public Coordinate getEnd() {
        return end;
    }

    /**
     * Length of the segment, in the units of its coordinates.
     */
    public double getLen() {
        // Example: from (0,0) to (3,4) gives 5; hypot avoids overflow when squaring large
        // differences.
        return Math.hypot(end.getX() - start.getX(), end.getY() - start.getY());
    }

    @Override
    public String toString() {
        return "LineInfo{" +
                "start=" + start +
                ", end=" + end +
                '}';
    }
}
