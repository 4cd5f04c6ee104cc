/*
 * An ellipse primitive described by one center point, a width, a height and a rotation angle. Its
 * Java shape is built on demand and cached together with the distance it was made for. Changing
 * the size or the angle clears that cache. Area and intersection tests use the built shape, and
 * the hole flag and draw index travel with serialization.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.AreaSettings;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;

public class GPEllipse extends GraphicPrimitive implements AreaPrimitive {

	private static final long serialVersionUID = 934749325389646712L;

	private double width;

	private double height;

	/**
	 * Rotation about the center, in radians, as passed to AffineTransform.getRotateInstance.
	 */
	private double angle;

	private boolean hole; // Является ли дыркой

	/**
	 * Stored and serialized only; nothing here uses it for drawing.
	 */
	private int drawIndex = 0;

	public GPEllipse() {
	}

	public GPEllipse(Coordinate center, double width, double height, double angle) {
		addPoint(center);
		this.width = width;
		this.height = height;
		this.angle = angle;
	}

	public Coordinate getCenter() {
		return getPoint(0);
	}

	public void setCenter(Coordinate center) {
		setPoint(0, center);
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
		resetJavaPrimitive();
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
		resetJavaPrimitive();
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
		resetJavaPrimitive();
	}

	public void setHole(boolean hole) {
		this.hole = hole;
	}

	public boolean isHole() {
		return hole;
	}

	public int getDrawIndex() {
		return drawIndex;
	}

	public void setDrawIndex(int drawIndex) {
		this.drawIndex = drawIndex;
	}

	public double area() {
		// Area is measured on the outline path of the shape built for distance -1.
		return GraphicMath.getStaticInstance().areaOfPathIterator(getJavaPrimitive(-1).getPathIterator(null));
	}

	public Shape getJavaPrimitive(double distance) {
		// A cached shape built for another distance is dropped and built again.
		if (distance != getCacheDist()) {
			resetJavaPrimitive();
		}

		if (getJavaPrimitive() != null) {
			return getJavaPrimitive();
		}

		// Frame from the center and the sizes: center (10, 20), width 4, height 2 gives x 8, y 19,
		// 4 by 2; the ellipse is then turned about the center by angle, in radians.
		Shape e = AffineTransform.getRotateInstance(angle, getCenter().getX(), getCenter().getY()).createTransformedShape(
				new Ellipse2D.Double(getCenter().getX() - width / 2, getCenter().getY() - height / 2, width, height));
		setJavaPrimitive(e, distance);
		return e;
	}

	public Shape getBufferJavaPrimitive(double distance, double shift) {
		return null;
	}

	public GraphicPrimitive[] getBufferPrimitive(double distance) {
		return null;
	}

	public boolean intersects(BoundRect rect) throws GraphicException {
		// Tests against the rotated ellipse itself, not its bounding box.
		return getJavaPrimitive(-1).intersects(rect.getRect());
	}

	public Vector subtract(GraphicPrimitive poly) throws GraphicException {
		return null;
	}

	public Vector intersect(GraphicPrimitive poly) throws GraphicException {
		return null;
	}

	public void toXML(TransformerHandler hd) throws SAXException {
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// Order of fields must match readExternal: hole, draw index, width, height, angle.
		super.writeExternal(out);

		out.writeBoolean(hole);
		out.writeInt(drawIndex);
		out.writeDouble(width);
		out.writeDouble(height);
		out.writeDouble(angle);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		hole = in.readBoolean();
		drawIndex = in.readInt();
		width = in.readDouble();
		height = in.readDouble();
		angle = in.readDouble();
	}

	public void newSettings() {
		setSettings(new AreaSettings());
	}

}
