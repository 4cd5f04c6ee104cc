package com.galsavex.wc.graphicmodel.coordinate;

import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicFeature;

import java.awt.Shape;

/**В общем случае точке сопоставлен массив значений*/
public interface Coordinate extends GraphicFeature, Vector {
    /**
     * View types accepted by getJavaPrimitive.
     */
    public static final int NONE=0, CIRCLE=1, FILL_CIRCLE=2, RECTANGLE=3, FILL_RECTANGLE=4;

    Coordinate clone();

    /**
     * In the implementations here, this sets x and y without moving the label or updating the
     * parent.
     */
    void directSetXY(double xCoord, double yCoord);

    void setPointScript(GPText pointScript);

    GPText getPointScript();

    /**
     * Get java primitive for rendering
     * @param unit - divisor applied to r
     * @param type - type of coordinate view (NONE, CIRCLE, FILL_CIRCLE, RECTANGLE, FILL_RECTANGLE)
     *
     * @param r - object radius
     *
     * @return - java.awt.Shape
     */
    Shape getJavaPrimitive(double unit, int type, double r);

    int getCoordNum();
    void setCoordNum(int coordNum);

    Coordinate toAdvanced();

}
