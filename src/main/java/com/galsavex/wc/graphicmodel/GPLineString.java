/*
 * Models a polyline whose vertices are Coordinates; a QuadCoordinate or CubicCoordinate vertex
 * makes the segment that ends at it a curve, using the control points it carries. getJavaPrimitive
 * turns the vertex list into a path and hands it to setJavaPrimitive, and intersects walks that
 * path segment by segment. The two buffer methods build an offset copy of the line by passing each
 * vertex, its neighbours and the previously offset point to GraphicFeatureRenderer.bufferCoord.
 * Rendering, editing, styling and XML export go to renderer, editor and settings objects.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CubicCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.QuadCoordinate;
import com.galsavex.wc.graphicmodel.editor.GPLineStringEditor;
import com.galsavex.wc.graphicmodel.editor.GraphicFeatureEditor;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicrender.objectrenderer.GPLineStringRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Полилиния; сегменты могут быть прямыми, квадратичными или кубическими кривыми.
 */
public class GPLineString extends GraphicPrimitive
{

	private static final long serialVersionUID = 4777610510267595299L;

	@Override
	public String toString()
	{
		return "Полилиния, точек: " + numPoints();
	}

	@Override
	public Shape getJavaPrimitive(double flatness)
	{
		// A line with zero or one vertex yields an empty path, which is still stored and returned.
		GeneralPathDouble path = new GeneralPathDouble();
		if (numPoints() > 1)
		{
			Iterator<Coordinate> iter = getPoints();
			Coordinate first, cur = null, prev = null;
			first = iter.next();
			path.moveTo(first.getX(), first.getY());
			for (prev = first; iter.hasNext();)
			{
				cur = iter.next();
				// Vertices no farther than flatness from the last emitted vertex are dropped, and
				// prev only advances when a vertex is emitted, so runs of close points collapse
				// onto one. With flatness -1, as intersects passes, every vertex is kept because a
				// distance is never negative.
				if (Point2D.distance(cur.getX(), cur.getY(), prev.getX(), prev.getY()) > flatness)
				{
					if (cur instanceof QuadCoordinate)
					{
						QuadCoordinate qcoord = (QuadCoordinate) cur;
						path.quadTo(qcoord.getCtrlX(), qcoord.getCtrlY(), qcoord.getX(), qcoord.getY());
					}
					else
					if (cur instanceof CubicCoordinate)
					{
						CubicCoordinate ccoord = (CubicCoordinate) cur;
						path.curveTo(ccoord.getCtrlX1(), ccoord.getCtrlY1(), ccoord.getCtrlX2(), ccoord.getCtrlY2(), ccoord.getX(), ccoord.getY());
					}
					else
					{
						path.lineTo(cur.getX(), cur.getY());
					}
					prev = cur;
				}
			}
		}
		setJavaPrimitive(path, flatness);
		return path;
	}

	/**
	 * @return Получает примитив буфера для рендеринга
	 */
	@Override
	public Shape getBufferJavaPrimitive(double flatness, double distance)
	{
		GeneralPathDouble path = new GeneralPathDouble();

		Coordinate first = null, cur = null, prev = null;

		if (numPoints() > 1)
		{
			// проходим по точкам, находим каждой точке позицию на расстоянии
			// distance от нее
			for (int i = 0; i < numPoints(); i++)
			{
				if (i == 0) // для первой точки учитывается только следующая
				{
					// Each offset vertex depends on its neighbours and on the previous offset
					// vertex, so the points are computed strictly in order from first to last.
					first = GraphicFeatureRenderer.bufferCoord(getPoint(i), null, getPoint(i + 1), null, distance);
					path.moveTo(first.getX(), first.getY());
					prev = first;
				}
				else
				{
					if (i == (numPoints() - 1)) // для последней точки учитывается
												// только предыдущая
						cur = GraphicFeatureRenderer.bufferCoord(getPoint(i), getPoint(i - 1), null, prev, distance);
					else
						cur = GraphicFeatureRenderer.bufferCoord(getPoint(i), getPoint(i - 1), getPoint(i + 1), prev, distance);

					// As in getJavaPrimitive, an offset point within flatness of the last emitted
					// one is skipped and prev keeps the last emitted point.
					if (Point2D.distance(cur.getX(), cur.getY(), prev.getX(), prev.getY()) > flatness)
					{
						if (cur instanceof QuadCoordinate)
						{
							QuadCoordinate qcoord = (QuadCoordinate) cur;
							path.quadTo(qcoord.getCtrlX(), qcoord.getCtrlY(), qcoord.getX(), qcoord.getY());
						}
						else if (cur instanceof CubicCoordinate)
						{
							CubicCoordinate ccoord = (CubicCoordinate) cur;
							path.curveTo(ccoord.getCtrlX1(), ccoord.getCtrlY1(), ccoord.getCtrlX2(), ccoord.getCtrlY2(), ccoord.getX(), ccoord.getY());
						}
						else
							path.lineTo(cur.getX(), cur.getY());
						prev = cur;
					}
				}
			}

		}

		return path;
	}

