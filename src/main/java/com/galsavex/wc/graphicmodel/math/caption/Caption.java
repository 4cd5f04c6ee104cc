/*
 * Contract for computing caption points and line segments from a graphic object or a single
 * primitive. A caller passes the source with setGO or setPrimitive, runs execute, and then reads
 * the results by index within sizePoints and sizeLines, or as whole lists.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface Caption {
    void setGO(@NotNull GraphicObject go) throws MathException;

    void setPrimitive(@NotNull GraphicPrimitive go) throws MathException;

    void execute() throws MathException;

    int sizePoints() throws MathException;

    @NotNull Coordinate getPoint(int n);

    double getLen(int n);

    int sizeLines() throws MathException;

    @NotNull Coordinate getStartPoint(int n);

    @NotNull Coordinate getEndPoint(int n);

    List<PointInfo> getPointsInfo();

    List<LineInfo> getLinesInfo();
}
