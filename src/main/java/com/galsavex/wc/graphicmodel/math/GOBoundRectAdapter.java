package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

import java.util.ArrayList;
import java.util.List;

/**
 * Рабочий класс для рассчета ограничивающего прямоугольника
 */
public class GOBoundRectAdapter extends GOPolygonsAdapter implements InterfaceGOAdapter {

	// список сегментов
	private List<Segment> segments;
	// курсор списка сегментов
	private int indexSeg;
	// текущий сегмент
	private Segment seg;
	// для хранения результата
	private Segment res;
	// полигон не содержит точек
	private boolean empty;
	// габариты прямоугольника
	private double minX;
	private double minY;
	private double maxX;
	private double maxY;
	// фактор неопределённости
	private double epsilon;

	public GOBoundRectAdapter(double epsilon) {
		super(epsilon);
		this.epsilon = epsilon;
		empty = true;
		segments = new ArrayList<Segment>();
		indexSeg = -1;
	}

	/**
	 * Установка графического примитива. Данный метод не годится для данного типа
	 *
	 * @param go графический примитив
	 */
	public void setGo(GraphicObject go) {
		// Only setBoundRect supplies geometry here.
		throw new UnsupportedOperationException("In GOBoundRectAdapter `void setGo(GraphicObject go)` not implemented");
	}

	public void addPrimitive(GraphicPrimitive gp) {
		throw new UnsupportedOperationException("In GOBoundRectAdapter `void addPrimitive(GraphicPrimitive gp)` not implemented");
	}

	/**
	 * Устанавливает рабочий вид
	 *
	 * @param bound габаритный прямоугольник
	 */
	public void setBoundRect(BoundRect bound) {
		segments.clear();
		double min[] = bound.getMin();
		double max[] = bound.getMax();
		minX = min[0];
		minY = min[1];
		maxX = max[0];
		maxY = max[1];
		// Corners in order min-min, max-min, max-max, min-max; the four segments close the outline
		// back at a.
		Vector a = CoordinateFactory.newVector(minX, minY);
		Vector b = CoordinateFactory.newVector(maxX, minY);
		Vector c = CoordinateFactory.newVector(maxX, maxY);
		Vector d = CoordinateFactory.newVector(minX, maxY);
		segments.add(Line.newInstanceSegment(a, b));
		segments.add(Line.newInstanceSegment(b, c));
		segments.add(Line.newInstanceSegment(c, d));
		segments.add(Line.newInstanceSegment(d, a));
		indexSeg = -1;
		// Only setBoundRect makes the adapter non-empty.
		empty = false;
	}

	/**
	 * Начинает перебор сегментов прямоугольника с первого
	 */
	public void startIterations() {
		indexSeg = -1;
		if (segments.size() == 0) return;
		// After this, seg is the first edge and indexSeg already points at the second.
		indexSeg = 0;
		nextSegment();
	}

	/**
	 * Переходит на следующий сегмент
	 */
	private void nextSegment() {
		if (indexSeg >= segments.size()) {
			seg = null;
			return;
		}
		seg = segments.get(indexSeg++);
	}

	public boolean isHole() {
		return false;
	}

	public boolean isEmpty() {
		return empty;
	}

	/**
	 * Возвращает текущий сегмент и переходит к следующему
	 */
	public Segment getNextSegment(double min) {
		// min is ignored; after the four edges this returns null.
		res = seg;
		nextSegment();
		return res;
	}

	/**
	 * Определяет есть ли данная точка в полигоне
	 *
	 * @param point точка на плоскости
	 * @return true, если точка лежит в прямоугольнике
	 */
	public boolean containPoint(Vector point) throws MathException {
		double x = point.get(0);
		// Bounds are inclusive and widened by epsilon on each side: with minX 0, maxX 10 and
		// epsilon 0.01, x = 10.005 is inside.
		if ((x < (minX - epsilon)) || (x > (maxX + epsilon))) return false;
		double y = point.get(1);
		if ((y < (minY - epsilon)) || (y > (maxY + epsilon))) return false;
		return true;
	}

	/**
	 * Точка, заведомо находящаяся внутри полигона
	 */
	public Vector getInteriorPoint() {
		// The centre lies inside whenever min does not exceed max on both axes.
		return CoordinateFactory.newVector((minX + maxX) / 2, (minY + maxY) / 2);
	}

	/**
	 * The rect filter is not used; iteration starts via startIterations().
	 */
	@Override
	public void startIterations(BoundRect rect) {
	}
}
