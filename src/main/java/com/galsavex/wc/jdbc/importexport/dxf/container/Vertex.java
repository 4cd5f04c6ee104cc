/*
 * Keeps a POLYLINE vertex's point and its optional shape values, and inherits the common entity
 * data from ObjectEntity.
 */
package com.galsavex.wc.jdbc.importexport.dxf.container;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

/**
 * VERTEX of a POLYLINE: its point and, when given, widths, bulge (curvature) and tangent angle.
 */
public class Vertex extends ObjectEntity {
    private Coordinate coord;
    /**
     * Both widths are boxed, so null means the vertex gave no width. Curvature and angle are
     * primitives and read as 0 when unset.
     */
    private Double startWidth;
    private Double endWidth;
    private double curvature;
    private double angle;

    public Coordinate getCoord() {
        return coord;
    }

    public void setCoord(Coordinate coord) {
        this.coord = coord;
    }

    public Double getStartWidth() {
        return startWidth;
    }

    public void setStartWidth(Double startWidth) {
        this.startWidth = startWidth;
    }

    public Double getEndWidth() {
        return endWidth;
    }

    public void setEndWidth(Double endWidth) {
        this.endWidth = endWidth;
    }

    public void setCurvature(double curvature) {
        this.curvature = curvature;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }
}
