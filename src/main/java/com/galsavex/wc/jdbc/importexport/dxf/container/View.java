/*
 * Keeps a VIEW table entry's values. The centre, direction and target are Coordinate objects
 * stored by reference, and the other values are primitives that stay 0 until set. Only setters are
 * present, and the entry's name comes from TableEntity.
 */
package com.galsavex.wc.jdbc.importexport.dxf.container;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

/**
 * Entry of the VIEW table: a named view of the drawing.
 */
public class View extends TableEntity {
    private Coordinate center;
    private Coordinate direction;
    private Coordinate target;
    private double height;
    private double width;
    private double lensLength;
    private double frontClipping;
    private double backClipping;
    private double twistAngle;
    /**
     * Stored as given; no value or range is checked here.
     */
    private int viewMode;

    public void setCenter(Coordinate center) {
        this.center = center;
    }

    public void setDirection(Coordinate direction) {
        this.direction = direction;
    }

    public void setTarget(Coordinate target) {
        this.target = target;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setLensLength(double lensLength) {
        this.lensLength = lensLength;
    }

    public void setFrontClipping(double frontClipping) {
        this.frontClipping = frontClipping;
    }

    public void setBackClipping(double backClipping) {
        this.backClipping = backClipping;
    }

    public void setTwistAngle(double twistAngle) {
        this.twistAngle = twistAngle;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }
}
