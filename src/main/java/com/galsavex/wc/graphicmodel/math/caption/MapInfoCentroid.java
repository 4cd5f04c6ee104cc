/*
 * Labels a group of rings at the centroid from GPFunctions.getCentroid, swapping that coordinate's
 * X and Y in place. It records the width of the first ring's bounding box as the label length. The
 * GPFunctions instance is held through a soft reference, so the collector may reclaim it and it is
 * rebuilt on the next call.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.GPFunctions;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MapInfoCentroid extends MapInfoPolygonsAlgorithm {

    private @NotNull Reference<GPFunctions> commonFunc;

    /**
     * Recreates the helper when the reference was never set or has been cleared.
     */
    private @NotNull GPFunctions getCommonFunc() {
        GPFunctions f = (commonFunc == null) ? null : commonFunc.get();
        if (f == null) {
            f = new GPFunctions();
            commonFunc = new SoftReference<GPFunctions>(f);
        }
        return f;
    }

    @Override
    protected void executePolygon(@NotNull List<Points> points, List<PointInfo> result) {
        GPFunctions common = getCommonFunc();

        BoundRect br = common.getPolygonBound(points.get(0));
        Coordinate c = common.getCentroid(points);

        // Swaps X and Y back, since the Points views hold swapped coordinates.
        double tmp = c.getX();
        c.setX(c.getY()); // Invert
        c.setY(tmp);

        result.add(new PointInfo(c, Math.abs(br.getMaxX() - br.getMinX())));
    }
}
