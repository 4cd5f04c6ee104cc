/*
 * Presents a GraphicPrimitive as Points by passing each index lookup to the primitive's numPoints
 * and getPoint. The points are not copied. The primitive comes from the constructor or from
 * setPrimitive. Until one is set, every call throws a NullPointerException on the null field.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Vector;

public final class GraphicPrimitiveAdapter implements Points {

    private GraphicPrimitive primitive;

    public GraphicPrimitiveAdapter() {
    }

    public GraphicPrimitiveAdapter(GraphicPrimitive primitive) {
        this.primitive = primitive;
    }

    //=================================================
    // Points implements
    //=================================================
    public void setPrimitive(GraphicPrimitive primitive) {
        this.primitive = primitive;
    }

    @Override
    public int size() {
        return primitive.numPoints();
    }

    @Override
    public double getX(int i) {
        return primitive.getPoint(i).getX();
    }

    @Override
    public double getY(int i) {
        return primitive.getPoint(i).getY();
    }

    @Override
    public Vector getVector(int i) {
        return primitive.getPoint(i);
    }

    @Override
    public boolean isHole() {
        // Only a GPPolygon can report a hole. Any other primitive, such as a line string, always
        // counts as a non-hole.
        if (primitive instanceof GPPolygon)
            return ((GPPolygon) primitive).isHole();
        else
            return false;
    }
}
