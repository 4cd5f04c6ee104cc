package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;

/**
 * Класс для обхода контуров графического объекта по сегментам
 */
public class GraphicObjectAdapter {

    /**
     * Both segments are reused, so each call overwrites the segment returned by the previous call.
     */
    private Segment seg, adjoiningSeg;
    /**
     * v00 holds the first point of the current polygon and v0, v1 the ends of the current segment;
     * these buffers are swapped, not copied.
     */
    private Vector v00, v0, v1, v11, temp, grad;
    private int indexPolygon; // Индекс полигона
    private int indexPoint; // Индекс текущей точки
    private int segStart, prevSegStart; // Индексы начальных точек текущего и предыдущего сегментов
    private GraphicObject go; // Линейный(пока) графический объект
    private GPPolygon gpp; // Текущий полигон

    /**
     * Конструктор
     */
    public GraphicObjectAdapter() {
        grad = CoordinateFactory.newVector(2);
        v00 = CoordinateFactory.newVector(2);
        v0 = CoordinateFactory.newVector(2);
        v1 = CoordinateFactory.newVector(2);
        v11 = CoordinateFactory.newVector(2);
        seg = Line.newInstanceSegment(null, null);
        adjoiningSeg = Line.newInstanceSegment(null, null);
    }

    /**
     * Этот метод необходимо вызывать только тогда, когда хочется обрабатывать другой объект
     *
     * @param go текущий графический объект
     */
    public void setGo(GraphicObject go) {
        this.go = go;
        startIterations();
    }


    /**
     * Сброс всех итераторов
     * Использовать перед циклом
     */
    public void startIterations() {
        // Starts at -1 so that nextPolygon moves to contour 0; go must be set first.
        indexPolygon = -1;
        gpp = null;
        nextPolygon();
    }

    private void setVector(Vector vector, Coordinate coordinate) {
        // TODO обобщить в traits
        vector.set(0, coordinate.get(0));
        vector.set(1, coordinate.get(1));
    }

    /**
     * Переход к следующему полигону объекта и установка его первой точки
     */
    private void nextPolygon() {
        indexPolygon++;
        if (indexPolygon >= go.numContours()) return;
        indexPoint = 0;
        // Fresh vectors keep v00 and v1 separate objects, so the first point survives in v00 until
        // the closing segment.
        v00 = CoordinateFactory.newVector(2);
        v1 = CoordinateFactory.newVector(2);
        v0 = CoordinateFactory.newVector(2);
        gpp = null;
        while (gpp == null &&
                indexPolygon < go.numContours()) {
            GraphicPrimitive gp = go.getContour(indexPolygon);
            if (gp instanceof GPPolygon && gp.numPoints() != 0) {
                // TODO разобраться, в каких объектах есть контура не полигоны
                gpp = (GPPolygon) gp;
            } else {
                indexPolygon++;
            }
        }
        if (gpp == null) {
            return;
        }
        Coordinate coord = gpp.getPoint(indexPoint);
        setVector(v00, coord);
        v1.assign(v00);
        // Point 0 is already consumed as the start of the first segment.
        indexPoint++;
    }

    /**
     * Устанавливает концы отрезка
     *
     * @param seg  отрезок, который устанавливаем
     * @param dot  первая точка отрезка
     * @param maxD вторая точка отрезка
     */
    private void setSegment(Segment seg, Vector dot, Vector maxD) {
        if (indexPolygon >= go.numContours()) {
            return;
        }
        Vector alfa = CoordinateFactory.newVector(2);
        seg.setDot(dot);
        seg.setMaxDot(maxD);
    }

    /**
     * Функция делит реальную кривую на сегменты, тоцность разбиени зависит от параметра
     * Возвращает данный сегмент без обработки а потом следующий и так далее
     *
     * @param error параметр определяющий максимально возможную разницу между сегментом и реальной кривой
     *              чем больше - тем грубее разбиение
     * @return сегмент, {@code null} если сегментов больше нет
     */
    public Segment getNextSegment(double error) {
        if (indexPolygon >= go.numContours()) {
            return null;
        }
        // Past numPoints means the closing segment was already returned.
        if (indexPoint >= gpp.numPoints() + 1) {
            nextPolygon();
            if (indexPolygon >= go.numContours()) {
                return null;
            }
        }
        if (indexPoint < gpp.numPoints()) {
            temp = v0;
            v0 = v1;
            v1 = temp;
            // Skips points closer than error to v0, but never the last point. With error 0.5 and
            // points (0,0),(0.1,0),(1,0), the segment is (0,0)-(1,0) and indexPoint ends at 3.
            prevSegStart = segStart;
            segStart = indexPoint - 1;
            do {
                Coordinate coord = gpp.getPoint(indexPoint);
                setVector(v1, coord);
                grad.sub(v1, v0);
                indexPoint++;
            } while (indexPoint < gpp.numPoints() && grad.norm() < error);
            setSegment(seg, v0, v1);
        } else { // замыкающий сегмент до первой точки полигона
            // Three-way swap: v0 takes the last end, v1 takes the first point and v00 gets a spare
            // buffer.
            temp = v0;
            v0 = v1;
            v1 = temp;
            temp = v00;
            v00 = v1;
            v1 = temp;
            prevSegStart = segStart;
            segStart = gpp.numPoints() - 1;
            setSegment(seg, v0, v1);
            indexPoint++;
        }
        return seg;
    }

    /**
     * Возвращает соседний сегмент, предшествующий текущему
     *
     * @return сегмент
     */
    public Segment getAdjoiningSegment() {
        // Call only after getNextSegment; point prevSegStart is the vertex before v0.
        if (segStart != 0) { /// текущий сегмент не первый в полигоне
            Coordinate coord = gpp.getPoint(prevSegStart);
            setVector(v11, coord);
            setSegment(adjoiningSeg, v11, v0);
        } else { //// текущий сегмент первый, соседний - с последней точки полигона
            Coordinate coord = gpp.getPoint(gpp.numPoints() - 1);
            setVector(v11, coord);
            setSegment(adjoiningSeg, v11, v00);
        }
        return adjoiningSeg;
    }

    /**
     * @return является ли текущий полигон дыркой
     */
    public boolean isHole() {
        // Reports the polygon of the last returned segment, because the move to the next polygon
        // happens on the following call.
        return gpp.isHole();
    }


    /**
     * Находит среднее вершин текущего полигона
     *
     * @return точка
     */
    public Vector getInteriorPoint() {
        // Vertex mean, for example (1,1) for the square (0,0),(2,0),(2,2),(0,2); for a non-convex
        // contour it need not lie inside.
        Vector p = CoordinateFactory.newVector(2);
        Vector p0 = CoordinateFactory.newVector(2);
        if (!(indexPolygon > go.numContours())) {
            setVector(p, gpp.getPoint(0));
            for (int i = 1; i < gpp.numPoints(); i++) {
                setVector(p0, gpp.getPoint(i));
                p.sum(p, p0);
            }
            p.div(p, gpp.numPoints());
            return p;
        }
        return null;
    }
}
