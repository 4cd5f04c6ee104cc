/*
 * Collects polygon primitives and walks their edges for the geometry code. startIterations sorts
 * the polygons by draw index, and getNextSegment then produces each polygon's edges, ending with
 * the closing edge from the last point back to the first. getAdjoiningSegment reports the edge
 * before the one just returned. The Segment objects returned are preallocated and overwritten on
 * each call. containPoint lets the last polygon that contains the point decide the answer, with
 * holes counting as outside.
 */
package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GOPolygonsAdapter extends AbstractGOAdapter<GPPolygon> {

    /**
     * First point of the current polygon, kept so the closing edge can end there.
     */
    private Vector v00 = CoordinateFactory.newVector(2);
    
    private Vector v0 = CoordinateFactory.newVector(2);
    private Vector v1 = CoordinateFactory.newVector(2);
    private Vector temp;// for swap
    private Vector v11 = CoordinateFactory.newVector(2);
    private int segStart, prevSegStart; // first points of the current and the previous segment
    
    private Vector grad; // prealloc
    private Segment seg; // prealloc
    /**
     * Returned by getAdjoiningSegment, separate from seg so both can be held at once.
     */
    private Segment seg1; // prealloc
    
    public GOPolygonsAdapter(double epsilon) {
        super(epsilon);

        grad = CoordinateFactory.newVector(2);
        seg = Line.newInstanceSegment(null, null);
        seg1 = Line.newInstanceSegment(null, null);
    }
    
    public void addPrimitive(GraphicPrimitive p) {
        if (!(p instanceof GPPolygon)) return;
        primitives.add((GPPolygon)p);
        empty = false;
    }

    @Override
    public void startIterations(BoundRect rect) {
        this.rect = rect;
        indexPrimitive = -1;
        primitive = null;
        
        // Sorts the shared list in place in ascending draw-index order; this order also decides
        // which polygon wins in containPoint.
        Collections.sort(primitives, new Comparator<GPPolygon>() {
            public int compare(GPPolygon o1, GPPolygon o2) {
                return o1.getDrawIndex() - o2.getDrawIndex();
            }
        });
        
        nextPrimitive();
    }
    
    /**
     * A later polygon in list order overrides an earlier one. For an outer ring followed by a hole
     * that both contain p, the result is false.
     */
    public boolean containPoint(Vector p) throws MathException {
        boolean isIn = false;
        int count = 0;
        
        for (int i = 0; i < primitives.size(); ++i) {
            GPPolygon primitive = primitives.get(i);
            if (IntersectionObjects.containPoligonPoint(primitive, p)) {
                isIn = !primitive.isHole();
            }
        }
        
        return isIn;
    }

    @Override
    protected boolean nextPrimitive() {
        if (!super.nextPrimitive()) return false;
        
        v00 = CoordinateFactory.newVector(2);
        v1 = CoordinateFactory.newVector(2);
        v0 = CoordinateFactory.newVector(2);
        
        Coordinate coord = primitive.getPoint(indexPoint);
        setVector(v00, coord);
        v1.assign(v00);
        ++indexPoint;
        
        return true;
    }

    public Segment getNextSegment(double minLineLenght) {
        if (indexPrimitive >= primitives.size()) return null;
        
        // следующая примитив когда текущий закончился
        if (indexPoint >= primitive.numPoints() + 1) { // здесь перебираем все точки + замыкающий сегмент
            nextPrimitive();
            if (indexPrimitive >= primitives.size()) return null;
        }
        
        // Normal edge: after the previous call indexPoint - 1 is the index of the point now in v0,
        // and it is recorded as segStart.
        if (indexPoint < primitive.numPoints()) {
            temp = v0;
            v0 = v1;
            v1 = temp;
            prevSegStart = segStart;
            segStart = indexPoint - 1;
            
            do {
                Coordinate coord = primitive.getPoint(indexPoint);
                setVector(v1, coord);
                grad.sub(v1, v0);
            } while (++indexPoint < primitive.numPoints() 
                    && grad.norm() < minLineLenght);
            
            setSegment(seg, v0, v1);
        } else { // закрываем сегмент и переносим движок на следующую итерацию
            temp = v0;
            v0 = v1;
            v1 = temp;
            temp = v00;
            v00 = v1;
            v1 = temp;
            prevSegStart = segStart;
            segStart = primitive.numPoints() - 1;
            
            setSegment(seg, v0, v1);
            ++indexPoint;
        }
        
        return seg;
    }
    
    /**
     * Edge before the one just returned. For the first segment that is the closing edge into the
     * first point; otherwise it runs from the previous segment's first point to v0, e.g. p0-p1
     * before p1-p2, also where points were skipped by minLineLenght.
     */
    public Segment getAdjoiningSegment() {
        if (segStart != 0) {
            Coordinate coord = primitive.getPoint(prevSegStart);
            setVector(v11, coord);
            setSegment(seg1, v11, v0);
        } else {
            Coordinate coord = primitive.getPoint(primitive.numPoints() - 1);
            setVector(v11, coord);
            setSegment(seg1, v11, v00);
        }
        
        return seg1;
    }
    
    public boolean isHole() {
        return primitive.isHole();
    }
    
    public Vector getInteriorPoint() {
        // Returns the vertex mean of the current polygon, or null before iteration has loaded one.
        if (indexPrimitive <= primitives.size()) {
            return getInteriorPoint(primitive);
        }
        return null;
    }
    
    /**
     * Plain average of the vertices, not an area centroid: the square (0,0),(2,0),(2,2),(0,2)
     * gives (1,1). For a concave shape it can fall outside.
     */
    public Vector getInteriorPoint(GPPolygon polygon) {
        Vector tmp = CoordinateFactory.newVector(2);
        Vector point = CoordinateFactory.newVector(2);

        if (polygon == null) {
            return null;
        }
        setVector(tmp, polygon.getPoint(0));

        for (int i = 1; i < polygon.numPoints(); i++) {
            setVector(point, polygon.getPoint(i));
            tmp.sum(tmp, point);
        }
        tmp.div(tmp, polygon.numPoints());

        return tmp;
    }

    /**
     * One segment per polygon, from its first vertex to its vertex mean.
     */
    public List<Segment> getInteriorSegments() {
        List<Segment> result = new ArrayList<Segment>(primitives.size());

        for (GPPolygon polygon : primitives) {
            Vector segFirPoint = getInteriorPoint(polygon);
            Vector segSecPoint = CoordinateFactory.newVector(2);
            setVector(segSecPoint, polygon.getPoint(0));
            Segment segment = Line.newInstanceSegment(segSecPoint, segFirPoint);
            result.add(segment);
        }

        return result;
    }

}
