/*
 * Abstract contract shared by the line types: dimension, point at parameter t, and a settable
 * direction (grad) and base point (dot). Callers pass any subtype through this type. For example,
 * LineVector.intersect takes a Line argument, and LineXY derives its dot and grad from its slope
 * and range. The static factories are the usual way to build a Segment, LineVector or LineXY
 * without naming its constructor.
 */
package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;

public abstract class Line implements Cloneable {

    abstract public int size();

    /**
     * Расчитывает точку на прямой
     * @param t
     * @param dot
     */
    public abstract void calcDot(double t, Vector dot);
    /**
     * Расчитывает точку на прямой
     * @param t
     * @return
     */
    public abstract Vector calcDot(double t);

    public abstract Vector getGrad();

    public abstract Vector getDot();

    public abstract void setGrad(Vector grad);

    public abstract void setDot(Vector dot);

    /**
     * Получение поточечной копии объекта
     * @return
     */
    public Line clone() {
        try {
            // Object.clone copies fields only, so vector fields stay shared; subclasses holding
            // vectors, such as LineVector, must copy them themselves.
            return (Line) super.clone();
        }
        catch(CloneNotSupportedException ex) {
            // Line implements Cloneable, so every subclass is cloneable and this branch is not
            // reached; wrapping keeps clone() free of a checked exception.
            throw new RuntimeException(ex);
        }
    }



    public static Segment newInstanceSegment() {
        return new Segment(CoordinateFactory.newSimpleCoordinate(2),CoordinateFactory.newSimpleCoordinate(2));
    }

    public static Segment newInstanceSegment(Vector point1, Vector point2) {
        return new Segment(point1, point2);
    }

    public static LineVector newInstanceVectorLine() {
        return new LineVector(CoordinateFactory.newSimpleCoordinate(2), CoordinateFactory.newSimpleCoordinate(2));
    }


    public static LineVector newInstance(Vector dot, Vector grad) {
        return new LineVector(dot, grad);
    }

    /**
     * A double pair builds a LineXY y = k*x + b; its constructor sets any |k| below 0.01 to 0.
     */
    public static LineXY newInstance(double k, double b) {
        return new LineXY(k, b);
    }

    public static LineXY newInstance(double k, double b, double x1) {
        return new LineXY(k, b, x1);
    }

    /**
     * x1 and x2 are the start and end x of the range; the two-argument form sets x1 to 0.
     */
    public static LineXY newInstance(double k, double b, double x1, double x2) {
        return new LineXY(k, b, x1, x2);
    }
}
