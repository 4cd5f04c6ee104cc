/*
 * Base for captions: it holds the computed caption points, each a coordinate with a length, and
 * the line segments that subclasses fill during execute, and it serves both through the Caption
 * read methods. Subclasses override execute and call super.execute() first, so that both lists are
 * cleared and no results from a previous run remain. The read methods index the lists directly, so
 * an index outside 0..size-1 throws IndexOutOfBoundsException. The info getters return the live
 * lists, not copies.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractCaption implements Caption {

    protected List<PointInfo> result = new ArrayList<>();
    /**
     * This class only clears lines; subclasses add segments through this protected field.
     */
    protected List<LineInfo> lines = new ArrayList<>();

    @Override
    public @NotNull Coordinate getPoint(int n) {
        return result.get(n).getDot();
    }

    @Override
    public double getLen(int n) {
        return result.get(n).getLen();
    }

    @Override
    public int sizePoints() throws MathException {
        return result.size();
    }

    @Override
    public void execute() throws MathException {
        result.clear();
        lines.clear();
    }

    @Override
    public int sizeLines() throws MathException {
        return lines.size();
    }

    @Override
    public @NotNull Coordinate getStartPoint(int n) {
        return lines.get(n).getStart();
    }

    @Override
    public @NotNull Coordinate getEndPoint(int n) {
        return lines.get(n).getEnd();
    }

    @Override
    public List<PointInfo> getPointsInfo() {
        return result;
    }

    @Override
    public List<LineInfo> getLinesInfo() {
        return lines;
    }

    protected PointInfo getPointInfo(int n) {
        return result.get(n);
    }

    protected LineInfo getLineInfo(int n) {
        return lines.get(n);
    }

    protected void addPoint(double x, double y, double len) {
        addPoint(CoordinateFactory.newSimpleCoordinate(x, y), len);
    }

    protected void addPoint(double x, double y) {
        addPoint(CoordinateFactory.newSimpleCoordinate(x, y));
    }

    protected void addPoint(Coordinate co, double len) {
        result.add(new PointInfo(co, len));
    }

    /**
     * A point added without a length stores NaN, and getLen then returns NaN for it.
     */
    protected void addPoint(Coordinate co) {
        addPoint(co, Double.NaN);
    }

    protected void addPoint(PointInfo pointInfo) {
        result.add(pointInfo);
    }
}
