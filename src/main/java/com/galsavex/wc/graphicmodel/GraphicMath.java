/*
 * Geometry routines for GraphicObject contours. They turn java.awt shapes and Areas into
 * GraphicObjects and back, offset contours into buffer polygons, cut, join and split objects, and
 * approximate ellipses, circles and rounded rectangles with point lists. They also smooth and
 * simplify point lists and paint an image white outside given polygons. Polygon Boolean work goes
 * through java.awt.geom.Area, while line strings are split against polygons by operation, which
 * tags each piece as inside or outside. The polygons of an object form a containment tree whose
 * levels alternate between filled areas and holes; setHolesImpl stores that flag and a preorder
 * draw index on each polygon, and getAreaFromGo and rasterTrim index arrays by that draw index.
 * Apart from the shared instance, each call keeps its working state in locals.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.CubicCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.Vector;
import com.galsavex.wc.graphicmodel.math.GPFunctions;
import com.galsavex.wc.graphicmodel.math.Line;
import com.galsavex.wc.graphicmodel.math.MathOperations;
import com.galsavex.wc.graphicmodel.math.Segment;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;
import com.galsavex.wc.util.AddElementIterator;
import com.galsavex.wc.util.collections.Tree;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.acos;

/**
 * Здесь основные математические процедуры, работающие с графическим объектом.
 * Класс поддерживает паттерн singleton
 */
public class GraphicMath {
    /**
     * Статический экземпляр
     */
    private static GraphicMath instance = null;

    /**
     * True for instances from newInstance and false for the shared instance built by
     * getStaticInstance.
     */
    private final boolean catching;

    private GraphicMath(boolean catching) {
        this.catching = catching;
    }

    /**
     * Создает новый экземпляр класса
     */
    public static GraphicMath newInstance() {
        final boolean catching = true;
        return new GraphicMath(catching);
    }

    /**
     * Возвращает синглтон
     */
    @Deprecated
    public static GraphicMath getStaticInstance() {
        // Creates the shared instance on first use and returns that same object on every later
        // call; the local copy lets the static field be read once per call.
        GraphicMath instance = GraphicMath.instance;
        if (instance == null)
            GraphicMath.instance = instance = new GraphicMath(false);
        return instance;
    }

    /**
     * Delegates to getStaticInstance, so it returns the same shared instance, the one built with
     * catching set to false.
     */
    public static GraphicMath getInstance() {
        return getStaticInstance();
    }

    /**
     * Вычисляет площадь фигуры итератора.
     * <br>Если fi - точки, заданные итератором, то площадь фигуры S
     * вычисляется по формуле: 2S=sum(x(fi)*y(fi+1) - x(fi+1)*y(fi))
     *
     * @param pathIterator итератор
     * @return площадь фигуры пути
     */
    public double signedAreaOfPathIterator(PathIterator pathIterator) {
        // Curves are flattened with flatness 0.01, so the result is the area of that polyline
        // approximation rather than of the exact curves.
        PathIterator f = new FlatteningPathIterator(pathIterator, 0.01);
        // maxArea collects the shoelace sums of all closed subpaths and areaCrold the sum of the
        // subpath in progress; a MOVETO resets areaCrold, so a subpath not ended by SEG_CLOSE
        // contributes nothing.
        double maxArea = 0;
        double areaCrold;
        double[] xy00 = new double[2];
        double[] xy0 = new double[2];
        double[] xy = new double[2];
        areaCrold = 0;
        while (!f.isDone()) {
            int outCode = f.currentSegment(xy);
            // The subpath start is kept in xy00 so the closing edge back to it can be added when
            // SEG_CLOSE arrives.
            if (outCode == PathIterator.SEG_MOVETO) {
                xy00[0] = xy0[0] = xy[0];
                xy00[1] = xy0[1] = xy[1];
                areaCrold = 0;
            } else if (outCode == PathIterator.SEG_CLOSE) {
                // SEG_CLOSE returns no coordinates, so xy is set to the subpath start; this adds
                // the closing edge term and also leaves xy0 at the start point afterwards.
                xy[0] = xy00[0];
                xy[1] = xy00[1];
                areaCrold += xy0[0] * xy[1] - xy[0] * xy0[1];
                maxArea += areaCrold;
                areaCrold = 0;
            } else {
                areaCrold += xy0[0] * xy[1] - xy[0] * xy0[1];
            }
            f.next();
            xy0[0] = xy[0];
            xy0[1] = xy[1];
        }
        // Example: the square (0,0),(1,0),(1,1),(0,1) then close gives edge terms 0, 1, 1 and a
        // closing term 0, a sum of 2 and a result of 1; the same square traced the other way gives
        // -1.
        return maxArea / 2;
    }

    /**
     * Вычисляет площадь фигуры итератора.
     * <br>Если fi - точки, заданные итератором, то площадь фигуры S
     * вычисляется по формуле: 2S=|sum(x(fi)*y(fi+1) - x(fi+1)*y(fi))|
     *
     * @param pathIterator итератор
     * @return площадь фигуры пути
     */
    public double areaOfPathIterator(PathIterator pathIterator) {
        // Taking the absolute value makes the result independent of the direction in which the
        // contours are traced.
        return abs(signedAreaOfPathIterator(pathIterator));
    }

    /**
     * Each subpath of the shape becomes one contour: one ended by SEG_CLOSE becomes a GPPolygon
     * and any other a GPLineString; the object is then normalized by correctGraphicObject, so a
     * null shape or a shape without subpaths yields null.
     */
    public @Nullable GraphicObject getGraphicObjectFromShape(@Nullable Shape shape) {
        if (shape == null) return null;
        double[] coords;
        double[] coords0 = null;
        PathIterator path = shape.getPathIterator(null);
        List<double[]> crds = new ArrayList<>();
        List<Integer> typs = new ArrayList<>();
        GraphicObject graphicObject = new GraphicObject();
        while (!path.isDone()) {
            // A fresh six-slot array per segment is needed because crds keeps a reference to it;
            // slots that a segment type does not fill stay zero.
            coords = new double[6];
            int outCode = path.currentSegment(coords);
            switch (outCode) {
                case PathIterator.SEG_MOVETO: {// coords={x, y} - 1 point
                    if (crds.isEmpty()) {
                        crds.add(coords);
                        typs.add(outCode);
                    } else {
                        // A MOVETO while points are pending means the previous subpath was never
                        // closed, so those points are flushed as an open line string before the
                        // new subpath starts.
                        GraphicPrimitive gp = makeUnclosedGP(crds, typs);
                        graphicObject.addContour(gp);
                        crds.clear();
                        typs.clear();
                        crds.add(coords);
                        typs.add(outCode);
                    }
                    break;
                }
                case PathIterator.SEG_LINETO: // coords={x, y} - 1 point
                case PathIterator.SEG_QUADTO: // coords={Cx, Cy, x, y} - 2 points
                case PathIterator.SEG_CUBICTO: { // coords={Cx1, Cy1, Cx2, Cy2, x, y} - 3 points
                    // A drawing segment whose six numbers all lie within 1e-4 of the segment
                    // directly before it is taken as a repeat and dropped; for example LINETO
                    // (5,5) right after LINETO (5.00005,5) is skipped.
                    double delta = 1e-4;
                    if(coords0 == null ||
                       Math.abs(coords[0] - coords0[0])>delta ||
                       Math.abs(coords[1] - coords0[1])>delta ||
                       Math.abs(coords[2] - coords0[2])>delta ||
                       Math.abs(coords[3] - coords0[3])>delta ||
                       Math.abs(coords[4] - coords0[4])>delta ||
                       Math.abs(coords[5] - coords0[5])>delta
                    ) {
                        crds.add(coords);
                        typs.add(outCode);
                    }
                    break;
                }
                case PathIterator.SEG_CLOSE: {
                    // SEG_CLOSE with no pending points adds nothing; otherwise the pending points
                    // become a closed polygon.
                    if (!crds.isEmpty()) {
                        GraphicPrimitive gp = makeClosedGP(crds, typs);
                        graphicObject.addContour(gp);
                        crds.clear();
                        typs.clear();
                    }
                    break;
                }
                default: {
                    crds.clear();
                    typs.clear();
                    break;
                }
            }
            // coords0 is updated after every segment, MOVETO and SEG_CLOSE included, so the repeat
            // test always compares with the segment immediately before, whatever its type.
            coords0 = coords;
            path.next();
        }
        // A last subpath that was never closed still becomes an open line string.
        if (!crds.isEmpty()) {
            GraphicPrimitive gp = makeUnclosedGP(crds, typs);
            graphicObject.addContour(gp);
            crds.clear();
            typs.clear();
        }
        return correctGraphicObject(graphicObject);
    }

