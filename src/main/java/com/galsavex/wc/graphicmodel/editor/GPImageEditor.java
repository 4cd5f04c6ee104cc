/*
 * Hit testing for an image feature using only its bounding rectangle; scale, precision and marker
 * size play no part in either test. edit does nothing and isSelect throws
 * UnsupportedOperationException.
 */
package com.galsavex.wc.graphicmodel.editor;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Frame;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Image editor; intersection tests use the image bounds.
 */
public class GPImageEditor implements GraphicFeatureEditor {

	private GPImage image;

	public static GPImageEditor getInstance(GPImage img) {
		GPImageEditor ie = new GPImageEditor();
		ie.image = img;
		return ie;
	}

	public void edit(Frame context) {
	}

	public boolean isSelect(DrawParameters dp, Coordinate pt) {
		throw new UnsupportedOperationException("Method isSelect() not yet implemented.");
	}

	public boolean intersects(BoundRect r, double scale, int precision, double sz, boolean topLevel) throws GraphicException {
		return image.getBound().intersects(r);
	}

	public boolean intersects(Area shape, double scale, int precision, double sz, boolean topLevel) throws GraphicException {
		BoundRect bf = image.getBound();
		// The bound becomes a Rectangle2D from its minimum corner, width and height, so
		// Area.intersects can test it against the area's interior.
		Rectangle2D r = new Rectangle2D.Double(bf.getMin()[0],bf.getMin()[1],bf.getWidth(),bf.getHeight());
		return shape.intersects(r);
	}
}
