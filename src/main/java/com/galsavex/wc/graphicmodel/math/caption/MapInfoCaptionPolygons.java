/*
 * Finds a label point inside a group of rings by horizontal scan lines. The combined bounding box
 * is cut into NUM_SCANLINES + 1 equal bands. At each band edge, the crossings with every ring's
 * edges are sorted and paired into inside spans. The midpoint of the widest span overall becomes
 * the result, with that width as its length. The rings arrive with X and Y swapped, so the
 * coordinate is built as (bestY, bestX).
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.GPFunctions;
import com.galsavex.wc.util.collections.DoubleArray;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MapInfoCaptionPolygons extends MapInfoPolygonsAlgorithm {

    public static final int NUM_SCANLINES = 5;
    private static final double HI_INIT = Double.MAX_VALUE;
    private static final double LO_INIT = -Double.MAX_VALUE;

    @Override
    protected void executePolygon(@NotNull List<Points> points, List<PointInfo> result) {
        GPFunctions common = GPFunctions.getCommonFunc();

        BoundRect br = common.getPolygonBound(points.get(0));
        for (int pol = 1; pol < points.size(); pol++) {
            Points p = points.get(pol);
            br = common.getPolygonBound(p, br);
        }

        DoubleArray listX = new DoubleArray();
        double bestX = 0, bestY = 0;
        double bestCrossLen = 0;
        double scanline;
        double minY = br.getMinY();
        double maxY = br.getMaxY();

        // For example, minY 0 and maxY 60 give deltaY 10, so the scan lines start at 50, 40, 30,
        // 20 and 10, top down.
        double deltaY = (maxY - minY) / (NUM_SCANLINES + 1);

        for (int k = 1; k <= NUM_SCANLINES; k++) {
            scanline = maxY - k * deltaY;

            // проверяем, что линия пересекает не только граничные точки,
            // ищем самую ближнюю линию к данной
            double lo = LO_INIT, hi = HI_INIT;
            for (Points p : points) {
                for (int i = 0; i < p.size(); i++) {
                    double value = p.getY(i);
                    if (value < scanline && value > lo)
                        lo = value;
                    if (value >= scanline && value < hi)
                        hi = value;
                }
            }
            // Moves the scan line to midway between the nearest vertex Y below it and the nearest
            // at or above it, so it never passes exactly through a vertex. For example, vertices
            // at 45 and 50 around 50 move it to 47.5.
            scanline = (lo + hi) / 2;

            // A listX of intersections of any scan-line
            for (Points p : points) {
                // Для каждой совокупности точек полигона
                if (p.size() > 0) {
                    // Starting from the last vertex closes the ring, so the edge from the last
                    // point back to the first is also tested.
                    double oldX = p.getX(p.size() - 1);
                    double oldY = p.getY(p.size() - 1);

                    for (int i = 0; i < p.size(); i++) {
                        double curX = p.getX(i);
                        double curY = p.getY(i);

                        // Strict comparisons mean that an edge only touching the scan line, or
                        // lying along it, adds no crossing.
                        if ((oldY < scanline && scanline < curY)
                                || (curY < scanline && scanline < oldY)) {
                            if (oldY != curY) {
                                // X точки пересечения сканирующей линии с ребром полигона
                                listX.add(oldX + (scanline - oldY) * (curX - oldX) / (curY - oldY));
                            }
                        }
                        oldX = curX;
                        oldY = curY;
                    }
                }
            }

            listX.sort();

            // Если больший отрезок, того же scan-line, существует, возвращаем новые координаты для X и Y
            for (int i = 0; i + 1 < listX.size(); i += 2) {
                double x0 = listX.get(i);
                double x1 = listX.get(i + 1);
                double lenX = Math.abs(x0 - x1);

                // A strict comparison keeps the earlier, higher scan line when two spans are
                // equally wide.
                if (lenX > bestCrossLen) {
                    bestCrossLen = lenX;
                    bestX = (x0 + x1) / 2;
                    bestY = scanline;
                }
            }
            listX.clear();
        }

        // If no scan line produced a span, nothing is added for this group.
        if (bestCrossLen > 0) {
            result.add(new PointInfo(CoordinateFactory.newSimpleCoordinate(bestY, bestX), bestCrossLen));
        }
    }
}
