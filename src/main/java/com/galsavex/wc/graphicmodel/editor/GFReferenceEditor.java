/*
 * Hit testing for a reference feature, which carries text, settings and a list of contours. Each
 * intersects method reads font, text and orientation from the settings and measures the text with
 * font metrics from a static one-pixel image. An automatic orientation is resolved from the
 * direction of the first contour. The method then tests the reference's own geometry and, if that
 * misses, each visible contour through its own editor. The Area version shifts the reference by
 * the orientation offset divided by scale for its own test, then shifts it back. edit does nothing
 * and isSelect always returns false.
 */
package com.galsavex.wc.graphicmodel.editor;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ReferenceSettings;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

public class GFReferenceEditor implements GraphicFeatureEditor {
	private GFReference reference;

	/**
	 * One image and Graphics are shared by every instance; they only supply FontMetrics for
	 * measuring text and are never drawn on.
	 */
	private static BufferedImage bim = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
	private static Graphics g = bim.createGraphics();

	public static GFReferenceEditor getInstance(GFReference gfreference) {
		GFReferenceEditor greferenceeditor = new GFReferenceEditor();
		greferenceeditor.reference = gfreference;
		return greferenceeditor;
	}

	public void edit(Frame context) {
	}

	public boolean isSelect(DrawParameters dp, com.galsavex.wc.graphicmodel.coordinate.Coordinate pt) {
		return false;
	}

	public boolean intersects(BoundRect r, double scale, final int precision, double sz, boolean topLevel) throws GraphicException {

		double tx = 0, ty = 0;
		Font f = ((ReferenceSettings) reference.getSettings(true)).getTextFont(true);
		String text = reference.getText();

		FontMetrics fm = g.getFontMetrics(f);
		// The width of these text bounds feeds the offsets of the LEFT_ orientations.
		Rectangle2D bounds = fm.getStringBounds(text, g);

		int orientation = ((ReferenceSettings) reference.getSettings(true)).getRefOrientation(true);

		// AUTO_ORIENTATION is resolved to LEFT_UP or RIGHT_UP by the direction of the first contour
		if (orientation == ReferenceSettings.AUTO_ORIENTATION) {
			if (reference.getContoursList().size() > 0) {
				Coordinate pt1 = reference.getPoint(0);
				Coordinate pt2 = reference.getContoursList().get(0).getPoint(1);
				if (pt1.getY() < pt2.getY()) {
					orientation = ReferenceSettings.LEFT_UP_ORIENTATION;
				} else {
					orientation = ReferenceSettings.RIGHT_UP_ORIENTATION;
				}
			} else {
				// With no contours there is no direction to follow, so RIGHT_UP is used.
				orientation = ReferenceSettings.RIGHT_UP_ORIENTATION;
			}
		}

		switch (orientation) {
			case ReferenceSettings.RIGHT_UP_ORIENTATION:
				tx = f.getSize() / 10;
				ty = f.getSize() / 3;
				break;
			case ReferenceSettings.LEFT_UP_ORIENTATION:
				tx = f.getSize() / 10;
				ty = -(bounds.getWidth() + f.getSize() / 3);
				break;
			case ReferenceSettings.RIGHT_DOWN_ORIENTATION:
				tx = -(f.getSize() * 1.0);
				ty = f.getSize() / 3;
				break;
			case ReferenceSettings.LEFT_DOWN_ORIENTATION:
				tx = -f.getSize() * 1.0;
				ty = -(bounds.getWidth() + f.getSize() / 3);
				break;
		}

		int alignment = ((ReferenceSettings) reference.getSettings(true)).getTextAligment(true);

		// The reference's own geometry is tested through the editor it returns for argument true,
		// with topLevel false.
		if (reference.getEditor(true).intersects(r, scale, precision, sz, false)) {
			return true;
		} else {

			// The alignment read from the settings is written back into the reference's text
			// settings before the contours are tested.
			reference.getTextSettings().setTextAligment(new Integer(alignment));

			//testing referencable contours
			final List geopath = reference.getContoursList();
			// Contours are tested in list order, and the first visible one that hits ends the
			// search; hidden contours never count.
			for (int i = 0; i < geopath.size(); i++) {
				GraphicFeature gf = (GraphicFeature) geopath.get(i);
				if (gf.isVisible() && gf.getEditor().intersects(r, scale, precision, sz, false)) {
					return true;
				}
			}

		}
		return false;
	}

