/*
 * Collects line-string primitives and walks them as consecutive segments for the geometry code.
 * After startIterations, each getNextSegment call moves forward through the current polyline and
 * then the next one, and returns null once every primitive is used. Short steps are merged
 * according to a minimum length. The returned Segment is one preallocated object that is
 * overwritten on every call, so callers must copy it before asking for the next one. containPoint
 * is separate from the iteration: it uses its own local vectors, so it does not disturb the
 * iteration state.
 */
package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GOLinesAdapter extends AbstractGOAdapter<GPLineString> {
    
    /**
     * First point of the current primitive; nextPrimitive sets it and copies it into v1.
     */
    private Vector v00 = CoordinateFactory.newVector(2);
    
    /**
     * v0 and v1 are the ends of the segment just produced; they are swapped instead of
     * reallocated, so v1's old storage takes the next point.
     */
    private Vector v0 = CoordinateFactory.newVector(2);
    private Vector v1 = CoordinateFactory.newVector(2);
    private Vector grad; // prealloc
    /**
     * getNextSegment returns this same instance every time.
     */
    private Segment seg; // prealloc
    
    public GOLinesAdapter(double epsilon) {
        super(epsilon);
        
        grad = CoordinateFactory.newVector(2);
        // Endpoints stay unset until setSegment fills them in.
        seg = Line.newInstanceSegment(null, null);
    }
    
    public void addPrimitive(GraphicPrimitive g) {
        // Other primitive types are ignored and leave the empty flag unchanged.
        if (!(g instanceof GPLineString)) return;
        
        primitives.add((GPLineString)g);
        empty = false;
    }

    @Override
    public boolean isEmpty() {
        return empty;
    }
    
    /**
     * Slides over each pair of neighbouring points. The lineIntersectPoint result is treated as a
     * position along the segment: NaN rejects the point, and anything from -epsilon to 1+epsilon
     * accepts it. With epsilon 0.01, a value of 1.005 is still accepted just past the end. Each
     * primitive needs at least one point for get(0).
     */
    public boolean containPoint(Vector p) throws MathException {
        Segment segment = Line.newInstanceSegment(null, null);
        Vector v0 = CoordinateFactory.newVector(2);
        Vector v1 = CoordinateFactory.newVector(2);
        Vector swapVector;
        
        for (GPLineString primitive: primitives) {
            List<Coordinate> pnts = primitive.getPointsList();
            
            setVector(v1, pnts.get(0));
            
            for (int i = 1; i < pnts.size(); ++i) {
                // Rotates the vectors so v0 holds the previous point and v1's storage is reused
                // for point i.
                swapVector = v0;
                v0 = v1;
                v1 = swapVector;
                
                setVector(v1, pnts.get(i));

                segment.setDot(v0);
                segment.setMaxDot(v1);
                
                double intersection = 
                        MathOperations.getInstance().lineIntersectPoint(segment, p, epsilon);
                if (!Double.isNaN(intersection) 
                        && (intersection > 0 - epsilon) && (intersection < 1 + epsilon)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    @Override
    protected boolean nextPrimitive() {
        if (!super.nextPrimitive()) return false;
        
        v00 = CoordinateFactory.newVector(2);
        v1 = CoordinateFactory.newVector(2);
        v0 = CoordinateFactory.newVector(2);
        
        // Loads the point at indexPoint and copies it into v1, so the first getNextSegment swap
        // moves it into v0; indexPoint then moves on to the next point.
        Coordinate coord = primitive.getPoint(indexPoint);
        setVector(v00, coord);
        v1.assign(v00);
        ++indexPoint;
        
        return true;
    }
    
    @Nullable
    public Segment getNextSegment(double minLineLenght) {
        if (indexPrimitive >= primitives.size()) return null;
        
        // следующая примитив когда текущий закончился
        if (indexPoint >= primitive.numPoints()) {
            nextPrimitive();
            if (indexPrimitive >= primitives.size()) return null;
        }
        
        if (indexPoint < primitive.numPoints()) {
            Vector swapVector = v0;
            v0 = v1;
            v1 = swapVector;
            
            // Keeps moving v1 forward while the step from v0 is shorter than minLineLenght, but
            // always stops at the last point. For (0,0),(0.1,0),(5,0) with minimum 1, it skips
            // (0.1,0) and yields the segment (0,0)-(5,0).
            do {
                Coordinate coord = primitive.getPoint(indexPoint);
                setVector(v1, coord);
                grad.sub(v1, v0);
            } while (++indexPoint < primitive.numPoints() 
                    && grad.norm() < minLineLenght);
            
            setSegment(seg, v0, v1);
        }
        
        return seg;
    }

    /**
     * Не используется в линии
     */
    public boolean isHole() {
        return false;
    }
    
    /**
     * Must be called before getNextSegment; indexPrimitive starts before the first primitive and
     * nextPrimitive loads it.
     */
    @Override
    public void startIterations(BoundRect rect) {
        indexPrimitive = -1;
        primitive = null;
        this.rect = rect;
        nextPrimitive();
    }
    
    /**
     * Midpoint of the first two points of the first primitive; for example (0,0) and (4,2) give
     * (2,1). It needs at least one primitive with two points.
     */
    public Vector getInteriorPoint() {
        Coordinate coord1 = primitives.get(0).getPoint(0);
        Coordinate coord2 = primitives.get(0).getPoint(1);
        Vector v1 = CoordinateFactory.newVector(2);
        Vector v2 = CoordinateFactory.newVector(2);
        setVector(v1,coord1);
        setVector(v2,coord2);
        v1.sum(v1,v2);
        v1.div(v1,2);
        return v1;
    }
    
    /**
     * One midpoint per primitive, in list order, each taken from that primitive's first two
     * points.
     */
    public List<Vector> getInteriorPoints(){
        List<Vector> result = new ArrayList<>();
        for (GPLineString primitive : primitives) {
            Vector v1 = CoordinateFactory.newVector(2);
            Vector v2 = CoordinateFactory.newVector(2);
            Coordinate coord1 = primitive.getPoint(0);
            Coordinate coord2 = primitive.getPoint(1);
            setVector(v1,coord1);
            setVector(v2,coord2);
            v1.sum(v1,v2);
            v1.div(v1,2);
            result.add(v1);
        }
        return result;
    }

}
