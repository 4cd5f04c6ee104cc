/*
 * Models an unconnected group of point Coordinates. Its drawable shape is a path of zero-length
 * subpaths, one per point, built once and then reused through the superclass cache, and intersects
 * tests rectangles against that shape. getBufferPrimitive turns every point into its own circular
 * polygon. almostContain and almostEquals compare groups point by point within a tolerance.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;
import com.galsavex.wc.graphicmodel.editor.GPPointsEditor;
import com.galsavex.wc.graphicmodel.editor.GraphicFeatureEditor;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicrender.objectrenderer.GPPointsRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Группа точек.
 */
public class GPPoints extends GraphicPrimitive {

	private static final long serialVersionUID = -8826139333943923047L;

	@Override
	public Shape getJavaPrimitive(double flatness) {
		// Once a shape is cached it is returned whatever flatness is passed now.
		if (super.getJavaPrimitive() != null)
			return getJavaPrimitive();
		GeneralPathDouble path = new GeneralPathDouble();
		Iterator<Coordinate> iter = getPoints();
		while (iter.hasNext()) {
			Coordinate cur = iter.next();
			// A moveTo followed by a lineTo to the same spot makes a zero-length subpath, so each
			// point stays a separate piece of the path.
			path.moveTo(cur.getX(), cur.getY());
			path.lineTo(cur.getX(), cur.getY());
		}
		super.setJavaPrimitive(path, flatness);
		return path;
	}

	@Override
	public Shape getBufferJavaPrimitive(double flatness, double distance) {
		return null;
	}

	@Override
	public GraphicPrimitive[] getBufferPrimitive(double flatness) {
		double sector;
		double maxangle = 2 * Math.PI;
		// The angle step is 2π/18, that is 20 degrees.
		double angIter = maxangle / 18;
		GraphicPrimitive[] primitive = new GraphicPrimitive[numPoints()];
		for (int i = 0; i < numPoints(); i++) {
			Coordinate center = getPoint(i);

			// окружность вокруг точки, аппроксимированная 18 вершинами
			GPPolygon liter = new GPPolygon();
			for (sector = 0; sector < maxangle; sector += angIter)
				liter.addPoint(CoordinateFactory.newAdvancedCoordinate(center.getX() + flatness * Math.sin(sector),
						center.getY() + flatness * Math.cos(sector)));
			primitive[i] = liter;
		}

		return primitive;
	}

	@Override
	public String toString() {
		return "Точки, штук: " + numPoints();
	}

	/**
	 * Проверяет, пересекает ли примитив заданный квадрат.
	 */
	@Override
	public boolean intersects(BoundRect rect) throws GraphicException {
		Shape prim = getJavaPrimitive(-1);
		return prim.intersects(rect.getRect());
	}

	/**
	 * Пересекает текущий примитив с заданным объектом
	 * 
	 * @param obj
	 *            Объект, с которым будет происходить пересечение
	 * @return Список результирующих примитивов
	 * 
	 *         Для точек пока заполнитель
	 */
	@Override
	public List<GraphicPrimitive> intersect(GraphicPrimitive obj) throws GraphicException {
		return null;
	}

	/**
	 * Вычитает из текущего примитива заданный объект
	 * 
	 * @param obj
	 * @return Примитивы, образовавшиеся после вычитания
	 */
	@Override
	public List<GraphicPrimitive> subtract(GraphicPrimitive obj) throws GraphicException {
		List<GraphicPrimitive> lst = new ArrayList<GraphicPrimitive>();
		lst.add(this);
		return lst;
	}

	@Override
	public long getV() {
		return 1L;
	}

	/**
	 * Присоединяет заданную группу точек к текущей (клонирует).
	 */
	public void addPoints(GPPoints pnts) {
		Iterator<Coordinate> iter = pnts.getPoints();
		while (iter.hasNext()) {
			// Each coordinate is cloned, so the two groups never share Coordinate objects and
			// editing one leaves the other unchanged.
			this.addPoint(iter.next().clone());
		}
	}

	@Override
	public GraphicFeatureRenderer getRenderer(int arg) {
		return GPPointsRenderer.getInstance(this, arg);
	}

	@Override
	public GraphicFeatureEditor getEditor() {
		return GPPointsEditor.getInstance(this);
	}

	public void toXML(TransformerHandler hd) throws SAXException {
		AttributesImpl elem = new AttributesImpl();
		flagsToXML(elem);
		hd.startElement("", "", "GP_POINTS", elem);
		Iterator<Coordinate> iter = this.getPoints();
		while (iter.hasNext()) {
			iter.next().toXML(hd);
		}
		if (getSettings(false) != null) {
			hd.startElement("", "", "SETTINGS", new AttributesImpl());
			getSettings(false).toXML(hd);

			hd.endElement("", "", "SETTINGS");
		}
		hd.endElement("", "", "GP_POINTS");
	}

	public void newSettings() {
		setSettings(new CoordinateSettings());
	}

	public boolean almostContain(Vector point, double eps) {
		// Returns at the first point equal to the given one within eps, as judged by
		// Coordinate.equals(point, eps).
		Iterator<Coordinate> iter = getPointsList().iterator();
		while (iter.hasNext())
			if (iter.next().equals(point, eps))
				return true;
		return false;
	}

	public boolean almostEquals(Object obj, double eps) {
		if (this == obj)
			return true;
		if (!(obj instanceof GPPoints))
			return false;
		GPPoints gp = (GPPoints) obj;
		List<Coordinate> tl1 = this.getPointsList();
		List<Coordinate> tl2 = gp.getPointsList();
		if ((tl1 == tl2) || (tl1 == null) || (tl2 == null))
			return true;
		// Equal sizes are required first; the two loops below then check containment both ways.
		// Matching is by presence, not by count, so {A, A, B} and {A, B, B} compare equal.
		if (tl1.size() != tl2.size())
			return false;
		for (Coordinate point : tl1)
			if (!gp.almostContain(point, eps))
				return false;
		for (Coordinate point : tl2)
			if (!this.almostContain(point, eps))
				return false;
		return true;
	}
}
