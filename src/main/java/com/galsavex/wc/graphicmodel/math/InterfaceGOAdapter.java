package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Vector;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

import org.jetbrains.annotations.Nullable;

/**
 * Contract for walking the contours of a graphic object segment by segment.
 */
public interface InterfaceGOAdapter {
    void addPrimitive(GraphicPrimitive gp); // Добавить примитив

    /**
     * Resets the walk, limited to the window br.
     */
    void startIterations(BoundRect br); // Начать итерации, параметр - окно

    /**
     * Returns null once no segments remain; the returned segment may be reused.
     */
    @Nullable
    Segment getNextSegment(double error); // Вернуть следующий сегмент

    boolean isHole(); // Является ли контур дыркой

    void setGo(GraphicObject go); // Установить графический объект

    boolean containPoint(Vector v)
            throws MathException; // Принадлежит ли точка v графическому объекту

    boolean isEmpty();

    Vector getInteriorPoint(); // Вернуть точку, принадлежащую графическому объекту
}
