/*
 * Base for polygon labelers. Collects GPPolygon primitives into groups and wraps each ring as
 * Points with X and Y swapped. execute then calls the subclass's executePolygon once for each
 * non-empty group, writing into the inherited result list.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class MapInfoPolygonsAlgorithm extends AbstractCaption {

    private List<List<Points>> multyPolygons = new ArrayList<List<Points>>();

    @Override
    public void setGO(@NotNull GraphicObject go) throws MathException {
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
        // For input order root A, non-root a1, root B, the groups are [A, a1] and [B].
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
        // With no polygons, super.execute is skipped and the inherited results are left untouched.
        if (multyPolygons.isEmpty()) return;

        super.execute();

        for (List<Points> polygons : multyPolygons) {
            if ( polygons.isEmpty() ) continue;
            executePolygon(polygons, result);
        }
    }

    /**
     * Called only with a non-empty group. Implementations append their label points to result.
     */
    protected abstract void executePolygon(@NotNull List<Points> points, List<PointInfo> result);
}
