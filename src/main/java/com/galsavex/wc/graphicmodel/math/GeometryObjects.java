/*
 * Front for the geometry package: fixes one epsilon of 0.01 for every adapter it creates and
 * forwards intersection checks to a single lazily built IntersectionObjects. Each adapter call
 * returns a fresh adapter, because adapters hold their own iteration state. newInstance hands out
 * one shared instance once it exists.
 */
package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

public class GeometryObjects {
    public static final double epsilon = 0.01;
    
    public enum TypeIntersections {
        AnyInteract, Inside, Contains, OverlapByDisjoint, 
        CoveredBy, Covers, Equal, OverlapByIntersect, 
        Disjoint, Touch;
        
        /**
         * Returns a new array each call, holding the relations that imply shared area;
         * AnyInteract, Disjoint and Touch are left out.
         */
        public static TypeIntersections[] getAreaIntersects() {
            return new TypeIntersections[] {Inside, Contains, 
                OverlapByDisjoint, CoveredBy, Covers, Equal, 
                OverlapByIntersect};
        }
    }
    
    /**
     * Built on the first getIntersection call and reused afterwards.
     */
    private IntersectionObjects intersection = null;
    
    public IntersectionObjects getIntersection() {
        if (intersection == null) {
            intersection = new IntersectionObjects();
        }
        
        return intersection;
    }
    
    public GOPolygonsAdapter getGOPolygonsAdapter() {
        return new GOPolygonsAdapter(epsilon);
    }
    
    public GOPointsAdapter getGOPointsAdapter() {
        return new GOPointsAdapter(epsilon);
    }
    
    public GOLinesAdapter getGOLinesAdapter() {
        return new GOLinesAdapter(epsilon);
    }
    
    public boolean intersection(GraphicObject go1, GraphicObject go2, double angle, 
            double tolerance, TypeIntersections... types) throws MathException {
        return getIntersection().intersection(go1, go2, angle, tolerance, types);
    }
    
    public boolean intersection(GraphicObject go1, GraphicObject go2, 
            TypeIntersections... types) throws MathException {
        return getIntersection().intersection(go1, go2, types);
    }
    
    public boolean intersection(GraphicPrimitive go1, GraphicPrimitive go2, double angle, 
            double tolerance, TypeIntersections... types) throws MathException {
        return getIntersection().intersection(go1, go2, angle, tolerance, types);
    }

    /**
     * errDist is forwarded unchanged as the distance tolerance.
     */
    public boolean containPolygonPoint(GPPolygon polygon, Coordinate point, double errDist){
        return IntersectionObjects.containPoligonPoint(polygon, point,errDist);
    }

    public boolean containPolygonPoint(GPPolygon polygon, Coordinate point){
        return IntersectionObjects.containPoligonPoint(polygon, point);
    }
    
    
    /**
     * Set on the first newInstance call; later calls return the same object.
     */
    private static GeometryObjects geo = null;
    
    public static GeometryObjects newInstance() {
        if (geo == null) geo = new GeometryObjects();
        return geo;
    }
}
