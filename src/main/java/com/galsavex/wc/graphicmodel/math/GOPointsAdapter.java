/*
 * Collects point-set primitives and hands out their points one by one through getNextPoint, using
 * the inherited primitive and point indices. A point set has no segments, so getNextSegment yields
 * null. containPoint compares the query against every stored point within epsilon.
 */
package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;

public class GOPointsAdapter extends AbstractGOAdapter<GPPoints> {
    
    /**
     * getNextPoint overwrites and returns this same vector each time, so callers must copy it
     * before the next call.
     */
    private Vector res = CoordinateFactory.newVector(2);
    
    public GOPointsAdapter(double epsilon) {
        super(epsilon);
    }
    
    public void addPrimitive(GraphicPrimitive g) {
        if (!(g instanceof GPPoints)) return;
        primitives.add((GPPoints)g);
        empty = false;
    }
    
    public Segment getNextSegment(double minLineLenght) {
        return null;
    }
    
    /**
     * Returns null when all primitives are used; otherwise it returns the point at indexPoint and
     * moves the index forward.
     */
    public Vector getNextPoint(double minPointLenght) {
        if (indexPrimitive >= primitives.size()) return null;

        // следующая примитив когда текущий закончился
        if (indexPoint >= primitive.numPoints()) {
            nextPrimitive();
            if (indexPrimitive >= primitives.size()) return null;
        }

        Coordinate p = primitive.getPoint(indexPoint);
        setVector(res, p);
        ++indexPoint;
        
        return res;
    }

    public boolean isHole() {
        return false;
    }
    
    @Override
    protected boolean nextPrimitive() {
        if (!super.nextPrimitive()) return false;
        
        return true;
    }
    
    public boolean containPoint(Vector p) {
        Vector pp = CoordinateFactory.newVector(2);
        
        for (GPPoints primitive: primitives) {
            for (int i = 0; i < primitive.numPoints(); ++i) {
                Coordinate coord = primitive.getPoint(i);
                setVector(pp, coord);
                // A match within epsilon on the stored vector comparison is enough.
                if (pp.equals(p, epsilon)) return true;
            }
        }
        
        return false;
    }
    
    /**
     * Requires at least one primitive with one point.
     */
    public Vector getInteriorPoint() {
        // return only first point
        Coordinate p1 = primitives.get(0).getPoint(0);
        Vector v = CoordinateFactory.newVector(2);
        setVector(v, p1);
        return v;
    }
    
}
