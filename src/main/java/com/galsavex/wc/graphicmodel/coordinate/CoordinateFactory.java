/*
 * Static creation helpers that pick an implementation by dimension. Vectors of size 2 use Vector2
 * and all other sizes use VectorN. Advanced and simple coordinates use dedicated classes for 2, 3
 * and 4 components and array-backed classes for every other length. A null array gives an empty 2D
 * coordinate.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public class CoordinateFactory {

    private CoordinateFactory(){}

    @NotNull
    public static Vector newVector(int n) {
        // Any n other than 2, including 0, 1 or 3, goes to VectorN.
        if (n==2) return new Vector2();
        else return new VectorN(n);
    }

    @NotNull
    public static Vector newVector(double x, double y) {
        return new Vector2(x,y);
    }

    @NotNull
    public static Vector newVector(int n, double constv) {
        // Every component gets constv; n=3 and constv=1 give (1,1,1).
        if (n==2) return new Vector2(constv, constv);
        else{
            VectorN result=new VectorN(n);
            for(int i=0;i<n;i++) result.set(i,constv);
            return result;
        }
    }

    @NotNull
    public static Vector newVector(Coordinate coord) {
        // Copies only X and Y; any higher components are dropped.
        return new Vector2(coord.getX(), coord.getY());
    }

    @NotNull
    public static Vector newInvertVector(Coordinate coord) {
        // Swaps the axes: a point at (1,2) gives the vector (2,1).
        return new Vector2(coord.getY(), coord.getX());
    }

    @NotNull
    public static Vector newVector(Point2D point2D) {
        return new Vector2(point2D.getX(), point2D.getY());
    }

    //----------------------------------------------------------------------
    public static AdvancedCoordinate newAdvancedCoordinate(int n) {
        switch (n){
            case 2: return new AdvancedCoordinate2D();
            case 3: return new AdvancedCoordinate3D();
            case 4: return new AdvancedCoordinate4D();
            // Every n outside 2 to 4, including 0 or 1, becomes array-backed; a negative n throws
            // when the array is allocated.
            default: return new AdvancedCoordinateND(n);
        }
    }

    public static AdvancedCoordinate newAdvancedCoordinate(double x, double y) {
        return new AdvancedCoordinate2D(x,y);
    }

    public static AdvancedCoordinate newAdvancedCoordinate(double[] p) {
        // null gives a 2D point at the origin; lengths 0, 1 or 5 and up are copied into the
        // array-backed class.
        if(p!=null)
            switch (p.length){
                case 2: return new AdvancedCoordinate2D(p[0],p[1]);
                case 3: return new AdvancedCoordinate3D(p[0],p[1],p[2]);
                case 4: return new AdvancedCoordinate4D(p[0],p[1],p[2],p[3]);
                default: return new AdvancedCoordinateND(p);
            }
        else return new AdvancedCoordinate2D();
    }

    //----------------------------------------------------------------------
    public static SimpleCoordinate newSimpleCoordinate(int n) {
        switch (n){
            case 2: return new SimpleCoordinate2D();
            case 3: return new SimpleCoordinate3D();
            case 4: return new SimpleCoordinate4D();
            default: return new SimpleCoordinateND(n);
        }
    }

    /**
     * A call with no arguments passes an empty array to the default branch; only an explicit null
     * reaches the 2D fallback.
     */
    public static SimpleCoordinate newSimpleCoordinate(double... p) {
        if(p!=null)
            switch (p.length){
                case 2: return new SimpleCoordinate2D(p[0],p[1]);
                case 3: return new SimpleCoordinate3D(p[0],p[1],p[2]);
                case 4: return new SimpleCoordinate4D(p[0],p[1],p[2],p[3]);
                default: return new SimpleCoordinateND(p);
            }
        else return new SimpleCoordinate2D();
    }

    public static QuadCoordinate newQuadCoordinate(double x, double y, double h, double angle) {
        // All four values are passed through unchanged.
        return new QuadCoordinate(x, y, h, angle);
    }

}
