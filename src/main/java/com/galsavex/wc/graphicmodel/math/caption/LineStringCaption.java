/*
 * Picks caption positions along line strings. setGO or setPrimitive clears the list and keeps only
 * GPLineString primitives. execute simplifies each line with lineApproximationPercent at 1%, cuts
 * the result into consecutive two-point segments, and sorts them longest first. The first
 * COUNT_CAPTION segments are appended to the inherited lines list as LineInfo start/end pairs. The
 * inner Line type computes and caches each segment's straight length on first use.
 */
package com.galsavex.wc.graphicmodel.math.caption;

import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.GPFunctions;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 *          Подпись для извилистых линий
 */
public class LineStringCaption extends AbstractCaption {

    private List<GPLineString> lines = new ArrayList<GPLineString>();
    /**
     * Public, static and mutable, so a change affects every instance. It caps how many segments
     * are taken from each line string.
     */
    public static int COUNT_CAPTION = 1;

    // 1%
    private static final double PERCENT = 0.01;

    @Override
    public void setGO(@NotNull GraphicObject go) throws MathException {
        lines.clear();
        for (GraphicPrimitive gp : go) {
            addPrimitive(gp);
        }
    }

    @Override
    public void setPrimitive(@NotNull GraphicPrimitive primitive) throws MathException {
        lines.clear();
        addPrimitive(primitive);
    }

    private void addPrimitive(GraphicPrimitive gp) {
        if (!(gp instanceof GPLineString)) return;
        GPLineString p = (GPLineString) gp;
        lines.add(p);
    }

    @Override
    public void execute() throws MathException {
        // With no line strings collected, super.execute is skipped, so the inherited results are
        // left as they were.
        if (lines.isEmpty()) return;
        super.execute();

        List<LineInfo> liLines = new ArrayList<LineInfo>();
        for (GPLineString line : lines) {
            execute(line, liLines);
        }

        super.lines.addAll(liLines);
    }

    private class Line {
        // длина линии
        private double len;
        // все точки линии
        private List<Coordinate> line;
        // стартовая точка
        private int index;

        public Line(List<Coordinate> line, int index) {
            this.line = line;
            this.index = index;
            // NaN marks the length as not yet computed.
            len = Double.NaN;
        }

        public double getLen() {
            Coordinate start = getStart();
            Coordinate end = getEnd();
            // Computed once and then reused, so sorting does not recalculate hypot on every
            // comparison.
            if (Double.isNaN(len))
                len = Math.hypot(start.getX() - end.getX(), start.getY() - end.getY());
            return len;
        }

        public int getIndex() {
            return index;
        }
        
        public Coordinate getStart() {
            return line.get(index);
        }

        public Coordinate getEnd() {
            return line.get(index + 1);
        }

        @Override
        public String toString() {
            return String.valueOf(getLen());
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Line) {
                // Two Lines are equal when their start indexes match, even if they come from
                // different point lists. A Line also equals an Integer holding its index.
                return ((Line)obj).getIndex() == index;
            } else if (obj instanceof Integer) {
                return ((Integer)obj).intValue() == index;
            } else return false;
        }
    }

    private class LenCompare implements Comparator<Line> {
        @Override
        public int compare(Line o1, Line o2) {
            // The arguments are swapped, so sorting puts the longest segment first.
            return Double.compare(o2.getLen(), o1.getLen()); // revers
        }
    }

    private void execute(GPLineString p, List<LineInfo> result) {
        // An empty line is skipped. A single remaining point yields no segments, because the loop
        // below runs to size - 1.
        if (p.numPoints() == 0) return;

        List<Line> queueHeight = new LinkedList<Line>();
        List<Coordinate> line = p.getPointsList();

        line = GPFunctions.getCommonFunc().lineApproximationPercent(line, PERCENT);
        // n simplified points give n - 1 segments sharing the same list. For example, 4 points
        // give segments 0-1, 1-2 and 2-3.
        for (int i = 0; i < line.size() - 1; i++) {
            queueHeight.add(new Line(line, i));
        }

        // Collections.sort is stable, so segments of equal length keep their order along the line.
        Collections.sort(queueHeight, new LenCompare());

        // определили точки надписи
        // Получаем точки лучших высот
        for (int i = 0; i < COUNT_CAPTION && i < queueHeight.size(); i++) {
            Line lineEl = queueHeight.get(i);
            result.add(new LineInfo(lineEl.getStart(), lineEl.getEnd()));
        }
    }
}
