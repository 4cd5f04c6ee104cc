/*
 * Holds the properties shared by DXF entities. Layer and LineType are held by reference and the
 * extrusion direction is a mutable object. setEntityValues copies one entity's common data onto
 * another, sharing the Direction object instead of copying it.
 */
package com.galsavex.wc.jdbc.importexport.dxf.container;

/**
 * Data common to the DXF entities: layer, line type, colour, elevation, thickness and extrusion
 * direction.
 */
public class ObjectEntity {
    private Layer layer;
    private LineType lineType;
    private double elevation;
    private double thickness;
    private int colorNumber;
    /**
     * Each entity starts with its own Direction; setEntityValues can replace it with another
     * entity's instance.
     */
    private Direction extrusionDirection = new Direction();

    /**
     * Extrusion direction; (0, 0, 1) until the entity sets it.
     */
    public static class Direction {
        private double x;
        private double y;
        private double z = 1;

        public void setX(double x) {
            this.x = x;
        }

        public void setY(double y) {
            this.y = y;
        }
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    public void setLineType(LineType lineType) {
        this.lineType = lineType;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    public void setThickness(double thickness) {
        this.thickness = thickness;
    }

    public void setColorNumber(int colorNumber) {
        this.colorNumber = colorNumber;
    }

    /**
     * Returns the live object, so callers set x and y on it in place; z is never changed from 1 by
     * the code shown.
     */
    public Direction getExtrusionDirection() {
        return extrusionDirection;
    }

    /**
     * Takes the common data of another entity, as an object takes that of its primitive.
     */
    public void setEntityValues(ObjectEntity other) {
        layer = other.layer;
        lineType = other.lineType;
        elevation = other.elevation;
        thickness = other.thickness;
        colorNumber = other.colorNumber;
        extrusionDirection = other.extrusionDirection;
    }
}
