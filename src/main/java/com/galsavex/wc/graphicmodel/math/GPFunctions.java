/*
 * Stateless-looking geometry helpers that share two reusable objects: an adapter that presents a
 * polygon as Points, and a regression used to thin polylines. Point-in-polygon uses even-odd ray
 * crossing, and multi-polygons combine those answers by the same parity. lineApproximation copies
 * the input and recursively splits it at the regression's deflection point, removing inner points
 * from any run the regression judges to be a line. getCentroid weights each outline edge's
 * midpoint by the edge's length. getCommonFunc shares one instance, and only the GPPolygon
 * overloads lock it around the shared adapter.
 */
package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;
import com.galsavex.wc.graphicmodel.math.caption.GraphicPrimitiveAdapter;
import com.galsavex.wc.graphicmodel.math.caption.Points;
import com.galsavex.wc.graphicmodel.math.caption.RegressionSimple;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GPFunctions {
    /**
     * Created on the first getCommonFunc call and then shared; newCommonFunc builds an independent
     * instance with its own adapter and regression.
     */
    @Nullable private static GPFunctions gpFunctions = null;
    
    @Nullable private RegressionSimple regression = new RegressionSimple();
    @Nullable private GraphicPrimitiveAdapter gpa;
    
    @NotNull
    public static GPFunctions getCommonFunc() {
        GPFunctions f = gpFunctions;
        if (f == null) {
            f = new GPFunctions();
            gpFunctions = f;
        }
        return f;
    }
    
    @NotNull
    public static GPFunctions newCommonFunc() {
        return new GPFunctions();
    }
    
    /**
     * Rebinds the one shared adapter to the given polygon, so its callers are the synchronized
     * methods.
     */
    private GraphicPrimitiveAdapter getGpa(GraphicPrimitive polygon) {
        GraphicPrimitiveAdapter gpaLocal = gpa;
        if (gpaLocal == null) {
            gpaLocal = new GraphicPrimitiveAdapter();
            gpa = gpaLocal;
        }
        gpaLocal.setPrimitive(polygon);
        return gpaLocal;
    }
    
    @NotNull
    private RegressionSimple getRegression() {
        RegressionSimple regressionLocal = regression;
        if (regressionLocal == null) {
            regressionLocal = new RegressionSimple();
            regression = regressionLocal;
        }
        return regressionLocal;
    }

    /** 
     * Check if point v is inside polygon 
     */
    public boolean isPolygonContainPoint(Points polygon, Vector v) {
        // Casts a ray toward +x and flips isIn for each edge it crosses. Starting j at n-1
        // includes the closing edge. For the square (0,0),(2,0),(2,2),(0,2) and point (1,1), only
        // the edge at x=2 is crossed, so the point is inside. An empty polygon gives false.
        boolean isIn = false;
        int n = polygon.size();
        double x = v.getX(), y = v.getY();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double   px_i = polygon.getX(i),   py_i = polygon.getY(i);
            double   px_j = polygon.getX(j),   py_j = polygon.getY(j);
            // The half-open y tests skip horizontal edges, so the divisor py_j - py_i is never zero
            // when reached.
            if ( ((py_i <= y && y < py_j)
                    || (py_j <= y && y < py_i))
                    && (x < (px_j - px_i) * (y - py_i) / (py_j - py_i) + px_i)) {
                isIn = !isIn;
            }
        }
        return isIn;
    }
    
    public synchronized boolean isPolygonContainPoint(GPPolygon polygon, Vector v) {
        GraphicPrimitiveAdapter gpa = getGpa(polygon);
        return isPolygonContainPoint(gpa, v);
    }
    
    public synchronized boolean isPolygonContainPointHole(GPPolygon polygon, Vector v) {
        GraphicPrimitiveAdapter gpa = getGpa(polygon);
        boolean isIn = isPolygonContainPoint(gpa, v);
        // A hole inverts the answer, so a point inside the hole's ring counts as outside.
        if (polygon.isHole()) {
            isIn = !isIn;
        }
        
        return isIn;
    }
    
    /**
     * Check if point v is inside multi-polygon (array of polygon)
     */
    public boolean isMultiPolygonContainPoint(List<Points> polygons, Vector v) {
        // Even-odd across rings: a point inside both an outer ring and a hole ring toggles twice
        // and ends up outside.
        boolean isIn = false;
        
        for (Points polygon : polygons) {
            if (isPolygonContainPoint(polygon, v)) isIn = !isIn;
        }
        
        return isIn;
    }
    
    /**
     * The bounds start at the given seeds and only grow, so the result covers both the seeds and
     * the points.
     */
    private BoundRect getPolygonBound(Points polygon, 
            double minX, double minY, double maxX, double maxY) {
        for (int i = 0; i < polygon.size(); ++i) {
            final double x = polygon.getX(i);
            final double y = polygon.getY(i);
            
            if (x < minX) minX = x;
            if (x > maxX) maxX = x;
            if (y < minY) minY = y;
            if (y > maxY) maxY = y;
            
        }
        
        return new BoundRect(minX, minY, maxX, maxY);
    }
    
    /**
     * Get polygon bound
     */
    public BoundRect getPolygonBound(Points polygon) {
        // Seeds from the int extremes let the first point replace them. An empty polygon returns a
        // rectangle with min above max.
        return getPolygonBound(polygon, Integer.MAX_VALUE, Integer.MAX_VALUE, 
                Integer.MIN_VALUE, Integer.MIN_VALUE);
    }
    
    /**
     * Get polygon bound into given bound
     */
    public BoundRect getPolygonBound(Points polygon, BoundRect rect) {
        // Result is the union of rect and the polygon's extent.
        return  getPolygonBound(polygon, rect.getMinX(), rect.getMinY(), 
                rect.getMaxX(), rect.getMaxY());
    }
    
    /**
     * Approximation of line with confidence relative to the line length
     * @param polyline input points
     * @param percent fraction of the line length used as confidence
     * @return new polyline
     */
    public List<Coordinate> lineApproximationPercent(List<Coordinate> polyline, 
                                                     double percent) {
        if (polyline.isEmpty()) return Collections.unmodifiableList(polyline);
        
        Coordinate coord = polyline.get(0);
        
        //Считаем длину линии
        double length = 0;
        // Sums the distances between neighbouring points: (0,0),(3,4),(3,10) gives 5+6=11, so a
        // percent of 0.1 gives a confidence of 1.1.
        for (int i = 1; i < polyline.size(); i++) {
            Coordinate cur = coord;
            coord = polyline.get(i);
            length += cur.len(coord);
        }
        
        return lineApproximation(polyline, length * percent);
    }
    
    /**
     * Approximation of line
     * @param polyline input points
     * @param confidence regression confidence
     * @return new polyline
     */
    public List<Coordinate> lineApproximation(List<Coordinate> polyline, double confidence) {
        if (polyline.isEmpty()) return Collections.unmodifiableList(polyline);
        
        // Works on a LinkedList copy so the caller's list is untouched and the repeated removals
        // at index 1 stay cheap.
        List<Coordinate> working = new LinkedList<Coordinate>(polyline);
        
        getRegression().setConfidence(confidence);
        cutLine(working);
        
        return Collections.unmodifiableList(working);
    }
    
    /**
     * Возвращает кол-во удаленных точек
     * @param working points, thinned in place
     * @return number of removed points
     */
    private int cutLine(List<Coordinate> working) {
        if (working.size() < 3) return 0;
        
        RegressionSimple regression = getRegression();
        regression.setCoords(working);
        
        // When the whole run fits a line, only the endpoints are kept: 5 points lose 3 and the
        // method returns 3.
        if (regression.isLine()) {
            int size = working.size() - 2;
            
            while (working.size() > 2) {
                working.remove(1);
            }
            return size;
        }
        
        // делить нечего
        if (working.size() < 4) return 0;
        
        // The split is read before recursing, because the recursive calls reset the regression's
        // coordinates. Sublists are views, so removals shrink working itself.
        int split = regression.getDeflectionPoint();
        
        // Сначала режем левую часть до точки излома включительно
        int leftCut = cutLine(working.subList(0, split + 1));
        
        // Точка излома сместилась влево на кол-во удаленных слева точек
        return leftCut + cutLine(working.subList(split - leftCut, working.size()));
    }
    
    /**
     * Centroid Find Algorithm
     */
    public Coordinate getCentroid(@NotNull List<Points> polygons) {
        // Perimeter centroid: the first pass pairs the last point with the first one, so the
        // closing edge is included. For a 2x2 square at the origin, the midpoints
        // (1,0),(2,1),(1,2),(0,1) each have weight 2, which gives (1,1). With no length at all,
        // the result is NaN from 0/0.
        double averX = 0;
        double averY = 0;
        double summLen = 0;
        
        for (int i = 0; i < polygons.size(); ++i) {
            Points polygon = polygons.get(i);
            
            if (polygon.size() > 0) {
                double prevX = polygon.getX(polygon.size() - 1);
                double prevY = polygon.getY(polygon.size() - 1);
                double x = prevX;
                double y = prevY;

                for (int j = 0; j < polygon.size(); ++j) {
                    prevX = x;
                    prevY = y;
                    x = polygon.getX(j);
                    y = polygon.getY(j);
                    
                    double len = Math.hypot(x - prevX, y - prevY);
                    averX += len * ((prevX + x) / 2.0d);
                    averY += len * ((prevY + y) / 2.0d);
                    summLen += len;
                }
            }
        }
        
        averX /= summLen;
        averY /= summLen;
        
        return CoordinateFactory.newSimpleCoordinate(averX, averY);
    }

}