	public boolean intersects(Area sh, double scale, final int precision, double sz, boolean topLevel) throws GraphicException {
	  double tx = 0,ty = 0;
	  Font f = ((ReferenceSettings)reference.getSettings(true)).getTextFont(true);
	  String text = reference.getText();

	  FontMetrics fm = g.getFontMetrics(f);
	  Rectangle2D bounds = fm.getStringBounds(text, g);

	  int orientation = ((ReferenceSettings)reference.getSettings(true)).getRefOrientation(true);

	  // AUTO_ORIENTATION is resolved to LEFT_UP or RIGHT_UP by the direction of the first contour
	  if (orientation == ReferenceSettings.AUTO_ORIENTATION) {
	    if (reference.getContoursList().size()>0) {
	      Coordinate pt1 = reference.getPoint(0);
	      Coordinate pt2 = (reference.getContoursList().get(0)).getPoint(1);
	      if (pt1.getY() < pt2.getY()) {
	        orientation = ReferenceSettings.LEFT_UP_ORIENTATION;
	      } else {
	        orientation = ReferenceSettings.RIGHT_UP_ORIENTATION;
	      }
	    } else {
	      orientation = ReferenceSettings.RIGHT_UP_ORIENTATION;
	    }
	  }

	  switch (orientation) {
	    case ReferenceSettings.RIGHT_UP_ORIENTATION:
	      // Integer font size is divided as double. A size of 12 gives tx 1.2 and ty 4.0;
	      // the LEFT_ orientations also subtract the string width from ty. Other orientations leave
	      // both at 0.
	      tx = (double)f.getSize()/10;
	      ty = (double)f.getSize()/3;
	      break;
	    case ReferenceSettings.LEFT_UP_ORIENTATION:
	      tx = (double)f.getSize()/10;
	      ty = -(bounds.getWidth()+(double)f.getSize()/3);
	      break;
	    case ReferenceSettings.RIGHT_DOWN_ORIENTATION:
	      tx = -(double)f.getSize()*1.0;
	      ty = (double)f.getSize()/3;
	      break;
	    case ReferenceSettings.LEFT_DOWN_ORIENTATION:
	      tx = -(double)f.getSize()*1.0;
	      ty = -(bounds.getWidth()+(double)f.getSize()/3);
	      break;
	  }

	  int alignment = ((ReferenceSettings)reference.getSettings(true)).getTextAligment(true);

	  // Offsets are divided by scale: font size 12 at scale 2 shifts the reference by 0.6 in x and
	  // 2.0 in y for the test.
	  reference.move(tx/scale,ty/scale);
	  if (reference.getEditor(true).intersects(sh, scale, precision, sz, false)) {
	    // The border is read while the reference is shifted and set again after the reverse move,
	    // so it ends as it was during the test.
	    GeneralPathDouble border = reference.getBorder();
	    reference.move(-tx/scale,-ty/scale);
	    reference.setBorder(border);
	    return true;
	  }else {
	    GeneralPathDouble border = reference.getBorder();
	    // The shift is undone on this path too, so neither outcome leaves the reference moved.
	    reference.move(-tx/scale,-ty/scale);
	    reference.setBorder(border);
	    reference.getTextSettings().setTextAligment(new  Integer(alignment));

	    //testing referencable contours
	    java.util.List geopath = reference.getContoursList();
	    for (int i = 0;i<geopath.size();i++){
	      GraphicFeature gf = (GraphicFeature)geopath.get(i);
	      if( gf.isVisible() && gf.getEditor().intersects(sh, scale, precision, sz, false) ) {
	        return true;
	      }
	    }

	  }

	  return false;
	}

}