    /**
     * MOVETO and LINETO give plain points, a quad segment gives a coordinate built from its end
     * point then its control point, and a cubic one from its end point then its two control
     * points; an unexpected type stops the conversion with the points gathered so far.
     */
    private GraphicPrimitive makeClosedGP(List<double[]> crds, List<Integer> typs) {
        GPPolygon gp = new GPPolygon();
        Coordinate coordinate;
        for (int i=0; i < crds.size(); i++) {
            double[] nextCrd = crds.get(i);
            int type = typs.get(i);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                case PathIterator.SEG_LINETO:
                    coordinate = CoordinateFactory.newAdvancedCoordinate(nextCrd[0], nextCrd[1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    coordinate = CoordinateFactory.newQuadCoordinate(nextCrd[2], nextCrd[3], nextCrd[0],nextCrd[1]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    coordinate = new CubicCoordinate(nextCrd[4], nextCrd[5], nextCrd[0], nextCrd[1], nextCrd[2], nextCrd[3]);
                    break;
                default:
                    return gp;
            }
            gp.addPoint(coordinate);
        }
        // A polygon whose last point repeats its first (by Coordinate.equals) loses that repeat,
        // since the polygon closes itself; e.g. (0,0),(1,0),(1,1),(0,0) keeps three points.
        Coordinate p1 = gp.getPoint(gp.numPoints()-1);
        Coordinate p2 = gp.getPoint(0);
        if (p1.equals(p2)) {
            gp.delPoint(gp.numPoints()-1);
        }
        return gp;
    }

    /**
     * Same segment mapping as makeClosedGP, but it builds a GPLineString and keeps every point,
     * including a last point equal to the first.
     */
    private GraphicPrimitive makeUnclosedGP(List<double[]> crds, List<Integer> typs) {
        GPLineString gp = new GPLineString();
        Coordinate coordinate;
        for (int i=0; i < crds.size(); i++) {
            double[] nextCrd = crds.get(i);
            int type = typs.get(i);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                case PathIterator.SEG_LINETO:
                    coordinate = CoordinateFactory.newAdvancedCoordinate(nextCrd[0], nextCrd[1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    coordinate = CoordinateFactory.newQuadCoordinate(nextCrd[2], nextCrd[3], nextCrd[0], nextCrd[1]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    coordinate = new CubicCoordinate(nextCrd[4], nextCrd[5], nextCrd[0], nextCrd[1], nextCrd[2], nextCrd[3]);
                    break;
                default:
                    return gp;
            }
            gp.addPoint(coordinate);
        }
        return gp;
    }

    /**
     * side:
     * 0 - полный,
     * 1 - смещение вправо,
     * 2 - смещение влево,
     * 3 - обратный,
     * 4 - окружение
     */
    public List<GraphicObject> createBufferObject(List<GraphicObject> goList,
                                                  boolean isMerger, int side, double distance) {
        // A tolerance of 0 means the buffers are not smoothed by averaging.
        return createBufferObject(goList, isMerger, side, distance, 0d);
    }

    /**
     * Each input is normalized, which can alter it in place, and buffered on its own. Without
     * merging, the buffers are returned one per input. With merging, only their polygon contours
     * are combined into one Area, and every other contour kind is left out of the result.
     */
    public List<GraphicObject> createBufferObject(List<GraphicObject> goList,
                                                  boolean isMerger, int side, double distance, double tolerance) {
        List<GraphicObject> goBufferArray = new ArrayList<>(goList.size());
        Area areaSumOfBufferObjects = null;
        for (GraphicObject go : goList) {
            go = correctGraphicObject(go);
            if (go == null) continue;
            GraphicObject goBuffer = createBufferObject(go, side, distance, tolerance);
            if (goBuffer == null) continue;
            if (isMerger) {
                if (areaSumOfBufferObjects == null) {
                    areaSumOfBufferObjects = new Area();
                }
                for (int i1 = 0; i1 < goBuffer.numContours(); i1++) {
                    GraphicPrimitive gp = goBuffer.getContour(i1);
                    if (gp instanceof GPPolygon) {
                        Shape shape = gp.getJavaPrimitive(-1d);
                        // Holes are subtracted from whatever has been added so far, so the merged
                        // result depends on the order of the buffers and of their contours.
                        if (((AreaPrimitive) gp).isHole()) {
                            areaSumOfBufferObjects.subtract(new Area(shape));
                        }
                        else {
                            areaSumOfBufferObjects.add(new Area(shape));
                        }
                    }
                }
            } else {
                goBufferArray.add(goBuffer);
            }
        }
        // The merged Area stays null when no input produced a buffer, and the result list is then
        // empty.
        if (isMerger && areaSumOfBufferObjects != null) {
            GraphicObject goBuffer = getGraphicObjectFromShape(areaSumOfBufferObjects);
            if (goBuffer != null) {
                // goList has at least one element here because a buffer was produced, so the
                // merged object takes the coordinate system id of the first input.
                goBuffer.setCrsId(goList.get(0).getCrsId());
                goBuffer.setEditableWithChilds(true);
                goBufferArray.add(goBuffer);
            }
        }
        return goBufferArray;
    }

    /**
     * Builds buffer contours from every input contour according to side and then normalizes them.
     * For each handled side, a line string becomes a polygon made of an offset line and a second
     * line walked backwards, and point contours are buffered by +distance.
     */
    public @Nullable GraphicObject createBufferObject(GraphicObject go, int side, double distance, double tolerance) {
        GraphicObject goBuffer = new GraphicObject();
        goBuffer.setCrsId(go.getCrsId());

        // Full buffer: a polygon yields its +distance and -distance offsets; when one lies inside
        // the other, correctGraphicObject marks the inner one as a hole, giving a band around the
        // outline.
        if (side == 0) { // полный
            for (int i = 0; i < go.numContours(); i++) {
                GraphicPrimitive gp = go.getContour(i);
                if (gp instanceof GPPolygon) {
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(distance);
                    GraphicPrimitive gpPolygon1 = gps[0];
                    goBuffer.addContour(gpPolygon1);
                    gps = gp.getBufferPrimitive(-distance);
                    GraphicPrimitive gpPolygon2 = gps[0];
                    goBuffer.addContour(gpPolygon2);
                } else if (gp instanceof GPLineString) {
                    // Offset lines on both sides are stitched into one polygon, the first forward
                    // and the second in reverse; e.g. offsets A1,A2,A3 and B1,B2,B3 give the ring
                    // A1,A2,A3,B3,B2,B1.
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(distance);
                    GPLineString gpLineString1 = (GPLineString) gps[0];
                    gps = gp.getBufferPrimitive(-distance);
                    GPLineString gpLineString2 = (GPLineString) gps[0];
                    GPPolygon gpPolygon = new GPPolygon();
                    for (int j = 0; j < gpLineString1.numPoints(); j++) {
                        Coordinate coordinate = gpLineString1.getPoint(j);
                        gpPolygon.addPoint(coordinate);
                    }
                    for (int j = gpLineString2.numPoints() - 1; j > -1; j--) {
                        Coordinate coordinate = gpLineString2.getPoint(j);
                        gpPolygon.addPoint(coordinate);
                    }
                    goBuffer.addContour(gpPolygon);
                } else if (gp instanceof GPPoints) {
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(distance);
                    for (int j = 0; j < gps.length; j++) {
                        goBuffer.addContour(gps[j]);
                    }
                }
            }
        } else if (side == 1) { // смещение вправо
            for (int i = 0; i < go.numContours(); i++) {
                GraphicPrimitive gp = go.getContour(i);
                // Right offset: the polygon's -distance offset plus a copy of the original
                // outline; the clone keeps the result from sharing the input's contour object.
                if (gp instanceof GPPolygon) {
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(-distance);
                    GraphicPrimitive gpPolygon1 = gps[0];
                    goBuffer.addContour(gpPolygon1);
                    gp = (GraphicPrimitive) gp.clone();
                    goBuffer.addContour(gp);
                } else if (gp instanceof GPLineString) {
                    // The band runs along the -distance offset and back along a copy of the
                    // original line.
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(-distance);
                    GPLineString gpLineString1 = (GPLineString) gps[0];
                    gp = (GraphicPrimitive) gp.clone();
                    GPLineString gpLineString2 = (GPLineString) gp;
                    GPPolygon gpPolygon = new GPPolygon();
                    for (int j = 0; j < gpLineString1.numPoints(); j++) {
                        Coordinate coordinate = gpLineString1.getPoint(j);
                        gpPolygon.addPoint(coordinate);
                    }
                    for (int j = gpLineString2.numPoints() - 1; j > -1; j--) {
                        Coordinate coordinate = gpLineString2.getPoint(j);
                        gpPolygon.addPoint(coordinate);
                    }
                    goBuffer.addContour(gpPolygon);
                } else if (gp instanceof GPPoints) {
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(distance);
                    for (int j = 0; j < gps.length; j++) {
                        goBuffer.addContour(gps[j]);
                    }
                }
            }
        } else if (side == 2) { // смещение влево
            for (int i = 0; i < go.numContours(); i++) {
                GraphicPrimitive gp = go.getContour(i);
                // Left offset mirrors side 1 with +distance: the original outline first, then the
                // offset.
                if (gp instanceof GPPolygon) {
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(distance);
                    GraphicPrimitive gpPolygon1 = gps[0];
                    gp = (GraphicPrimitive) gp.clone();
                    goBuffer.addContour(gp);
                    goBuffer.addContour(gpPolygon1);
                } else if (gp instanceof GPLineString) {
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(distance);
                    GPLineString gpLineString1 = (GPLineString) gps[0];
                    gp = (GraphicPrimitive) gp.clone();
                    GPLineString gpLineString2 = (GPLineString) gp;
                    GPPolygon gpPolygon = new GPPolygon();
                    // Here the original line is walked forward and the +distance offset backwards.
                    for (int j = 0; j < gpLineString2.numPoints(); j++) {
                        Coordinate coordinate = gpLineString2.getPoint(j);
                        gpPolygon.addPoint(coordinate);
                    }
                    for (int j = gpLineString1.numPoints() - 1; j > -1; j--) {
                        Coordinate coordinate = gpLineString1.getPoint(j);
                        gpPolygon.addPoint(coordinate);
                    }
                    goBuffer.addContour(gpPolygon);
                } else if (gp instanceof GPPoints) {
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(distance);
                    for (int j = 0; j < gps.length; j++) {
                        goBuffer.addContour(gps[j]);
                    }
                }
            }
        } else if (side == 4) { // окружение
            // Surround: a polygon gives only its +distance offset, with no inner contour, while
            // lines are banded on both sides as in side 0.
            for (int i = 0; i < go.numContours(); i++) {
                GraphicPrimitive gp = go.getContour(i);
                if (gp instanceof GPPolygon) {
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(distance);
                    GraphicPrimitive gpPolygon1 = gps[0];
                    goBuffer.addContour(gpPolygon1);
                } else if (gp instanceof GPLineString) {
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(distance);
                    GPLineString gpLineString1 = (GPLineString) gps[0];
                    gps = gp.getBufferPrimitive(-distance);
                    GPLineString gpLineString2 = (GPLineString) gps[0];
                    GPPolygon gpPolygon = new GPPolygon();
                    for (int j = 0; j < gpLineString1.numPoints(); j++) {
                        Coordinate coordinate = gpLineString1.getPoint(j);
                        gpPolygon.addPoint(coordinate);
                    }
                    for (int j = gpLineString2.numPoints() - 1; j > -1; j--) {
                        Coordinate coordinate = gpLineString2.getPoint(j);
                        gpPolygon.addPoint(coordinate);
                    }
                    goBuffer.addContour(gpPolygon);
                } else if (gp instanceof GPPoints) {
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(distance);
                    for (int j = 0; j < gps.length; j++) {
                        goBuffer.addContour(gps[j]);
                    }
                }
            }
        } else if (side == 3) { // обратный
            for (int i = 0; i < go.numContours(); i++) {
                GraphicPrimitive gp = go.getContour(i);
                // Reverse: a polygon gives only its -distance offset; lines and points are handled
                // as in side 0.
                if (gp instanceof GPPolygon) {
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(-distance);
                    GraphicPrimitive gpPolygon1 = gps[0];
                    goBuffer.addContour(gpPolygon1);
                } else if (gp instanceof GPLineString) {
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(distance);
                    GPLineString gpLineString1 = (GPLineString) gps[0];
                    gps = gp.getBufferPrimitive(-distance);
                    GPLineString gpLineString2 = (GPLineString) gps[0];
                    GPPolygon gpPolygon = new GPPolygon();
                    for (int j = 0; j < gpLineString1.numPoints(); j++) {
                        Coordinate coordinate = gpLineString1.getPoint(j);
                        gpPolygon.addPoint(coordinate);
                    }
                    for (int j = gpLineString2.numPoints() - 1; j > -1; j--) {
                        Coordinate coordinate = gpLineString2.getPoint(j);
                        gpPolygon.addPoint(coordinate);
                    }
                    goBuffer.addContour(gpPolygon);
                } else if (gp instanceof GPPoints) {
                    GraphicPrimitive[] gps = gp.getBufferPrimitive(distance);
                    for (int j = 0; j < gps.length; j++) {
                        goBuffer.addContour(gps[j]);
                    }
                }
            }
        }

        // Any side value other than 0 to 4 leaves goBuffer without contours, and the
        // correctGraphicObject call below then returns null.
        if (tolerance > 0d) {
            // сглаживание
            averaging(goBuffer, tolerance);
        }
        // Normalization marks holes by nesting and orients the contours before the object is made
        // editable with its children.
        goBuffer = correctGraphicObject(goBuffer);
        if (goBuffer == null) return null;
        goBuffer.setEditableWithChilds(true);
        return goBuffer;
    }

    /**
     * Combines the object's polygons into one Area, adding filled ones and subtracting holes. The
     * polygons' draw indices must be exactly 0 to n-1 for n polygons, as setHolesImpl assigns
     * them, because they index the array below.
     */
    public Area getAreaFromGo(GraphicObject go) {
        List<GPPolygon> polygonList = new ArrayList<>(go.numContours());
        for (int i = 0; i < go.numContours(); i++) {
            GraphicPrimitive gp = go.getContour(i);
            if (gp instanceof GPPolygon) {
                polygonList.add((GPPolygon) gp);
            }
        }
        GPPolygon[] sorted = new GPPolygon[polygonList.size()];
        for (GPPolygon polygon : polygonList) {
            sorted[polygon.getDrawIndex()] = polygon;
        }

        Area result = new Area();
        // Draw order is preorder, so each hole is subtracted after the polygon containing it was
        // added; e.g. outline A (0), hole B (1) and island C inside B (2) give A minus B plus C.
        for (GPPolygon gpPolygon : sorted) {
            if (gpPolygon.isHole()) {
                result.subtract(new Area(gpPolygon.getJavaPrimitive(-1d)));
            } else {
                result.add(new Area(gpPolygon.getJavaPrimitive(-1d)));
            }
        }
        return result;
    }

    /**
     * Keeps contours whose runtime class is aClass or a subclass of it; the cast to T is
     * unchecked, so the caller must pick a T compatible with aClass.
     */
    public static <T> List<T> getPrimitivesByType(@NotNull GraphicObject go, Class<? extends T> aClass) {
        List<T> list = new ArrayList<>();
        for (GraphicPrimitive gp : go) {
            if (aClass.isAssignableFrom(gp.getClass())) {
                list.add((T) gp);
            }
        }
        return list;
    }

    /**
     * вырезает из целого сложного контура все области других сложных контуров
     */
    public @Nullable GraphicObject cutHole(@NotNull GraphicObject gObject0, @NotNull Iterator<GraphicObject> gObjects) throws GraphicException {
        // Subtracts every other object's area from gObject0's area and rebuilds polygons from the
        // remainder. gObject0's line strings are cut down to the pieces outside the filled areas
        // of the other objects, and its remaining contour kinds are copied unchanged. Returns null
        // when nothing is left.
        List<GraphicPrimitive> otherGPs;
        GraphicObject graphicObject;
        Area areaOfObject0 = getAreaFromGo(gObject0);
        otherGPs = new ArrayList<GraphicPrimitive>();

        // A new hole polygon is the root of the shared containment tree, so line pieces outside
        // every polygon of the other objects come out flagged false, which is what exclude keeps.
        GPPolygon polygon = new GPPolygon();
        polygon.setHole(true);
        Tree<GPPolygon> parent = new Tree<GPPolygon>(polygon);
        List<GPLineString> lines = getPrimitivesByType(gObject0, GPLineString.class);

        // The polygon trees of each object are added to the same root and the lines already cut
        // are cut again, so after the loop they avoid every object seen.
        while (gObjects.hasNext()) {
            GraphicObject go = gObjects.next();
            Area areaInt = getAreaFromGo(go);
            areaOfObject0.subtract(areaInt);
            List<Tree<GPPolygon>> goTrees = getPolygonTree(go);
            parent.addAll(goTrees);
            lines = exclude(lines, parent);
        }
        graphicObject = getGraphicObjectFromShape(areaOfObject0);
        // Contours other than polygons and line strings, such as points, are carried over from
        // gObject0 unchanged.
        Iterator<GraphicPrimitive> iterator = gObject0.getContours();
        GraphicPrimitive contour;
        while (iterator.hasNext()) {
            contour = iterator.next();
            if (contour instanceof GPPolygon || contour instanceof GPLineString) {
                continue;
            }
            if (graphicObject == null)
                graphicObject = new GraphicObject();
            graphicObject.addContour(contour);
        }

        if (!lines.isEmpty()) {
            if (graphicObject == null) {
                graphicObject = new GraphicObject();
            }
            graphicObject.addContours(lines);
        }

        return graphicObject;
    }

    /**
     * Объединяет объекты
     * если tolerance - null, то только объединение полигонов
     * иначе объединает и линейные объекты
     */
    public @Nullable GraphicObject joinObjects(List<GraphicObject> gObjects, Double tolerance) {
        // Unites the polygon areas of all objects into one Area and rebuilds polygons from it.
        // Other contours are appended as they are, and when tolerance is given, line strings whose
        // end points touch within it are first chained together. The coordinate system id comes
        // from the first object.
        List<GPLineString> lines = new LinkedList<>();
        List<GraphicPrimitive> others = new ArrayList<>();
        Area areaJoinObjects = new Area();
        GraphicPrimitive contour;
        GraphicObject graphicObject;

        // With a null tolerance, line strings go to others and are copied without chaining.
        boolean isTolerance = tolerance != null;

        for (GraphicObject go : gObjects) {
            Area areaInt = getAreaFromGo(go);
            areaJoinObjects.add(areaInt);

            Iterable<GraphicPrimitive> iterable = go;
            for (GraphicPrimitive primitive : iterable) {
                contour = primitive;
                if (isTolerance) {
                    if (contour instanceof GPLineString) {
                        lines.add((GPLineString) contour);
                    } else if (!(contour instanceof GPPolygon)) {
                        others.add(contour);
                    }
                } else {
                    if (!(contour instanceof GPPolygon)) {
                        others.add(contour);
                    }
                }
            }
        }
        if (isTolerance) {
            List<GPLineString> rawLines = lines;
            lines = new ArrayList<>();
            Vector firstVector, lastVector;
            // Each pass takes the first remaining line as a seed and scans the others once; any
            // line whose start or end matches an end of the seed within tolerance is spliced on
            // and removed. firstVector and lastVector come from the seed's original ends and are
            // not moved as pieces are attached.
            while (!rawLines.isEmpty()) {
                GPLineString line = rawLines.get(0);
                List<Coordinate> mainList = new ArrayList<>(line.getPointsList());
                rawLines.remove(0);
                firstVector = CoordinateFactory.newVector(mainList.get(0));
                lastVector = CoordinateFactory.newVector(mainList.get(mainList.size() - 1));

                Iterator<GPLineString> it = rawLines.iterator();
                while (it.hasNext()) {
                    GPLineString gpLineString = it.next();
                    Vector crd1 = CoordinateFactory.newVector(gpLineString.getPoint(0));
                    Vector crd2 = CoordinateFactory.newVector(gpLineString.getPoint(gpLineString.numPoints() - 1));
                    int index = -1;
                    boolean isEquals;
                    boolean isAdd = false;

                    // With seed A,B: line B,C,D gives A,B,B,C,D; line D,C,B also gives A,B,B,C,D;
                    // line A,X,Y gives Y,X,A,A,B; and line Y,X,A gives Y,X,A,A,B. The matching
                    // point is kept from both lines.
                    if (isEquals = lastVector.equals(crd1, tolerance)) {
                        index = mainList.size();
                        isAdd = true;
                    } else if (isEquals = lastVector.equals(crd2, tolerance)) {
                        index = mainList.size();
                    } else if (isEquals = firstVector.equals(crd1, tolerance)) {
                        index = 0;
                    } else if (isEquals = firstVector.equals(crd2, tolerance)) {
                        index = 0;
                        isAdd = true;
                    }
                    if (isEquals) {
                        // точки вставляются в одну и ту же позицию index
                        int begin = 0, end = gpLineString.numPoints(), step = 1;
                        // Inserting every point at one fixed index reverses their order, so isAdd
                        // walks the line backwards whenever the line must keep its own direction
                        // in the chain.
                        if (isAdd) {
                            begin = gpLineString.numPoints() - 1;
                            end = -1;
                            step = -1;
                        }
                        for (int i1 = begin; isAdd ? i1 > end : i1 < end; i1 += step) {
                            mainList.add(index, gpLineString.getPoint(i1));
                        }
                        it.remove();
                    }
                }
                // The seed line object itself is refilled with the chain, so the caller's
                // primitive is changed.
                line.clearPoints();
                line.addPoints(mainList);
                lines.add(line);
            }
        }

        // getGraphicObjectFromShape returns null for an empty union, and an object is then created
        // only if lines or other contours still need one.
        graphicObject = getGraphicObjectFromShape(areaJoinObjects);
        if (!lines.isEmpty()) {
            if (graphicObject == null) {
                graphicObject = new GraphicObject();
            }
            for (GPLineString gpLineString : lines) {
                graphicObject.addContour(gpLineString);
            }
        }
        if (!others.isEmpty()) {
            if (graphicObject == null) {
                graphicObject = new GraphicObject();
            }
            Iterator<GraphicPrimitive> iterator = others.iterator();
            while (iterator.hasNext()) {
                contour = iterator.next();
                graphicObject.addContour(contour);
            }
        }

        // The coordinate system id is taken from the first input object.
        if (graphicObject != null)
            graphicObject.setCrsId(gObjects.get(0).getCrsId());
        return graphicObject;
    }

    /**
     * Меняет местами координаты X,Y в графическом объекте
     *
     * @param graphicObject графический объект
     */
    public void switchXY(GraphicObject graphicObject) {
        // Swaps X and Y of every coordinate in place; each coordinate must be a Vector, or the
        // cast throws ClassCastException.
        Iterable<GraphicPrimitive> primitives = graphicObject;
        for (GraphicPrimitive primitive : primitives) {
            Iterator<Coordinate> coordinates = primitive.iterator();
            while (coordinates.hasNext()) {
                Vector coordinate = (Vector) coordinates.next();
                double crd = coordinate.getX();
                coordinate.setXY(coordinate.getY(), crd);
            }
        }
    }

    /**
     * Builds the line parallel to edge c1->c2, shifted by length along the edge's unit normal
     * turned to point out of the polygon. deltaxy, v, middle and mod1 are scratch vectors owned by
     * the caller and are overwritten; l is filled and returned.
     */
    private Line shiftLine(GPPolygon gpPolygon, Coordinate c1, Coordinate c2, Line l, double length, Vector deltaxy, Vector v, Vector middle, Vector mod1, MathOperations mathOperations, GPFunctions gpFunc) throws MathException {
        deltaxy.sub(c2, c1);
        mathOperations.perpendicularVector(deltaxy, v);
        v.assignDiv(v.norm());
        middle.sum(c1, c2);
        middle.assignDiv(2);
        // A probe 3e-5 along the normal from the edge midpoint tells which side is inside, and the
        // normal is flipped if the probe lies in the polygon. For edge (0,0)->(2,0) of a square
        // lying above it, the midpoint is (1,0), and if v points up the probe lands in the square,
        // so v turns down.
        mod1.mult(v, 3.0000000000000004e-05);
        mod1.assignSum(middle);
        // нормаль направляется наружу полигона
        boolean pIn = gpFunc.isPolygonContainPoint(gpPolygon, mod1);
        if (pIn) {
            v.assignMult(-1);
        }
        // The result line passes through the shifted midpoint with the edge's direction, so a
        // positive length moves the edge outward and a negative one inward.
        mod1.mult(v, length);
        mod1.assignSum(middle);
        l.setDot(mod1);
        l.setGrad(deltaxy);
        return l;
    }

    /**
     * Увеличивает площадь полигона
     *
     * @param graphicObject графический объект
     * @param length        на сколько увеличить
     */
    public void enlargePolygons(GraphicObject graphicObject, double length) throws MathException {
        // Moves every polygon vertex to the crossing of its two neighbouring edges after each edge
        // is shifted outward by length. This grows the polygon in place, or shrinks it for a
        // negative length, and other contour kinds are skipped.
        MathOperations mathOperations = MathOperations.getInstance();
        GPFunctions gpFunc = GPFunctions.newCommonFunc();
        Segment tmpSegment = Line.newInstanceSegment();
        Line lFirst = Line.newInstanceVectorLine();
        Line lNext = Line.newInstanceVectorLine();
        Line lCur, lRes;
        Vector middle = CoordinateFactory.newVector(2);
        Vector calc1 = CoordinateFactory.newVector(2);
        Vector v = CoordinateFactory.newVector(2);
        Vector deltaxy = CoordinateFactory.newVector(2);
        Coordinate cur, prev;

        Iterable<GraphicPrimitive> iterable = graphicObject;
        for (GraphicPrimitive primitive : iterable) {
            if (!(primitive instanceof GPPolygon)) continue;
            GPPolygon gpPolygon = (GPPolygon) primitive;
            List<Coordinate> coords = primitive.getPointsList();
            Iterator<Coordinate> iterator = coords.iterator();
            // Processing starts with the closing edge from the last vertex to the first, so the
            // first vertex can be moved on the first loop step.
            prev = coords.get(coords.size() - 1);
            cur = iterator.next();
            tmpSegment.setDot(prev);
            tmpSegment.setMaxDot(cur);
            shiftLine(gpPolygon, prev, cur, lFirst, length, deltaxy, v, middle, calc1, mathOperations, gpFunc);
            // lCur is a copy, so lFirst stays intact for the final crossing that moves the last
            // vertex.
            lCur = lFirst.clone();

            while (iterator.hasNext()) {
                prev = cur;
                cur = iterator.next();
                tmpSegment.setDot(prev);
                tmpSegment.setMaxDot(cur);
                shiftLine(gpPolygon, prev, cur, lNext, length, deltaxy, v, middle, calc1, mathOperations, gpFunc);
                // d is the parameter along lCur of its crossing with the next shifted edge, and
                // calcDot writes that point into prev, moving the shared vertex. A NaN parameter
                // aborts with a RuntimeException, and vertices already moved stay where they are.
                double d = mathOperations.intersectionLines(lCur, lNext);
                if (Double.isNaN(d)) throw new RuntimeException("Double.isNaN(t)");
                lCur.calcDot(d, prev);
                lRes = lCur;
                // lCur and lNext swap objects, so the next shifted edge is written into the
                // retired line instead of a new one.
                lCur = lNext;
                lNext = lRes;
            }
            // The last edge's shifted line meets the shifted closing edge at the new position of
            // the last vertex.
            double d = mathOperations.intersectionLines(lCur, lFirst);
            if (Double.isNaN(d)) throw new RuntimeException("Double.isNaN(t)");
            lCur.calcDot(d, cur);
        }
    }

    /**
     * Обрезает изображение по графическим объектам
     *
     * @param image          изображение
     * @param goList         графические объекты
     * @return обработанное изображение
     */
    public @Nullable RenderedImage rasterTrim(GPImage image, List<GraphicObject> goList) {
        // Paints white every pixel of the image outside the union of the given polygons, drawing
        // into a BufferedImage built over the raster data. Returns null when the renderer gives no
        // image, when no non-empty polygon is given, or when the polygons miss the image bounds.
        RenderedImage image0 = image.getRenderer(0).getImage();
        if (image0 == null) return null;

        // rect is the image's world bounds; area0 will become the kept region and shape0 the whole
        // image frame, both carried through the same transforms.
        Rectangle2D rect = image.getJavaPrimitive(-1).getBounds2D();
        Area area0 = new Area(rect);
        Area shape0 = new Area(rect);
        Area areaInt, areaIntSum = null;

        for (GraphicObject go : goList) {
            Iterable<GraphicPrimitive> iterable = go;
            List<GPPolygon> polygonList = new ArrayList<>();
            for (GraphicPrimitive primitive : iterable) {
                if (primitive instanceof GPPolygon)
                    polygonList.add((GPPolygon) primitive);
            }
            GPPolygon[] sorted = new GPPolygon[polygonList.size()];
            for (GPPolygon gpPolygon : polygonList) {
                sorted[gpPolygon.getDrawIndex()] = gpPolygon;
            }

            // The first non-empty polygon starts the union even if it is flagged as a hole; later
            // ones are added or subtracted in draw-index order, which needs indices 0 to n-1
            // within each object.
            for (GPPolygon gpPolygon : sorted) {
                areaInt = new Area(gpPolygon.getJavaPrimitive(-1d));
                if (areaInt.isEmpty()) continue;
                if (areaIntSum == null) {
                    areaIntSum = areaInt;
                    continue;
                }
                if (gpPolygon.isHole()) {
                    areaIntSum.subtract(areaInt);
                } else {
                    areaIntSum.add(areaInt);
                }
            }
        }
        if (areaIntSum != null) {
            area0.intersect(areaIntSum);
            if (area0.isEmpty()) return null;

            // Rotating by 3π/2 maps (x, y) to (y, -x), so image columns follow world y and image
            // rows follow world x reversed. That is why the x scale is image width over rect
            // height and the y scale image height over rect width; e.g. a rect 100 wide and 50
            // tall on a 200×400 pixel image gives scales 4 and 4.
            shape0.transform(AffineTransform.getRotateInstance(3 * PI / 2));
            area0.transform(AffineTransform.getRotateInstance(3 * PI / 2));
            int widthImage = image0.getWidth();
            int heightImage = image0.getHeight();
            double scaleHeight = (double) heightImage / rect.getWidth();
            double scaleWidth = (double) widthImage / rect.getHeight();
            shape0.transform(AffineTransform.getScaleInstance(scaleWidth, scaleHeight));
            area0.transform(AffineTransform.getScaleInstance(scaleWidth, scaleHeight));

            // Shifting by the frame's minimum corner puts the frame at pixel origin (0,0), and the
            // kept region moves with it.
            double x = shape0.getBounds2D().getMinX();
            double y = shape0.getBounds2D().getMinY();
            shape0.transform(AffineTransform.getTranslateInstance(-x, -y));
            area0.transform(AffineTransform.getTranslateInstance(-x, -y));

            // After the subtraction, shape0 is exactly the part of the frame outside the objects,
            // which is the part filled.
            shape0.subtract(area0);
            Raster raster = image0.getData();
            DataBuffer db = raster.getDataBuffer();
            Point point = new Point(0, 0);
            // The new image wraps the DataBuffer of the raster returned by getData with the
            // source's sample and colour models, so the white fill is written into that buffer.
            WritableRaster r = Raster.createWritableRaster(raster.getSampleModel(), db, point);
            BufferedImage im = new BufferedImage(image0.getColorModel(), r, false, null);
            Graphics2D g2 = (Graphics2D) im.getGraphics();
            g2.setColor(Color.WHITE);

            g2.fill(shape0); // все, что вне объектов
            image0 = im;
        } else {
            image0 = null;
        }
        return image0;
    }

    /**
     * сглаживает графический объект,
     * усредняет точки расположанные на расстояние меньшем tol
     *
     * @param go  графический объект
     * @param tol tolerance
     */
    public void averaging(GraphicObject go, double tol) {
        // Smooths polygons and line strings by merging runs of nearby points into their mean,
        // keeping the first and last points. It edits the list returned by getPointsList in place
        // and writes nothing back. Example with tol 0.5: (0,0),(1,0),(1.2,0),(5,0),(10,0) becomes
        // (0,0),(1.1,0),(5,0),(10,0), as (1,0) and (1.2,0) merge into their mean.
        GraphicPrimitive gp;
        List<Coordinate> coordinates;
        Coordinate c_pred, c_current, c_sum;
        double m;
        Iterable<GraphicPrimitive> contours = go;
        Iterator<GraphicPrimitive> iterator = contours.iterator();
        while (iterator.hasNext()) {
            gp = iterator.next();
            if (!(gp instanceof GPPolygon || gp instanceof GPLineString)) continue;
            coordinates = gp.getPointsList();
            if (coordinates.isEmpty()) continue;
            c_sum = coordinates.get(0).clone();
            c_current = coordinates.get(0).clone();
            c_pred = coordinates.get(0);

            // First drops the points after the first one that lie within tol of it, stopping at
            // the first farther point; the last point is never removed here.
            for (int j = 1; j < coordinates.size() - 1; j++) {
                if (c_pred.len(coordinates.get(j)) > tol) {
                    break;
                }
                coordinates.remove(j--);
            }

            // With two points or fewer, nothing is left to average.
            if (coordinates.size() <= 2) continue;

            m = 1d;
            // The second point seeds the running sum c_sum with count m and is removed; group
            // means are written back into the list later.
            c_sum.assign(coordinates.get(1));
            coordinates.remove(1);
            for (int j = 1; j < coordinates.size() - 1; j++) {
                c_pred = coordinates.get(j);
                c_current.assign(c_sum);
                c_current.assignDiv(m);
                // c_current is the mean of the current group, and a point farther than tol from it
                // starts a new group. The old group's mean object replaces that point in the list,
                // the point's value seeds the new sum, and the replaced object is reused as the
                // scratch for the next mean.
                if (c_current.len(c_pred) > tol) {
                    // новая точка
                    c_sum.assign(c_pred);
                    c_pred = c_current;
                    m = 1d;
                    c_current = coordinates.set(j, c_pred);
                } else {
                    // A point within tol of the mean joins the group: it is removed, counted and
                    // added to the sum, and j steps back so the next point takes its index.
                    coordinates.remove(j);
                    j--;
                    m++;
                    c_sum.assignSum(c_pred);
                }
            } // end for (int j = 1;
            // The open group's mean is inserted before the last point, and it is dropped again
            // when it ends up closer than tol to that last point.
            c_current.assign(c_sum);
            c_current.assignDiv(m);
            coordinates.add(coordinates.size() - 1, c_current);

            if (coordinates.get(coordinates.size() - 2).len(coordinates.get(coordinates.size() - 1)) < tol) {
                coordinates.remove(coordinates.size() - 2);
            }
        }
    }

    /**
     * Аппроксимация ломаной или полигона
     *
     * @param go  графический объект
     * @param tol tolerance
     * @see GPFunctions#lineApproximation(ArrayList, double)
     */
    public void approximation(GraphicObject go, double tol) {
        // Replaces the points of each polygon and line string with GPFunctions.lineApproximation
        // of them; the point list is cast to ArrayList, so a contour returning another List type
        // throws ClassCastException.
        List<Coordinate> coordinates;
        GPFunctions func = GPFunctions.newCommonFunc();

        Iterable<GraphicPrimitive> contours = go;
        Iterator<GraphicPrimitive> iterator = contours.iterator();
        while (iterator.hasNext()) {
            GraphicPrimitive gp = iterator.next();
            if (!(gp instanceof GPPolygon || gp instanceof GPLineString)) continue;
            coordinates = gp.getPointsList();
            coordinates = func.lineApproximation((ArrayList<Coordinate>) coordinates, tol);
            gp.clearPoints();
            gp.addPoints(coordinates);
        }
    }

    /**
     * Генерирует полигон в виде многоугольника, который является тем или иным приближением эллипса,
     * описанного в обрамляющем прямоугольнике rect.
     *
     * @param rect              Описывающий прямоугольник
     * @param distanceBetvPoint Расстояние между точками
     * @param timeS             начальный угол в радианах
     * @param timeE             конечный угол в радианах
     */
    public @NotNull GraphicPrimitive approximateEllipse(BoundRect rect,
                                                          double distanceBetvPoint, @Nullable Double timeS, @Nullable Double timeE) {
        // A non-positive spacing is rejected before it reaches acos.
        if (distanceBetvPoint <= 0d)
            throw new IllegalArgumentException("Расстояние между точками должно быть больше нуля");
        GraphicPrimitive gp;
        boolean isClose = false;
        List<Coordinate> cList = new ArrayList<>();
        Coordinate c;
        // a and b are the semi-axes and (x0, y0) the centre of the ellipse inscribed in rect.
        double a = (rect.getMaxX() - rect.getMinX()) / 2d;
        double b = (rect.getMaxY() - rect.getMinY()) / 2d;
        double x0 = rect.getMinX() + a;
        double y0 = rect.getMinY() + b;
        double maxR = Math.max(a, b);

        // Spacing larger than the smaller semi-axis is cut down to it.
        if (distanceBetvPoint > Math.min(a, b)) distanceBetvPoint = Math.min(a, b);
        Double timeMin, timeMax;
        // The step is the central angle whose chord on a circle of radius maxR equals the spacing,
        // from chord² = 2R²(1 - cos θ); e.g. maxR 10 and spacing 1 give acos(0.995) ≈ 0.1 rad, so
        // a full turn has 62 steps.
        double stepTime = acos(1d - 0.5 * (distanceBetvPoint / maxR) * (distanceBetvPoint / maxR));
        // Without both angles the whole ellipse is sampled as a closed polygon; with them only the
        // arc is sampled, as a line string.
        if (timeS == null || timeE == null) {
            isClose = true;
            timeMin = 0d;
            timeMax = 2d * PI;
        } else {
            timeMin = timeS;
            timeMax = timeE;
        }
        // The angles are reduced only when timeMin is more than a full turn in size, each by its
        // own number of whole turns; e.g. 7 and 8 become about 0.717 and 1.717.
        if (abs(timeMin) > 2 * PI) {
            timeMin -= Math.floor(timeMin / (2 * PI)) * 2 * PI;
            timeMax -= Math.floor(timeMax / (2 * PI)) * 2 * PI;
        }
        // Reversed bounds are swapped, so the arc always runs with increasing angle.
        if (timeMin > timeMax) {
            double d = Math.max(timeMin, timeMax);
            timeMin = Math.min(timeMin, timeMax);
            timeMax = d;
        }

        // numInt counts the whole steps in the range; a partial step at the end is dropped.
        int numInt = (int) ((timeMax - timeMin) / stepTime);
        double timeL = timeMin;
        c = CoordinateFactory.newSimpleCoordinate(x0 + a * Math.cos(timeL), y0 + b * Math.sin(timeL));
        Coordinate cLast = c;
        cList.add(c);
        // Each pass first decides on the point computed in the previous pass and adds it only if
        // it is more than half the spacing from the last added point, then computes the next one.
        // So the point for step numInt-1 is computed but not added, and the start point is not
        // added twice.
        for (int j = 1; j < numInt; j++) {
            if (cLast.len(c) > distanceBetvPoint / 2d) {
                cList.add(c);
                cLast = c;
            }
            timeL = timeMin + j * stepTime;
            c = CoordinateFactory.newSimpleCoordinate(x0 + a * Math.cos(timeL), y0 + b * Math.sin(timeL));
        } // for (int j = 0;
        if (isClose) {
            gp = new GPPolygon();
        } else {
            gp = new GPLineString();
        }
        gp.addPoints(cList);
        return gp;
    }

    /**
     * Генерирует полигон в виде многоугольника, который является тем или иным приближением окружности,
     * заданной центром <code>p</code> и радиусом <code>r</code>.
     *
     * @param p                 центр окружности
     * @param r                 радиус окружности
     * @param distanceBetvPoint Расстояние между точками
     * @param timeS             начальный угол в радианах
     * @param timeE             конечный угол в радианах
     */
    public @NotNull GraphicPrimitive approximateCircle(@NotNull Vector p, double r,
                                                         double distanceBetvPoint, @Nullable Double timeS, @Nullable Double timeE) {
        // Same sampling as approximateEllipse with radius r and no spacing cap. When the spacing
        // exceeds 2r, the acos argument drops below -1, stepTime is NaN, numInt casts to 0 and
        // only the start point is returned.
        if (distanceBetvPoint <= 0d)
            throw new IllegalArgumentException("Расстояние между точками должно быть больше нуля");
        GraphicPrimitive gp;
        boolean isClose = false;
        List<Coordinate> cList = new ArrayList<>();
        Double timeMin, timeMax;
        Coordinate c;
        double stepTime = acos(1d - 0.5 * (distanceBetvPoint / r) * (distanceBetvPoint / r));
        if (timeS == null || timeE == null) {
            isClose = true;
            timeMin = 0d;
            timeMax = 2d * PI;
        } else {
            timeMin = timeS;
            timeMax = timeE;
        }
        if (abs(timeMin) > 2 * PI) {
            timeMin -= Math.floor(timeMin / (2 * PI)) * 2 * PI;
            timeMax -= Math.floor(timeMax / (2 * PI)) * 2 * PI;
        }
        if (timeMin > timeMax) {
            double d = Math.max(timeMin, timeMax);
            timeMin = Math.min(timeMin, timeMax);
            timeMax = d;
        }

        int numInt = (int) ((timeMax - timeMin) / stepTime);
        double timeL = timeMin;
        c = CoordinateFactory.newSimpleCoordinate(p.getX() + r * Math.cos(timeL), p.getY() + r * Math.sin(timeL));
        Coordinate cLast = c;
        cList.add(c);
        for (int j = 1; j < numInt; j++) {
            if (cLast.len(c) > distanceBetvPoint / 2d) {
                cList.add(c);
                cLast = c;
            }
            timeL = timeMin + j * stepTime;
            c = CoordinateFactory.newSimpleCoordinate(p.getX() + r * Math.cos(timeL), p.getY() + r * Math.sin(timeL));
        }
        if (isClose) {
            gp = new GPPolygon();
        } else {
            gp = new GPLineString();
        }
        gp.addPoints(cList);
        return gp;
    }

    /**
     * Генерирует полигон в виде многоугольника, который является тем или иным приближением RoundRect2D (прямоугольник с плавными углами),
     * описанного в обрамляющем прямоугольнике rect со скруглениями радиусом <code>r</code>.
     *
     * @param rect              прямоугольник
     * @param r                 радиус скругления
     * @param distanceBetvPoint расстояние между точками
     * @return полигон
     */
    public @NotNull GPPolygon approximateRoundRect(BoundRect rect, double r, double distanceBetvPoint) {
        // Builds a rounded rectangle by sampling one circle of radius r and moving each quarter of
        // it onto the matching inner corner centre of rect. Neighbouring quarters meet at shared
        // angles, so each straight side comes from the jump between two corner centres.
        if (distanceBetvPoint <= 0d)
            throw new IllegalArgumentException("Расстояние между точками должно быть больше нуля");
        List<Coordinate> coordinateList, coordinateListTmp;
        coordinateList = new ArrayList<>();
        Coordinate c;
        double a = (rect.getMaxX() - rect.getMinX()) / 2d;
        double b = (rect.getMaxY() - rect.getMinY()) / 2d;
        if (distanceBetvPoint > Math.min(a, b)) distanceBetvPoint = Math.min(a, b);
        // The step uses the corner radius r, while the spacing cap above uses the half sides.
        double stepTime = acos(1d - 0.5 * (distanceBetvPoint / r) * (distanceBetvPoint / r));
        int numInt = (int) (2 * PI / stepTime);
        // Rounding the point count up to a multiple of four and recomputing the step puts samples
        // exactly at 0, π/2, π and 3π/2; e.g. 13 steps become 16 steps of 2π/16 each.
        if (numInt % 4 != 0) {
            numInt = numInt + 4 - numInt % 4;
            stepTime = 2 * PI / numInt;
        }
        for (int j = 0; j < numInt; j++) {
            double timeL = j * stepTime;
            c = CoordinateFactory.newSimpleCoordinate(r * Math.cos(timeL), r * Math.sin(timeL));
            coordinateList.add(c);
        }
        // Corner circle centres, each inset by r from one corner of rect.
        Vector vMaxMax = CoordinateFactory.newVector(rect.getMaxX() - r, rect.getMaxY() - r);
        Vector vMaxMin = CoordinateFactory.newVector(rect.getMaxX() - r, rect.getMinY() + r);
        Vector vMinMin = CoordinateFactory.newVector(rect.getMinX() + r, rect.getMinY() + r);
        Vector vMinMax = CoordinateFactory.newVector(rect.getMinX() + r, rect.getMaxY() - r);
        // There are num steps per quarter. Samples 0 to num go to the maxX-maxY centre, num to
        // 2num to minX-maxY, 2num to 3num to minX-minY, and 3num up to numInt-1 to maxX-minY; e.g.
        // numInt 12 gives 4+4+4+3 = 15 points.
        int num = numInt / 4;
        GPPolygon gpLineString = new GPPolygon();
        coordinateListTmp = new ArrayList<>(coordinateList.size() + 4);
        for (int j = 0; j < coordinateList.size(); j++) {
            int z = j;
            c = coordinateList.get(z);
            if (j >= 0 && j <= num) {
                Coordinate c1 = c;
                // sum writes into c1 itself, so boundary samples used by two quarters are cloned,
                // one copy per quarter, while inner samples are moved in place because the unit
                // list is discarded afterwards.
                if (j == 0 || j == num) c1 = c1.clone();
                c1.sum(c1, vMaxMax);
                coordinateListTmp.add(c1);
            }
            if (j >= num && j <= 2 * num) {
                Coordinate c1 = c;
                if (j == num || j == 2 * num) c1 = c1.clone();
                c1.sum(c1, vMinMax);
                coordinateListTmp.add(c1);
            }
            if (j >= 2 * num && j <= 3 * num) {
                Coordinate c1 = c;
                if (j == 2 * num || j == 3 * num) c1 = c1.clone();
                c1.sum(c1, vMinMin);
                coordinateListTmp.add(c1);
            }
            if (j >= 3 * num && j <= 4 * num) {
                Coordinate c1 = c;
                if (j == 3 * num || j == 4 * num) c1 = c1.clone();
                c1.sum(c1, vMaxMin);
                coordinateListTmp.add(c1);
            }
        } // for (int j = 0;
        coordinateList = coordinateListTmp;
        gpLineString.addPoints(coordinateList);
        return gpLineString;
    }

    /**
     * Проверяет корректность {@link GraphicObject}
     * Если нет ошибок будет возвращен исходный объект, напротив будет возвращен исправленый объект, либо null
     *
     * @see #setHoles(GraphicObject)
     */
    @Nullable("Пустые объекты недопустимы")
    public GraphicObject correctGraphicObject(@Nullable GraphicObject go) {
        // Null in gives null out. The object is normalized in place: its bound is reset and broken
        // contours are adapted, then holes, draw indices and orientation are set. A
        // GraphicException from that last step is printed and the object is still returned.
        if (go == null) return null;
        go.resetBound();
        GraphicObject go1 = adaptBrokenContours(go);
        if (go1 == null) return null;

        try {
            setHolesImpl(go1, true);
        } catch (GraphicException e) {
            e.printStackTrace();
        }
        return go1;
    }

    /**
     * Changes go in place: contours without points are removed, a one-point line string or polygon
     * becomes a GPPoints, and a two-point polygon becomes a GPLineString. Returns null when no
     * contour remains, otherwise go itself.
     */
    public @Nullable GraphicObject adaptBrokenContours(GraphicObject go) {
        for (int i = 0; i < go.numContours(); i++) {
            GraphicPrimitive gp = go.getContour(i);
            // пустые объекты не допустимы
            if (gp.numPoints() == 0) {
                go.remove(gp);
                // Stepping i back keeps the contour that slid into this index from being skipped.
                i--;
                continue;
            }
            // Любой объект с одной точкой в точечный объект, так как закрыть
            // полигон или ломанную с одной точкой не можем
            switch (gp.numPoints()) {
                case 1: {
                    if (gp instanceof GPLineString || gp instanceof GPPolygon) {
                        GPPoints newGp = new GPPoints();
                        newGp.addPoints(gp);
                        gp = newGp;
                        go.setContour(i, gp);
                    }
                    break;
                }
                case 2: {
                    // Полигон из 2х точек по сути не полигон а линейный объект
                    if (gp instanceof GPPolygon) {
                        GPLineString line = new GPLineString();
                        line.addPoints(gp);
                        gp = line;
                        go.setContour(i, gp);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (go.numContours() == 0) return null;
        return go;
    }

    public void setHoles(GraphicObject graphicObject) throws GraphicException {
        // Marks holes and draw indices without changing point order.
        setHolesImpl(graphicObject, false);
    }

    public void setHoles(GraphicObject graphicObject, boolean checkAndReverseClockwise) throws GraphicException {
        setHolesImpl(graphicObject, checkAndReverseClockwise);
    }

    /**
     * Builds the containment tree of the object's polygons and marks outermost polygons as roots
     * and not holes, with the flag alternating below them. All polygons are numbered in preorder
     * as draw indices, and if asked, contours are reversed so filled ones have a positive and
     * holes a negative signed area.
     */
    private void setHolesImpl(GraphicObject graphicObject, boolean checkAndReverseClockwise) throws GraphicException {
        List<Tree<GPPolygon>> tree = getPolygonTree(graphicObject);
        if (!tree.isEmpty()) {
            // Example: outline A containing B containing C gives A filled, B a hole and C filled
            // again.
            switchHoles(tree, false);
            // DrawIndex
            int i = 0;
            // Only top-level polygons get setRoot(true).
            Iterator<Tree<GPPolygon>> iterator = tree.iterator();
            while (iterator.hasNext()) iterator.next().getData().setRoot(true);
            List<GPPolygon> nodes = new ArrayList<>();
            // Preorder numbering puts every polygon before those nested in it, e.g. A 0, B 1, C 2
            // in the example above.
            getSortedData(tree, nodes);
            for (GPPolygon gpPolygon : nodes) {
                gpPolygon.setDrawIndex(i);
                i++;
                if (checkAndReverseClockwise) {
                    // The sign comes from signedAreaOfPathIterator on the polygon's java shape; a
                    // zero area leaves the points as they are.
                    PathIterator iterator1 = gpPolygon.getJavaPrimitive(-1).getPathIterator(null);
                    double v = signedAreaOfPathIterator(iterator1);
                    if (gpPolygon.isHole()) {
                        if (v > 0) {
                            gpPolygon.reversePoints();
                        }
                    } else {
                        if (v < 0) {
                            gpPolygon.reversePoints();
                        }
                    }
                }
            }
        }
        // Called even when the object has no polygons.
        graphicObject.resetJavaPrimitive();
    }

    /**
     * Возвращает объекты дерева в виде одномерного массива
     *
     * @param tree дерево исходных объектов
     * @param list список полученных объектов
     */
    public void getSortedData(List<Tree<GPPolygon>> tree, List<GPPolygon> list) {
        // Depth-first preorder: each node is listed before its subtree, and siblings keep their
        // list order. A Tree is itself the list of its child trees.
        Iterator<Tree<GPPolygon>> iterator = tree.iterator();
        while (iterator.hasNext()) {
            Tree<GPPolygon> tree1 = iterator.next();
            GPPolygon data = tree1.getData();
            list.add(data);
            getSortedData(tree1, list);
        }
    }

    /**
     * Gives each node in this list the given hole flag and its children the opposite one,
     * recursively.
     */
    private void switchHoles(List<Tree<GPPolygon>> tree, boolean hole) {
        Iterator<Tree<GPPolygon>> iterator = tree.iterator();
        while (iterator.hasNext()) {
            Tree<GPPolygon> tree1 = iterator.next();
            GPPolygon gpPolygon = tree1.getData();
            gpPolygon.setHole(hole);
            switchHoles(tree1, !hole);
        }
    }

    //строим "дерево" вложенности многоугольников
    public List<Tree<GPPolygon>> getPolygonTree(GraphicObject graphicObject) throws GraphicException {
        // Inserts the polygons one by one under a root with null data and returns that root, whose
        // elements are the top-level trees.
        List<GPPolygon> count = getPrimitivesByType(graphicObject, GPPolygon.class);
        Tree<GPPolygon> tree = new Tree<GPPolygon>(null);
        for (GPPolygon gpPolygon : count) {
            addPolygonToRoot(tree, gpPolygon);
        }
        return tree;
    }

    //добавляем к ветви дерева текущий полигон
    private void addPolygonToRoot(Tree<GPPolygon> root, GPPolygon item) throws GraphicException {
        // Places item in the subtree of root. It descends into a child that contains it, or else
        // becomes the parent of every child it contains, or else becomes a new leaf.
        Tree<GPPolygon> next = null;
        // Walking from the last index down lets root.remove(i) run without shifting children still
        // to be visited. Example: root [B, C] with both inside a new A: at i=1 C is replaced by a
        // node A holding C, and at i=0 B is removed and moved under A, giving [A[C, B]].
        for (int i = root.size() - 1; i >= 0; i--) {
            Tree<GPPolygon> child = root.get(i);
            // Once item has taken over a child, later children are only checked for lying inside
            // item, not for containing it.
            if (next == null && child.getData().contains(item)) {
                addPolygonToRoot(child, item);
                return;
            } else if (item.contains(child.getData())) {
                if (next == null) {
                    next = new Tree<GPPolygon>(item);
                    root.set(i, next);
                } else {
                    root.remove(i);
                }
                next.add(child);
            }
        }
        if (next == null) root.add(new Tree<GPPolygon>(item));
    }

    /**
     * @param gObject0    основной объект
     * @param gObjects итератор по объектам на которые происходит разделение
     * @return список результирующих объектов
     * @throws GraphicException в случае ошибок преобразования
     */
    public @NotNull List<GraphicObject> dissection(
            @NotNull GraphicObject gObject0,
            @NotNull Iterator<GraphicObject> gObjects,
            boolean needResidue)
            throws GraphicException {

        // Splits gObject0 by each object from gObjects: each result holds gObject0's area inside
        // that object plus the pieces of gObject0's line strings inside it. With needResidue, a
        // last result holds the area and lines outside all of them. Contours that are neither
        // polygons nor line strings go into the first result.
        Area areaSectionSum;
        Area areaOfObject0 = getAreaFromGo(gObject0);
        List<GraphicObject> graphicObjects = new ArrayList<>();

        List<GraphicPrimitive> otherGPs = new ArrayList<>(gObject0.numContours());
        List<GPLineString> lines = new ArrayList<>(gObject0.numContours());
        Iterator<GraphicPrimitive> iterator = gObject0.getContours();
        while (iterator.hasNext()) {
            GraphicPrimitive contour = iterator.next();
            if (contour instanceof GPPolygon)
                continue;
            if (contour instanceof GPLineString) {
                lines.add((GPLineString) contour);
            } else {
                otherGPs.add(contour);
            }
        }
        ResultOperation<GPLineString> result = new ResultOperation<>();

        Area areaSectionResidue = null;
        // The residue starts as a copy of the whole area and loses each section in turn.
        if (needResidue)
            areaSectionResidue = (Area) areaOfObject0.clone();

        while (gObjects.hasNext()) {
            GraphicObject go = gObjects.next();
            Area areaInt = getAreaFromGo(go);

            // organize section
            areaSectionSum = (Area) areaOfObject0.clone();
            // Each section is cut from a copy, so areaOfObject0 itself never shrinks. Where two
            // cutting objects overlap, both sections get the overlap, while each line piece goes
            // only to the first object that contains it.
            areaSectionSum.intersect(areaInt);

            if (needResidue) {
                areaSectionResidue.subtract(areaSectionSum);
            }

            GraphicObject graphicObject = getGraphicObjectFromShape(areaSectionSum);

            List<Tree<GPPolygon>> goTrees = getPolygonTree(go);
            // As in cutHole, a hole root over the object's trees makes pieces outside all its
            // polygons come out flagged false.
            GPPolygon polygon = new GPPolygon(false);
            polygon.setHole(true);
            dissection(lines, new Tree<GPPolygon>(polygon, goTrees), result);

            // Pieces flagged true lie in the object's filled area and join this section; the false
            // pieces are carried on as the lines for the next object.
            List<GPLineString> intersection = result.getIncludes(true);
            result.clearIncludes(true);
            if (!intersection.isEmpty()) {
                if (graphicObject == null) {
                    graphicObject = new GraphicObject();
                }
                graphicObject.addContours(intersection);
            }
            lines = result.getIncludes(false);
            result.clearIncludes(false);
            if (graphicObject != null)
                graphicObjects.add(graphicObject);
        } // while (graphicObjects.hasNext())

        if (needResidue) {
            GraphicObject graphicObject = getGraphicObjectFromShape(areaSectionResidue);
            if (!lines.isEmpty()) {
                if (graphicObject == null) {
                    graphicObject = new GraphicObject();
                }
                graphicObject.addContours(lines);
            }
            if (graphicObject != null)
                graphicObjects.add(graphicObject);
        }

        // If no section or residue produced anything, the other contours form the only result, or
        // an empty list is returned when there are none.
        GraphicObject graphicObject;
        if (graphicObjects.isEmpty()) {
            if (otherGPs.isEmpty()) {
                return graphicObjects;
            } else {
                graphicObject = new GraphicObject();
                graphicObjects.add(graphicObject);
            }
        } else {
            graphicObject = graphicObjects.get(0);
        }
        graphicObject.addContours(otherGPs);
        // Each result is adapted for broken contours; results left with no contour are removed,
        // and i steps back.
        for (int i = 0; i < graphicObjects.size(); i++) {
            GraphicObject go = graphicObjects.get(i);
            go = adaptBrokenContours(go);
            if (go != null) {
                graphicObjects.set(i, go);
            } else {
                graphicObjects.remove(i);
                i--;
            }
        }
        return graphicObjects;
    }

    /**
     * Keeps only the line pieces outside the filled area described by parent.
     */
    private List<GPLineString> exclude(List<GPLineString> gpLines, Tree<GPPolygon> parent) throws GraphicException {
        ResultOperation<GPLineString> result = new ResultOperation<>();
        dissection(gpLines, parent, result);
        result.clearIncludes(true);
        return result.getPrimitives();
    }

    /**
     * Keeps only the line pieces inside the filled area described by parent.
     */
    private List<GPLineString> intersect(List<GPLineString> gpLines, Tree<GPPolygon> parent) throws GraphicException {
        ResultOperation<GPLineString> result = new ResultOperation<>();
        dissection(gpLines, parent, result);
        result.clearIncludes(false);
        return result.getPrimitives();
    }

    /**
     * Cuts lines against the children of parent and records each piece as inside (true) or outside
     * (false) the filled area. Pieces outside one child go on to the next sibling, and pieces
     * inside a leaf take that leaf's filled or hole status. Pieces inside a child with children
     * are cut further by its children, and pieces outside all children take the opposite of
     * parent's hole flag. Example: for polygon P with hole H under a hole root, a piece outside P
     * is false, one inside H false, and one between them true.
     */
    private void dissection(List<GPLineString> lines, Tree<GPPolygon> parent, ResultOperation<GPLineString> result) throws GraphicException {
        ResultOperation<GPLineString> result0 = new ResultOperation<>();
        GPPolygon gp;
        List<GPLineString> intersection = lines;
        Iterator<Tree<GPPolygon>> nodes = parent.iterator();
        // The walk stops early once no piece is left outside the siblings seen so far.
        while (nodes.hasNext() && !intersection.isEmpty()) {
            Tree<GPPolygon> node = nodes.next();
            gp = node.getData();
            result0.clear();
            for (GPLineString gpLine : intersection) {
                result0.add(operation(gpLine, gp, Operation.SECTION));
            }
            intersection = result0.getIncludes(false);
            result0.clearIncludes(false);
            if (node.isEmpty()) {
                result.add(result0, gp.isHole());
            } else {
                List<GPLineString> inner = result0.getIncludes(true);
                result0.clearIncludes(true);
                dissection(inner, node, result);
            }
        }
        boolean isHole = parent.getData().isHole();
        for (GPLineString gpLine : intersection) {
            result.add(gpLine, !isHole);
        }
    }


    /**
     * @param gpLine   линия
     * @param polygon  полигон
     */
    public List<GPLineString> intersection(GPLineString gpLine, GPPolygon polygon) throws GraphicException {
        // Pieces of gpLine inside polygon.
        return operation(gpLine, polygon, Operation.INTERSECTION).getPrimitives();
    }

    /**
     * Pieces of gpLine outside polygon.
     */
    public List<GPLineString> exclude(GPLineString gpLine, GPPolygon polygon) throws GraphicException {
        return operation(gpLine, polygon, Operation.EXCLUDE).getPrimitives();
    }

    /**
     * All pieces of gpLine as split against polygon, inside and outside alike.
     */
    public List<GPLineString> dissection(GPLineString gpLine, GPPolygon polygon) throws GraphicException {
        return operation(gpLine, polygon, Operation.SECTION).getPrimitives();
    }

    /**
     * Splits a line string at polygon edges and tags each piece as inside or outside. It first
     * builds a list of the line's vertices, inserting crossing points with the edges and marking
     * vertices on the boundary, and runs of segments along the boundary share a group number. It
     * then walks that list, cutting a piece at each crossing and at boundary transitions, and
     * decides each piece's side by a containment test or by flipping the previous side at a
     * crossing. Math errors surface as GraphicException.
     */
    public ResultOperation<GPLineString> operation(GPLineString gpLine, GPPolygon polygon, Operation section)
            throws GraphicException {
        ResultOperation<GPLineString> resultOperation = new ResultOperation<>();
        GPFunctions gpFync;
        LinkedList<CoordPosition> coord = new LinkedList<>();
        CoordPosition coordPosition;
        Coordinate coordinate;

        try {
            MathOperations mathOperations = MathOperations.getInstance();
            Coordinate midPoint = CoordinateFactory.newSimpleCoordinate(2);
            int line = 0;
            Segment tmpSegment0, tmpSegmentNext;
            tmpSegment0 = Line.newInstanceSegment();
            tmpSegmentNext = Line.newInstanceSegment();
            int ii = 0;
            List<Double> tList = new ArrayList<>();

            // lineToCur can come back null from this iterator; every use of it is guarded, and on
            // such a pass only the boundary test of the previous vertex runs.
            Iterator<Coordinate> iteratorLine = new AddElementIterator<>(gpLine.iterator(), null, true);
            // первая точка
            Coordinate lineToCur, lineToNext;

            // The first vertex is entered as a plain point; later passes add each segment's
            // crossings and its end vertex.
            lineToCur = iteratorLine.next();
            coordPosition = new CoordPosition(lineToCur, PositionType.NONE);
            coord.add(coordPosition);

            while (iteratorLine.hasNext()) {

                lineToNext = lineToCur;
                lineToCur = iteratorLine.next();

                if (lineToCur != null) {
                    tmpSegment0.setMinDot(lineToNext);
                    tmpSegment0.setMaxDot(lineToCur);
                }

                // Consecutive values of the ring iterator form the polygon edges tested against
                // the current line segment.
                Iterator<Coordinate> iteratorRing = new AddElementIterator<>(polygon.iterator());
                boolean inclusion = false, border = false;
                Coordinate onBorder = null;
                tList.clear();
                Coordinate pointPolygonToNext = iteratorRing.next();
                while (iteratorRing.hasNext()) {
                    Coordinate pointPolygonToCur = pointPolygonToNext;
                    pointPolygonToNext = iteratorRing.next();
                    tmpSegmentNext.setMinDot(pointPolygonToCur);
                    tmpSegmentNext.setMaxDot(pointPolygonToNext);
                    // Before a boundary hit every edge is tested; after one, testing goes on only
                    // for edges touching the polygon vertex recorded in onBorder, so a line vertex
                    // sitting on a polygon corner is checked against both edges meeting there.
                    if (!border || (border && onBorder != null &&
                            (onBorder.equals(pointPolygonToCur, 1e-05) ||
                                    onBorder.equals(pointPolygonToNext, 1e-05)
                            ))) {
                        // Whether the segment's start vertex lies on this edge is recomputed only
                        // while no polygon vertex is recorded.
                        if (onBorder == null)
                            border = mathOperations.segmentContainPoint(tmpSegmentNext, lineToNext);
                        if (border) { // если на границе
                            if (lineToCur != null) {
                                // If the segment's end lies on the same edge as its start, the
                                // whole segment runs along the boundary and no more edges are
                                // needed.
                                inclusion = mathOperations.segmentContainPoint(tmpSegmentNext, lineToCur);
                                if (inclusion) {
                                    break; // отрезок целиком на границе
                                }
                                // A second edge through the recorded corner clears onBorder;
                                // otherwise a start vertex within 1e-5 of an edge end records that
                                // corner.
                                if (onBorder != null) {
                                    onBorder = null;
                                } else if (lineToNext.equals(pointPolygonToCur, 1e-05)) {
                                    onBorder = pointPolygonToCur;
                                } else if (lineToNext.equals(pointPolygonToNext, 1e-05)) {
                                    onBorder = pointPolygonToNext;
                                }
                            }
                        }
                    }

                    // проверка пересечения отрезков
                    if (lineToCur != null) {
                        // t0 is a position along the line segment, which calcDot turns into a
                        // point below.
                        Double t0 = mathOperations.intersectionSegments(tmpSegment0, tmpSegmentNext, true, true, true, false);
                        if (t0 != null)
                            tList.add(t0);
                    }
                }
                // The entry already added for the segment's start becomes a BORDER point.
                if (border) {
                    coord.getLast().pos = PositionType.BORDER;
                }

                // A segment along the boundary adds its end as BORDER and gives both ends the
                // group ii. ii grows only when a new run starts (line is 0), so three consecutive
                // boundary segments share group 1 and a later separate run gets group 2.
                if (inclusion) {
                    if (line == 0) ++ii;
                    coord.getLast().line = ii;
                    coordPosition = new CoordPosition(lineToCur, PositionType.BORDER, ii);
                    coord.add(coordPosition);
                    line = 1;
                    continue;
                }
                if (lineToCur != null) {
                    // Crossings are inserted in order along the segment, skipping values within
                    // 1e-5 of 0 or 1; e.g. parameters 0.7, 0.2 and 1.0 insert the points at 0.2
                    // and 0.7.
                    Collections.sort(tList);
                    for (double t0 : tList) {
                        coordinate = CoordinateFactory.newSimpleCoordinate(2);
                        tmpSegment0.calcDot(t0, coordinate);
                        if (!(t0 > 0.99999 && t0 < 1.00001) &&
                                !(t0 > -1e-05 && t0 < 1e-05)) {
                            coordPosition = new CoordPosition(coordinate, PositionType.INTERSECT);
                            coord.add(coordPosition);
                        }
                    }
                }
                line = 0;
                if (lineToCur != null) {
                    coordPosition = new CoordPosition(lineToCur, PositionType.NONE);
                    coord.add(coordPosition);
                }
            }// iterator a lineToCur
            // main holds the side of the piece being built, null while undecided, and
            // prevPosInside the side of the last piece emitted, which a crossing then flips.
            Boolean prevPosInside;
            Boolean main = null;
            prevPosInside = null;

            boolean firstSegment = true;
            gpFync = GPFunctions.newCommonFunc();
            GPLineString lineString = new GPLineString();
            CoordPosition p1 = null;
            ListIterator<CoordPosition> iterator = coord.listIterator();
            while (iterator.hasNext()) {
                boolean add;
                CoordPosition p2 = iterator.next();
                coordinate = p2.getCoord();
                add = false;
                // firstSegment stays set while the walk is in a leading run of boundary points of
                // one group, and add is true only on the step that clears it.
                if (firstSegment) {
                    if (p2.getPos() == PositionType.BORDER && (p1 == null || p1.getGroup() != null)) {
                        if (p1 != null) {
                            add = !p1.getGroup().equals(p2.getGroup());
                        }
                    } else {
                        add = true;
                    }
                    if (add)
                        firstSegment = false;
                }

                // At a piece start, a plain vertex decides the side by a containment test, and a
                // crossing point takes the opposite side of the piece just emitted; e.g. a piece
                // ending outside at a crossing makes the next one inside.
                if (p1 == null) {
                    if (p2.getPos() == PositionType.NONE) {
                        main = gpFync.isPolygonContainPoint(polygon, coordinate);
                    } else if (p2.getPos() == PositionType.INTERSECT) {
                        if (prevPosInside == null) {
                            throw new IllegalStateException();
                        }
                        main = !prevPosInside;
                    }
                } else {
                    // A piece that began on the boundary is decided at its next point: a plain
                    // vertex is tested directly, and a crossing or a boundary point of another
                    // group is decided by the midpoint to the previous point. Two points of one
                    // group leave the side undecided.
                    if (main == null) {
                        if (p1.getPos() == PositionType.BORDER) {
                            if (p2.getPos() == PositionType.NONE) {
                                Coordinate midOnLine = p2.getCoord();
                                main = gpFync.isPolygonContainPoint(polygon, midOnLine);
                            } else if (p2.getPos() == PositionType.INTERSECT) {
                                midPoint.sum(p1.getCoord(), p2.getCoord());
                                midPoint.assignDiv(2d);
                                main = gpFync.isPolygonContainPoint(polygon, midPoint);
                            } else if (p2.getPos() == PositionType.BORDER) {
                                Integer group = p1.getGroup(); // предыдущий
                                Integer group1 = p2.getGroup(); // текущий
                                if (group == null || (group != null && !group.equals(group1))) {
                                    midPoint.sum(p1.getCoord(), p2.getCoord());
                                    midPoint.assignDiv(2d);
                                    main = gpFync.isPolygonContainPoint(polygon, midPoint);
                                }
                            } else {
                                throw new IllegalStateException();
                            }
                        } else if (p1.getPos() == PositionType.NONE || p1.getPos() == PositionType.INTERSECT) {
                            if (p2.getPos() == PositionType.BORDER) {
                                throw new IllegalStateException();
                            }
                        } else {
                            throw new IllegalStateException();
                        }
                    }

                    boolean unbrake = false;
                    // On the step that ends a leading boundary run, if main is true and the piece
                    // has more than one point, that piece is emitted flagged false and a new piece
                    // starts from its last point with main true.
                    if (p1.getPos() == PositionType.BORDER) {
                        if (add && main == Boolean.TRUE && lineString.numPoints() > 1) {
                            prevPosInside = false;
                            addNewLine(resultOperation, section, prevPosInside, lineString);
                            main = null;
                            Coordinate point = lineString.getPoint(lineString.numPoints() - 1);
                            lineString = new GPLineString();
                            lineString.addPoint(point);
                            main = true;
                        }
                    } else {
                        // Arriving on a grouped boundary point from a plain or crossing point
                        // while inside closes the piece at that point, flagged true, and restarts
                        // the leading-run tracking.
                        if (p2.getPos() == PositionType.BORDER) {
                            if (p1.getPos() != PositionType.BORDER) {
                                if (main == Boolean.TRUE) {
                                    if (p2.getGroup() != null) {
                                        firstSegment = true;
                                        unbrake = false;
                                        lineString.addPoint(p2.getCoord());
                                        prevPosInside = true;
                                        addNewLine(resultOperation, section, prevPosInside, lineString);
                                        main = null;
                                        lineString = new GPLineString();
                                    }
                                }
                            }
                        }
                    }
                    // The final point always closes the piece, and a piece of only one point at
                    // that stage throws IllegalStateException.
                    if (!iterator.hasNext()) {
                        lineString.addPoint(coordinate);
                        if (lineString.numPoints() <= 1) {
                            throw new IllegalStateException();
                        }
                        unbrake = true;
                    } else if (p2.getPos() == PositionType.INTERSECT) {
                        unbrake = true;
                        lineString.addPoint(coordinate.clone());
                    }

                    // An undecided piece is flagged false only while still in a leading boundary
                    // run; e.g. a line whose points are all boundary points of one group ends this
                    // way and is reported as outside. After emitting, the iterator steps back so
                    // that a crossing point also starts the next piece.
                    if (unbrake) {
                        if (main == null) {
                            if (firstSegment) {
                                main = false;
                            } else {
                                throw new IllegalStateException();
                            }
                        }
                        prevPosInside = main;
                        addNewLine(resultOperation, section, prevPosInside, lineString);
                        lineString = new GPLineString();
                        main = null;
                        if (iterator.hasNext()) iterator.previous();
                        p1 = null;
                        continue;
                    }
                }
                lineString.addPoint(coordinate);
                p1 = p2;
            } // Iterator<CoordPosition> iterator
            // Points left after the walk are emitted with whatever side main holds.
            if (lineString.numPoints() > 0)
                addNewLine(resultOperation, section, main, lineString);

        } catch (MathException e) {
            throw new GraphicException(GraphicErrors.UNHANDLED_EXCEPTION, e);
        }
        return resultOperation;
    }

    /**
     * INTERSECTION keeps only inside pieces, EXCLUDE keeps only outside ones, and SECTION keeps
     * all of them with their flag. For INTERSECTION and EXCLUDE, prevPosInside must be non-null
     * because it is unboxed.
     */
    private static <T extends GraphicPrimitive, A extends T> void addNewLine(ResultOperation<T> resultOperation, Operation section, Boolean prevPosInside, A lineString) {
        if (section == Operation.INTERSECTION && prevPosInside) {
            resultOperation.add(lineString, prevPosInside);
        } else if (section == Operation.EXCLUDE && !prevPosInside) {
            resultOperation.add(lineString, prevPosInside);
        } else if (section == Operation.SECTION) {
            resultOperation.add(lineString, prevPosInside);
        }
    }

    /**
     * One entry of the walked point list: the coordinate, how it relates to the polygon and, for
     * points on a boundary run, the run's group number.
     */
    private class CoordPosition {
        private Coordinate coord;
        private PositionType pos;
        /**
         * Group number of a boundary run, or null; read through getGroup and set directly by
         * operation.
         */
        private Integer line;

        private CoordPosition(Coordinate coord, PositionType pos, int line) {
            this.coord = coord;
            this.pos = pos;
            this.line = line;
        }

        private CoordPosition(Coordinate coord, PositionType pos) {
            this.coord = coord;
            this.pos = pos;
            line = null;
        }

        public Coordinate getCoord() {
            return coord;
        }

        public PositionType getPos() {
            return pos;
        }

        public Integer getGroup() {
            return line;
        }

        @Override
        public String toString() {
            return coord.toString() + ' ' + pos.name() + (line != null ? " " + line : "");
        }
    }

    enum Operation {
        INTERSECTION, EXCLUDE, SECTION
    }

    /**
     * INTERSECT marks crossing points inserted between vertices, BORDER marks line vertices on the
     * polygon boundary, and NONE marks any other vertex.
     */
    private enum PositionType {
        INTERSECT, BORDER, NONE
    }

    /**
     * Two index-aligned lists, primitives and their include flags; every mutator changes both
     * together so they keep the same length.
     */
    public static final class ResultOperation<T extends GraphicPrimitive> {
        private List<T> primitives;
        private List<Boolean> includes;

        public ResultOperation() {
            primitives = new ArrayList<>();
            includes = new ArrayList<>();
        }

        /**
         * Stores the given lists themselves, so later changes to them are shared with the caller.
         */
        public ResultOperation(List<T> primitives, List<Boolean> includes) {
            this.primitives = primitives;
            this.includes = includes;
        }

        /**
         * Flags are unboxed for the comparison, so a null flag throws NullPointerException.
         */
        public List<T> getIncludes(boolean inc) {
            List<T> list = new ArrayList<>();
            for (int i = 0; i < primitives.size(); i++) {
                GraphicPrimitive primitive = primitives.get(i);
                if (includes.get(i) == inc) {
                    list.add((T) primitive);
                }
            }
            return list;
        }

        public void clearIncludes(boolean inc) {
            // Removing from the end keeps the indices still to be visited stable.
            for (int i = primitives.size() - 1; i >= 0; i--) {
                GraphicPrimitive primitive = primitives.get(i);
                if (includes.get(i) == inc) {
                    primitives.remove(i);
                    includes.remove(i);
                }
            }
        }

        /**
         * Returns the live list, so exclude and intersect hand back this list after clearIncludes
         * has removed the unwanted pieces.
         */
        public List<T> getPrimitives() {
            return primitives;
        }

        public List<Boolean> getIncludes() {
            return includes;
        }

        public void set(int i, T val, Boolean isIncl) {
            primitives.set(i, val);
            includes.set(i, isIncl);
        }

        public void add(T val, Boolean isIncl) {
            primitives.add(val);
            includes.add(isIncl);
        }

        public void add(ResultOperation<T> resultOperation) {
            List<T> primitivesNew;
            List<Boolean> booleanNew;

            primitivesNew = resultOperation.getPrimitives();
            booleanNew = resultOperation.getIncludes();

            primitives.addAll(primitivesNew);
            includes.addAll(booleanNew);
        }

        /**
         * With revers, every incoming flag is negated, which turns the inside pieces of a hole
         * leaf into outside ones; the primitives are appended unchanged.
         */
        public void add(ResultOperation<T> resultOperation, boolean revers) {
            List<T> primitivesNew;
            List<Boolean> boolNew;

            primitivesNew = resultOperation.getPrimitives();
            boolNew = resultOperation.getIncludes();
            primitives.addAll(primitivesNew);
            if (!revers) {
                includes.addAll(boolNew);
            } else {
                Iterator<Boolean> iterator = boolNew.iterator();
                Boolean nextBool;
                while (iterator.hasNext()) {
                    nextBool = iterator.next();
                    includes.add(!nextBool);
                }
            }
        }

        public void clear() {
            primitives.clear();
            includes.clear();
        }
    }
}
