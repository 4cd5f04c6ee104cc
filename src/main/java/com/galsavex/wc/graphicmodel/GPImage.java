/*
 * A raster image placed on the drawing by four corner points that form a closed quadrilateral. It
 * also holds the image file name and, once initFilePoints is called, the positions of corners two
 * to four relative to the image bound. Intersection with a polygon cuts the quadrilateral by Java
 * Area and turns the result back into line strings and polygons. Serialization writes the name as
 * characters and the relative positions as floats. When the image has no settings of its own,
 * cloned settings come from the image settings of the layer above its parent.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.CubicCoordinate;
import com.galsavex.wc.graphicmodel.editor.GPImageEditor;
import com.galsavex.wc.graphicmodel.editor.GraphicFeatureEditor;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicrender.objectrenderer.GPImageRenderer;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class GPImage extends GraphicPrimitive {

	private static final long serialVersionUID = -6895147193692863712L;

	/**
	 * Written to XML as the url attribute and shown by toString.
	 */
	private String fileName;

	/**
	 * Относительные положения точек 1-3 в границах изображения:
	 * {номерСтрочки, номерСтолбцаПоИксу, номерСтрочки2, номерСтолбцаПоИксу2,...}
	 */
	private float[] filePoints;

	/**
	 * Создание изображения
	 */
	public GPImage() {
		setSettings(new ImageSettings());
		getSettings(false).setOwner(this);
	}

	/**
	 * @return Возвращает имя изображения.
	 */
	public String getURL() {
		return fileName;
	}

	/**
	 * @param fileName Имя изображения. для установки.
	 */
	public void setURL(String fileName) {
		this.fileName = fileName;
	}

	public boolean intersects(BoundRect rect) throws GraphicException {
		// Only the bounding rectangle is tested, not the quadrilateral.
		return getBound().intersects(rect);
	}

	public List<GraphicPrimitive> subtract(GraphicPrimitive poly) throws GraphicException {
		// Subtraction leaves the image whole: the result is a list holding only this image.
		List<GraphicPrimitive> sub = new ArrayList<GraphicPrimitive>();
		sub.add(this);
		return sub;
	}

	public List<GraphicPrimitive> intersect(GraphicPrimitive pr) throws GraphicException {
		// The image itself is returned unless pr is a polygon and both shapes have at least three
		// points.
		List<GraphicPrimitive> vint = new ArrayList<GraphicPrimitive>();
		vint.add(this);
		if (!(pr instanceof GPPolygon)) {
			return vint;
		}

		if ((numPoints() < 3) || (pr.numPoints() < 3)) {
			return vint;
		} else {
			Area area = new Area(getJavaPrimitive(-1));
			Area poly = new Area(pr.getJavaPrimitive(-1));
			area.intersect(poly);

			vint.clear();
			double coords[] = new double[6];
			List<Coordinate> list = new ArrayList<Coordinate>();
			GraphicPrimitive gp;
			// Each MOVETO hands the open piece gathered so far to a new line string, and each
			// CLOSE turns the gathered points into a polygon and starts a new list.
			for (PathIterator e = area.getPathIterator(null); !e.isDone(); e.next()) {
				int type = e.currentSegment(coords);
				switch (type) {
					case PathIterator.SEG_MOVETO:
						if (list.size() != 0) {
							gp = new GPLineString();
							gp.addPoints(list);
							vint.add(gp);
							list.clear();
						}
						list.add(CoordinateFactory.newAdvancedCoordinate(coords[0], coords[1]));
						break;

					case PathIterator.SEG_LINETO:
						list.add(CoordinateFactory.newAdvancedCoordinate(coords[0], coords[1]));
						break;

					case PathIterator.SEG_QUADTO:
						// The end point comes first, then the control point.
						list.add(CoordinateFactory.newQuadCoordinate(coords[2], coords[3], coords[0], coords[1]));
						break;
					case PathIterator.SEG_CUBICTO:
						// The end point comes first, then the two control points.
						list.add(new CubicCoordinate(coords[4], coords[5], coords[0], coords[1], coords[2],
								coords[3]));
						break;
					case PathIterator.SEG_CLOSE:
						gp = new GPPolygon();
						gp.addPoints(list);
						// A closed piece with positive signed area is marked as a hole.
						if (GraphicMath.newInstance().signedAreaOfPathIterator(gp.getJavaPrimitive(-1).getPathIterator(null)) > 0) {
							((GPPolygon) gp).setHole(true);
						}
						vint.add(gp);
						list.clear();
				}
			}

			return vint;
		}
	}

	public Shape getJavaPrimitive(double distance) {
		// No points give an empty rectangle, and one point gives a zero-size rectangle at that
		// point; otherwise points 0 to 3 form a closed path that is built anew on every call.
		if (numPoints() == 0) {
			return new Rectangle2D.Double();
		} else if (numPoints() == 1) {
			return new Rectangle2D.Double(getPoint(0).getX(), getPoint(0).getY(), 0, 0);
		}

		GeneralPathDouble path = new GeneralPathDouble();
		path.moveTo(getPoint(0).getX(), getPoint(0).getY());
		path.lineTo(getPoint(1).getX(), getPoint(1).getY());
		path.lineTo(getPoint(2).getX(), getPoint(2).getY());
		path.lineTo(getPoint(3).getX(), getPoint(3).getY());
		path.closePath();

		return path;
	}

	public Shape getBufferJavaPrimitive(double distance, double shift) {
		return null;
	}

	public GraphicPrimitive[] getBufferPrimitive(double distance) {
		return null;
	}

	/**
	 * The float array is copied so the clone and the original do not share relative positions.
	 */
	public Object clone() {
		GPImage p = (GPImage) super.clone();

		if (filePoints != null) {
			p.filePoints = filePoints.clone();
		}

		return p;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		// Name length, then its chars via writeChars; "a.png" writes 5 and then five chars, and
		// null or an empty name both write 0.
		if (fileName == null) {
			out.writeInt(0);
		} else {
			out.writeInt(fileName.length());
			out.writeChars(fileName);
		}

		if (filePoints == null) {
			out.writeInt(0);
		} else {
			out.writeInt(filePoints.length);

			for (float cord : filePoints) {
				out.writeFloat(cord);
			}
		}
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		// A count of 0 leaves fileName and filePoints as they were, which on a new object is null.
		int indexCount = in.readInt();
		if (indexCount > 0) {
			char[] chars = new char[indexCount];
			for (int i = 0; i < indexCount; i++) {
				chars[i] = in.readChar();
			}

			fileName = new String(chars);
		}

		int filePointsCount = in.readInt();
		if (filePointsCount > 0) {
			filePoints = new float[filePointsCount];

			for (int i = 0; i < filePointsCount; i++) {
				filePoints[i] = in.readFloat();
			}
		}
	}

	public GPImageRenderer getRenderer(int componentIndex) {
		// The component index is ignored.
		return GPImageRenderer.getInstance(this);
	}

	public long getV() {
		return 8;
	}

	public GraphicFeatureEditor getEditor() {
		return GPImageEditor.getInstance(this);
	}

	public void toXML(TransformerHandler hd) throws SAXException {
		AttributesImpl attr = new AttributesImpl();
		attr.addAttribute("", "", "url", "CDATA", fileName);
		flagsToXML(attr);
		hd.startElement("", "", "GP_IMAGE", attr);

		// Each corner point writes its own element inside GP_IMAGE, followed by an optional
		// SETTINGS element.
		Iterator i = getPoints();
		while (i.hasNext()) {
			((Coordinate) i.next()).toXML(hd);
		}

		if (getSettings(false) != null) {
			hd.startElement("", "", "SETTINGS", new AttributesImpl());
			getSettings(false).toXML(hd);
			hd.endElement("", "", "SETTINGS");
		}

		hd.endElement("", "", "GP_IMAGE");
	}

	public PaintSettings getSettings(boolean clone) {
		// Only a clone request on an image without its own settings looks for a parent
		// GraphicObject whose parent holds layer settings, and uses that layer's image settings.
		if ((super.getSettings(false) == null) && clone) {
			if ((getParent() instanceof GraphicObject) && (getParent().getParent() != null)
					&& (getParent().getParent().getSettings(true) instanceof LayerSettings)) {
				return ((LayerSettings) getParent().getParent().getSettings(true)).getImageSettings(clone);
			}
		}

		return super.getSettings(clone);
	}

	public void newSettings() {
		setSettings(new ImageSettings());
	}

	/**
	 * Инициализация точек файла
	 */
	public void initFilePoints() {
		// For points 1 to 3, stores the row fraction (y minus bound min y) divided by height and
		// the column fraction (bound max x minus x) divided by width; in a bound from x 0 to 100
		// and y 0 to 50, point (25, 10) gives 0.2 and 0.75.
		BoundRect bound = getBound();
		double[] minPoints = bound.getMin();
		double[] maxPoints = bound.getMax();

		Coordinate c2 = getPoint(1);
		Coordinate c3 = getPoint(2);
		Coordinate c4 = getPoint(3);

		filePoints = new float[6];

		filePoints[0] = (float) ((c2.getY() - minPoints[1]) / bound.getHeight());
		filePoints[1] = (float) ((maxPoints[0] - c2.getX()) / bound.getWidth());

		filePoints[2] = (float) ((c3.getY() - minPoints[1]) / bound.getHeight());
		filePoints[3] = (float) ((maxPoints[0] - c3.getX()) / bound.getWidth());

		filePoints[4] = (float) ((c4.getY() - minPoints[1]) / bound.getHeight());
		filePoints[5] = (float) ((maxPoints[0] - c4.getX()) / bound.getWidth());
	}

	/**
	 * @return Возвращает filePoints.
	 */
	public float[] getFilePoints() {
		// Returns the live array, not a copy.
		return filePoints;
	}

	public void moveAffine(AffineTransform transform) {
		// The renderer gets the transform before the points are moved by the superclass.
		GPImageRenderer.getInstance(this).transform(transform);
		super.moveAffine(transform);
	}
	
	public String toString() {
		return "Растр:" + (fileName == null ? "" : fileName);
	}
}
