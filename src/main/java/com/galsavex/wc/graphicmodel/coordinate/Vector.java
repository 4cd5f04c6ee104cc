/*
 * Declares the vector operations shared by coordinates: component access, length and distance,
 * in-place arithmetic, and equality within a tolerance.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import org.jetbrains.annotations.NotNull;

public interface Vector extends Cloneable
{
    /**
     * Default tolerance for equals(Object) in SimpleCoordinate, compared against the Euclidean
     * distance.
     */
    double EPSILON_EQ = 0.00001;

    void assign(Vector v);
    double get(int index);
    double getX();
    double getY();
    void setX(double x);
    void setY(double y);
    void set(int index, double v);
    void setXY(double x, double y);

    double len(Vector vv) throws IndexOutOfBoundsException;

    int size();

    double norm();

    double scale(Vector v) throws IndexOutOfBoundsException;

    boolean hasNaN();

    /**
     * In SimpleCoordinate these write into the receiver and return it rather than a new vector.
     */
    @NotNull Vector sum(@NotNull Vector v1, @NotNull Vector v2);

    @NotNull Vector sub(@NotNull Vector v1, @NotNull Vector v2);

    @NotNull Vector mult(@NotNull Vector v, double t);

    @NotNull Vector div(Vector v, double t);


    @NotNull Vector assignSum(@NotNull Vector v);

    @NotNull Vector assignSub(@NotNull Vector v);

    @NotNull Vector assignMult(double t);

    @NotNull Vector assignDiv(double t);


    @NotNull double[] toArray();

    String toString();
    Vector clone();
    boolean equals(Object o);
    boolean equals(Vector v, double epsilon);
    int hashCode();

}
