/*
 * Combines the two polygon labelers. Rings are grouped the same way as in the base algorithm: a
 * root polygon opens a group and later non-root polygons join the latest group. For each group,
 * execute first takes the centroid point. If the group does not contain that point, the point is
 * discarded and the scan-line result is used instead. Results from all groups are appended to the
 * inherited result list.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.GPFunctions;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 *     Алгоритм, который показывает поведение алгоритма MapInfo "don't overlap feature"
 *
 */
public class MapInfoCentroidPolygonCompound extends AbstractCaption {

    private List<List<Points>> multyPolygons = new ArrayList<List<Points>>();

    private MapInfoCentroid centroid = new MapInfoCentroid();
    private MapInfoCaptionPolygons captionPolygons = new MapInfoCaptionPolygons();

    @Override
    public void setGO(@NotNull GraphicObject go) throws MathException {
        // The object is also passed to both helpers. execute, however, only calls their
        // executePolygon with this class's own groups. setPrimitive does not forward.
        centroid.setGO(go);
        captionPolygons.setGO(go);

        multyPolygons.clear();
        for (GraphicPrimitive gp : go) {
            addPrimitive(gp);
        }
    }

    @Override
    public void setPrimitive(@NotNull GraphicPrimitive primitive) throws MathException {
        multyPolygons.clear();
        addPrimitive(primitive);
    }

    private void addPrimitive(GraphicPrimitive gp) {
        if (!(gp instanceof GPPolygon)) return;
        GPPolygon p = (GPPolygon) gp;

        List<Points> polypoints;
        // A non-root polygon seen before any root gets a new group of its own.
        if (p.isRoot()) {
            polypoints = new ArrayList<Points>();
            multyPolygons.add(polypoints);
        } else {
            if (multyPolygons.isEmpty()) {
                polypoints = new ArrayList<Points>();
                multyPolygons.add(polypoints);
            } else {
                polypoints = multyPolygons.get(multyPolygons.size() - 1);
            }
        }
        polypoints.add(new InvertPointsCoordinate(new GraphicPrimitiveAdapter(p)));
    }

    @Override
    public void execute() throws MathException {
        // Unlike the base class, super.execute runs even when there are no groups.
        super.execute();

        List<PointInfo> info = new ArrayList<PointInfo>();
        for (List<Points> polygons : multyPolygons) {
            if (polygons.isEmpty()) continue;
            centroid.executePolygon(polygons, info);

            for (int i = 0; i < info.size(); i++) {
                PointInfo pi = info.get(i);
                // The stored dot is converted with newInvertVector before being tested against the
                // swapped-coordinate rings.
                if (!GPFunctions.getCommonFunc().isMultiPolygonContainPoint(polygons,
                        CoordinateFactory.newInvertVector(pi.getDot())
                )) {

                    // Берем определенный алгоритм надписи и переносим сюда поведение
                    info.clear();
                    captionPolygons.executePolygon(polygons, info);
                    break;
                }
            }

            result.addAll(info);

            // The same list is reused for the next group.
            info.clear();
        }
    }
}
