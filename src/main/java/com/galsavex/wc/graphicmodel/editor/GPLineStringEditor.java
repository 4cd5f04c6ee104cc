/*
 * Hit testing for a polyline. Each intersects method succeeds at once when the region's bounds
 * contain the line's bounds. Otherwise it walks the line's path segment by segment, and finally
 * tests each vertex's marker through that point's editor. The rectangle version checks each
 * segment as a Line2D. The Area version widens each segment into a thin quadrilateral and
 * intersects it with the area. edit does nothing and isSelect throws.
 */
package com.galsavex.wc.graphicmodel.editor;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Frame;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

public class GPLineStringEditor implements GraphicFeatureEditor {
	private GPLineString line;

	public static GPLineStringEditor getInstance(GPLineString gpLineString) {
		GPLineStringEditor gples = new GPLineStringEditor();
		gples.line = gpLineString;
		return gples;
	}

	public void edit(Frame pfr) {
	}

	public boolean isSelect(DrawParameters context, Coordinate co) {
		throw new UnsupportedOperationException("Method isSelect() not yet implemented.");
	}

	public boolean intersects(BoundRect r, double scale, final int precision, double sz, boolean topLevel) throws GraphicException {
		if (r.getRect().contains(line.getBound().getRect()))
			return true;

		// Each segment runs from the previous end point to the next, using only elements 0 and 1
		// of each segment's coordinate array.
		java.awt.Shape sh = line.getJavaPrimitive(-1.0);
		PathIterator it = sh.getPathIterator(null);
		double[] segCws = new double[6];
		// The first path entry only supplies the start point; the loop begins with the second.
		it.currentSegment(segCws);
		it.next();
		while (!it.isDone()) {
			double[] segNxt = new double[6];
			it.currentSegment(segNxt);
			it.next();
			Line2D lnSegm = new Line2D.Double(segCws[0], segCws[1], segNxt[0], segNxt[1]);
			if (lnSegm.intersects(r.getRect())) {
				return true;
			}
			segCws = segNxt;
		}

		// When no segment hits, a vertex can still be hit through its marker, whose size depends
		// on scale and sz.
		for (int i = 0; i < line.numPoints(); i++) {
			if (line.getPoint(i).getEditor().intersects(r, scale, precision, sz, false))
				return true;
		}

		return false;
	}

	public boolean intersects(Area a, double scale, final int precision, double sz, boolean topLevel) throws GraphicException {
		if (a.getBounds2D().contains(line.getBound().getRect()))
			return true;

		java.awt.Shape sh = line.getJavaPrimitive(-1.0);
		PathIterator it = sh.getPathIterator(null);
		double[] segCws = new double[6];
		it.currentSegment(segCws);
		it.next();
		// The strip width is one unit divided by scale, so at scale 4 each segment is widened by
		// 0.25.
		double scl = 1.0 / scale;
		GeneralPathDouble rects = new GeneralPathDouble();
		Area bsh;
		// each segment is widened into a thin polygon of one pixel and tested against the area
		while (!it.isDone()) {
			double[] segNxt = new double[6];
			it.currentSegment(segNxt);
			it.next();

			// A vertical segment, with equal x at both ends, is widened in x, because widening it
			// in y would enclose no area; every other segment is widened upward in y.
			if (segNxt[0] - segCws[0] == 0) {
				rects = new GeneralPathDouble();
				rects.moveTo(segNxt[0], segCws[1]);
				rects.lineTo(segNxt[0], segNxt[1]);
				rects.lineTo(segNxt[0] + scl, segNxt[1]);
				rects.lineTo(segNxt[0] + scl, segCws[1]);
				rects.closePath();
			} else {
				rects = new GeneralPathDouble();
				rects.moveTo(segCws[0], segCws[1]);
				rects.lineTo(segNxt[0], segNxt[1]);
				rects.lineTo(segNxt[0], segNxt[1] + scl);
				rects.lineTo(segCws[0], segCws[1] + scl);
				rects.closePath();
			}
			bsh = new Area(rects);
			bsh.intersect(a);

			if (!bsh.isEmpty()) {
				return true;
			}
			segCws = segNxt;
		}

		for (int i = 0; i < line.numPoints(); i++) {
			if (line.getPoint(i).getEditor().intersects(a, scale, precision, sz, false))
				return true;
		}

		return false;
	}

}
