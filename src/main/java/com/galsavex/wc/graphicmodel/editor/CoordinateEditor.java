/*
 * Hit testing for a single point feature. Each intersects method first checks the point's own
 * marker against the query region. If that misses, it checks the point's label script, but only
 * when the point's settings say numbers are drawn. A scale of -1 makes both tests succeed at once.
 * edit and isSelect throw UnsupportedOperationException.
 */
package com.galsavex.wc.graphicmodel.editor;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Frame;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public class CoordinateEditor implements GraphicFeatureEditor {
	private Coordinate coord;

	public static GraphicFeatureEditor getInstance(Coordinate coord) {
		CoordinateEditor ceditor = new CoordinateEditor();
		ceditor.coord = coord;
		return ceditor;
	}

	public void edit(Frame pfr) {
		throw new UnsupportedOperationException("Method edit() not yet implemented.");
	}

	public boolean isSelect(DrawParameters context, Coordinate co) {
		throw new UnsupportedOperationException("Method isSelect() not yet implemented.");
	}

	public boolean intersects(BoundRect r, double scale, final int precision, double sz, boolean topLevel) throws GraphicException {
		if (scale == -1)
			return true;
		
		// marker size converted with 72 / 25.4 points per millimetre
		double msize = sz * 2.834645669291339 / scale;

		Rectangle2D rect;
		// The marker is a square of side msize centred on the point: sz 2 at scale 1 gives a side
		// near 5.67, spanning about 2.83 on each side.
		rect = new Rectangle2D.Double(coord.getX() - msize / 2, coord.getY() - msize / 2,
				msize, msize);

		if (rect.intersects(r.getJavaPrimitive().getBounds2D())) {
			return true;
		} else {
			try {
				// When the settings are null, numVisible stays false and only the marker counts.
				CoordinateSettings coordinateSettings = (CoordinateSettings) coord.getSettings(true);
				boolean numVisible = false;
				if (coordinateSettings != null)
					numVisible = coordinateSettings.getDrawNum(true);
				if (!numVisible)
					return false;

				if (coord.getPointScript() != null) {
					if (coord.getPointScript().getEditor().intersects(r, scale, precision, sz, false))
						return true;
					else
						return false;
				}
			} catch (NullPointerException nex) {
				// A NullPointerException anywhere in the settings or script chain is printed and
				// the test falls through to false.
				nex.printStackTrace();
			}
			return false;
		}
	}

	public boolean intersects(Area a, double scale, final int precision, double sz, boolean topLevel) throws GraphicException {
		if (scale == -1)
			return true;

		// The point's shape depends on scale, precision and sz. It is intersected on a new Area,
		// so the caller's area a is left unchanged, and any overlap counts as a hit.
		Shape sh = coord.getJavaPrimitive(scale, precision, sz);
		Area bsh = new Area(sh);
		bsh.intersect(a);

		if (!bsh.isEmpty()) {
			return true;
		} else {
			try {
				CoordinateSettings coordinateSettings = (CoordinateSettings) coord.getSettings(true);
				boolean numVisible = false;
				if (coordinateSettings != null)
					numVisible = coordinateSettings.getDrawNum(true);
				if (!numVisible)
					return false;

				if (coord.getPointScript() != null) {
					if (coord.getPointScript().getEditor().intersects(a, scale, precision, sz, false))
						return true;
					else
						return false;
				}
			} catch (NullPointerException nex) {
				nex.printStackTrace();
			}
		}
		return false;
	}

}
