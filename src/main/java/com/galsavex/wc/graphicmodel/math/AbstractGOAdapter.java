package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.Vector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Класс для работы с графическим примитивом.
 *
 * @param <T> тип графического примитива
 */
public abstract class AbstractGOAdapter<T extends GraphicPrimitive> implements InterfaceGOAdapter {
	protected List<T> primitives = new ArrayList<T>();
	protected boolean empty = true;
	protected T primitive;
	protected double epsilon;

	/**
	 * Курсор по примитивам
	 */
	protected int indexPrimitive;

	/**
	 * Курсор по точкам
	 */
	protected int indexPoint;
	protected BoundRect rect;

	protected AbstractGOAdapter(double epsilon) {
		this.epsilon = epsilon;
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicmodel.math.InterfaceGOAdapter#setGo(com.galsavex.wc.graphicmodel.GraphicObject)
	 */
	public void setGo(GraphicObject go) {
		// Starts from an empty state each time, so a second call replaces the primitives rather
		// than appending to them.
		empty = true;
		primitives.clear();
		for (Iterator<GraphicPrimitive> i = go.getContours(); i.hasNext(); ) {
			addPrimitive(i.next());
		}
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicmodel.math.InterfaceGOAdapter#isEmpty()
	 */
	public boolean isEmpty() {
		return empty;
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicmodel.math.InterfaceGOAdapter#startIterations(com.galsavex.wc.graphicmodel.BoundRect)
	 */
	public void startIterations(BoundRect rect) {
		// Starts at -1 so nextPrimitive advances to index 0; a null rect disables the bound
		// filter.
		indexPrimitive = -1;
		primitive = null;
		this.rect = rect;
		nextPrimitive();
	}

	/**
	 * Выборка следующего не пустого и подходящего по габаритам
	 * примитива
	 *
	 * @return true, если к следующему примитиву есть переход
	 */
	protected boolean nextPrimitive() {
		// Skips primitives with no points or whose bound misses rect. When none is left, primitive
		// stays null and false is returned.
		if (++indexPrimitive >= primitives.size()) {
			return false;
		}
		indexPoint = 0;
		this.primitive = null;
		T primitive = null;
		while (this.primitive == null && indexPrimitive < primitives.size()) {
			primitive = primitives.get(indexPrimitive);
			if ((primitive.numPoints() == 0) || ((rect != null) && !rect.intersects(primitive.getBound()))) {
				indexPrimitive++;
				continue;
			}
			this.primitive = primitive;
		}
		if (this.primitive == null) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicmodel.math.InterfaceGOAdapter#getCurrentBoundRect()
	 */
	public BoundRect getCurrentBoundRect() {
		if (primitive == null) return null;
		return primitive.getBound();
	}

	/**
	 * Переносит точки в segment
	 *
	 * @param segment сегмент
	 * @param lower   точка нижнего предела
	 * @param upper   точка верхнего предела
	 */
	protected void setSegment(Segment segment, Vector lower, Vector upper) {
		// Does nothing once the cursor has passed the last primitive.
		if (indexPrimitive >= primitives.size()) {
			return;
		}
		segment.setDot(lower);
		segment.setMaxDot(upper);
	}

	protected void setVector(Vector vector, Coordinate coordinate) {
		// Copies only the first two components, x and y.
		for (int i = 0; i < 2; i++) {
			vector.set(i, coordinate.get(i));
		}
	}
}