	@Override
	public GraphicPrimitive[] getBufferPrimitive(double flatness)
	{
		// Here the flatness argument is the offset distance given to bufferCoord, and every offset
		// point is kept, with no proximity filtering.
		GPLineString linePrim = new GPLineString();
		Coordinate first = null, cur = null;
		if (numPoints() > 1)
		{
			// проходим по точкам, находим каждой точке позицию на расстоянии
			// distance от нее
			for (int i = 0; i < numPoints(); i++)
			{
				if (i == 0) // для первой точки учитывается только следующая
				{
					first = GraphicFeatureRenderer.bufferCoord(getPoint(i), null, getPoint(i + 1), null, flatness);
					linePrim.addPoint(first);
					cur = first;
				}
				else
				{
					if (i == (numPoints() - 1)) // для последней точки учитывается
												// только предыдущая
						cur = GraphicFeatureRenderer.bufferCoord(getPoint(i), getPoint(i - 1), null, cur, flatness);
					else
						cur = GraphicFeatureRenderer.bufferCoord(getPoint(i), getPoint(i - 1), getPoint(i + 1), cur, flatness);
					linePrim.addPoint(cur);
				}
			}
		}

		return new GraphicPrimitive[] { linePrim };
	}

	@Override
	public boolean intersects(BoundRect rect) throws GraphicException
	{
		PathIterator pit = getJavaPrimitive(-1).getPathIterator(null);
		double[] prev = new double[6];
		// The first segment is the moveTo of the first vertex; its x,y sit in prev[0] and prev[1].
		pit.currentSegment(prev);
		pit.next();
		for (; !pit.isDone(); pit.next())
		{
			double[] coords = new double[6];
			int type = pit.currentSegment(coords);
			// The segment's end point sits after its control points: index 4 for a cubic (two
			// control pairs), 2 for a quad, 0 for a line. For example a cubic's coords are ctrl1x,
			// ctrl1y, ctrl2x, ctrl2y, x, y, so e is 4.
			int e = type == PathIterator.SEG_QUADTO ? 2 : (type == PathIterator.SEG_CUBICTO ? 4 : 0);
			// Curves are tested only by the straight chord between their end points, not by the
			// curve itself.
			Line2D.Double l2d = new Line2D.Double(prev[0], prev[1], coords[e], coords[e + 1]);
			if (l2d.intersects(rect.getRect()))
			{
				return true;
			}
			prev = new double[] { coords[e], coords[e + 1] };
		}

		return false;
	}

	@Override
	public double perimeter(SC_SingleCRS crs)
	{
		double length = 0;
		// Sums the length of each consecutive vertex pair i to i+1, so a line of n vertices adds
		// n-1 lengths and zero or one vertex gives 0.
		for (int i = 0; i < numPoints() - 1; i++)
		{
			length += getLineLength(crs, i);
		}
		return length;
	}

	@Override
	public List<GraphicPrimitive> intersect(GraphicPrimitive obj) throws GraphicException
	{
		return new ArrayList<GraphicPrimitive>();
	}

	@Override
	public List<GraphicPrimitive> subtract(GraphicPrimitive obj) throws GraphicException
	{
		List<GraphicPrimitive> lst = new ArrayList<GraphicPrimitive>();
		lst.add(this);
		return lst;
	}

	@Override
	public long getV()
	{
		return 2L;
	}

	@Override
	public PaintSettings getSettings(boolean parentSettings)
	{
		// Own settings win; only when none are set and inherited settings are asked for, a line
		// under a GFReference takes its grandparent's settings, and only if those are
		// LineSettings. Every other case goes to the superclass.
		if (super.getSettings(false) == null && parentSettings && getParent() instanceof GFReference && getParent().getParent() != null
				&& getParent().getParent().getSettings(true) instanceof LineSettings)
		{
			return getParent().getParent().getSettings(true);
		}
		return super.getSettings(parentSettings);
	}

	/**
	 * Создает и устанавливает стиль для примитива
	 */
	public void newSettings()
	{
		this.setSettings(new LineSettings());
	}

	@Override
	public GraphicFeatureRenderer getRenderer(int arg)
	{
		return GPLineStringRenderer.getInstance(this, arg);
	}

	@Override
	public GraphicFeatureEditor getEditor()
	{
		return GPLineStringEditor.getInstance(this);
	}

	public void toXML(TransformerHandler hd) throws SAXException
	{
		AttributesImpl elem = new AttributesImpl();
		flagsToXML(elem);
		hd.startElement("", "", "GP_LINE", elem);

		Iterator<Coordinate> iter = this.getPoints();
		while (iter.hasNext())
		{
			iter.next().toXML(hd);
		}
		// Only settings set on this line are written, never inherited ones, so reloading does not
		// copy a parent's style onto it.
		if (getSettings(false) != null)
		{
			hd.startElement("", "", "SETTINGS", new AttributesImpl());
			getSettings(false).toXML(hd);

			hd.endElement("", "", "SETTINGS");
		}
		hd.endElement("", "", "GP_LINE");
	}
}
