/*
 * Hit-tests a whole graphic object in three stages. The object's overall bound must meet the
 * query, then its texts are tried when it has a script and its settings show text, and finally
 * either a symbol marker or its contours decide. In symbol mode, a square or circle around the
 * centre of the bound without texts is tested instead of the geometry. Otherwise, non-polygon
 * contours are tested one by one through their own editors, and all polygons are handed together
 * to a GPPolygonsEditor so that holes are weighed against their outer rings.
 */
package com.galsavex.wc.graphicmodel.editor;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Frame;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class GraphicObjectEditor implements GraphicFeatureEditor {

	private GraphicObject object = null;
	
	public static GraphicObjectEditor getInstance(GraphicObject object){
		GraphicObjectEditor res = new GraphicObjectEditor();
		res.object = object;
		return res;
	}
	
	@Override
	public void edit(Frame frame) {
		
		
	}

	@Override
	public boolean isSelect(DrawParameters dp, Coordinate cursor) {
		throw new UnsupportedOperationException("Method isSelect() not yet implemented.");
	}

	@Override
	public boolean intersects(BoundRect rect, double scale, int symbolType,
			double symbolSize, boolean isSymbol) throws GraphicException {

		// The cheap bound test comes first; a miss here skips all texts and contours.
		if (!object.getBound().intersects(rect))
			return false;

		if (object.getScript() != null && object.getSettings(true).getShowText(true)){
			for (GPText text : object.getScript().getPrimitives()) {
				// Any text hit wins before symbol mode is considered, and texts are always asked
				// with isSymbol false.
				if (text.getEditor().intersects(rect, scale, symbolType, symbolSize, false))
					return true;
			}	
		}
		
		if (isSymbol) {
			Shape obj = null;
			
			// The half size comes from the object's own settings rather than the symbolSize
			// argument, divided by scale: a size of 10 at scale 2 gives halfDiam 5 and a marker 10
			// units wide.
			double halfDiam = object.getSettings(true).getSymbolSize(true)/scale;
			final double startX = object.getBoundWithoutTexts().getCenter().getX();
			final double startY = object.getBoundWithoutTexts().getCenter().getY();
			
			// Case 0 is a square centred on the centre. Types
			// 1 and 2 are circles and every other type is a centred square.
			switch (symbolType) {
				case 0:
					obj = new Rectangle2D.Double(startX - halfDiam, startY - halfDiam, halfDiam*2, halfDiam*2);
					break;
				case 1:
					obj = new Ellipse2D.Double(startX - halfDiam, startY - halfDiam, 2*halfDiam, 2*halfDiam);
					break;
				case 2:
					obj = new Ellipse2D.Double(startX - halfDiam, startY - halfDiam, 2*halfDiam, 2*halfDiam);
					break;
				case 3:
					obj = new Rectangle2D.Double(startX - halfDiam, startY - halfDiam, 2*halfDiam, 2*halfDiam);
					break;
				case 4:
					obj = new Rectangle2D.Double(startX - halfDiam, startY - halfDiam, 2*halfDiam, 2*halfDiam);
					break;
				default:
					obj = new Rectangle2D.Double(startX - halfDiam, startY - halfDiam, 2*halfDiam, 2*halfDiam);
					break;
			}
			
			// The marker is compared with the bounding box of the rectangle's Java shape.
			return obj.intersects(rect.getJavaPrimitive().getBounds2D());
		}
		else{
			ArrayList<GPPolygon> polygons = new ArrayList<GPPolygon>();
			
			for (int i = 0; i < object.numContours(); i++) {
				GraphicPrimitive cur = object.getContour(i);
				// Polygons are collected rather than tested singly so that holes can cancel hits
				// on their outer rings.
				if (cur instanceof GPPolygon)
					polygons.add((GPPolygon)cur);
				else if (cur.getEditor().intersects(rect, scale, symbolType, symbolSize, false))
					return true;
			}
			
			GPPolygon[] arrayPoly = new GPPolygon[polygons.size()];
			for (int i = 0; i < polygons.size(); i++) {
				arrayPoly[i] = polygons.get(i);
			}
			
			// With no polygon contours the array is empty, and the group editor returns false. The
			// object's hash code is passed as the group's hash.
			return GPPolygonsEditor.getInstance(arrayPoly, object.hashCode()).intersects(rect, scale,
					symbolType, symbolSize, false);
		}
	}

	@Override
	public boolean intersects(Area area, double scale, int symbolType,
			double symbolSize, boolean isSymbol) throws GraphicException {
		Rectangle2D rect  = area.getBounds2D();
		// The area's bounding box, given as its min and max corners, serves the bound prefilter; a
		// hit there does not mean the area itself reaches the object.
		BoundRect bound = new BoundRect(rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMaxY());
		
		if (!object.getBound().intersects(bound))
			return false;

		if (object.getScript() != null && object.getSettings(true).getShowText(true)){
			for (GPText text : object.getScript().getPrimitives()) {
				if (text.getEditor().intersects(area, scale, symbolType, symbolSize, false))
					return true;
			}	
		}
		
		if (isSymbol) {
			Shape obj = null;
			
			// Here the half size is the symbolSize argument divided by scale, unlike the rectangle
			// overload, which reads it from the object's settings.
			double halfDiam = symbolSize/scale;
			final double startX = object.getBoundWithoutTexts().getCenter().getX();
			final double startY = object.getBoundWithoutTexts().getCenter().getY();
			
			switch (symbolType) {
				case 0:
					obj = new Rectangle2D.Double(startX - halfDiam, startY - halfDiam, halfDiam*2, halfDiam*2);
					break;
				case 1:
					obj = new Ellipse2D.Double(startX - halfDiam, startY - halfDiam, 2*halfDiam, 2*halfDiam);
					break;
				case 2:
					obj = new Ellipse2D.Double(startX - halfDiam, startY - halfDiam, 2*halfDiam, 2*halfDiam);
					break;
				case 3:
					obj = new Rectangle2D.Double(startX - halfDiam, startY - halfDiam, 2*halfDiam, 2*halfDiam);
					break;
				case 4:
					obj = new Rectangle2D.Double(startX - halfDiam, startY - halfDiam, 2*halfDiam, 2*halfDiam);
					break;
				default:
					obj = new Rectangle2D.Double(startX - halfDiam, startY - halfDiam, 2*halfDiam, 2*halfDiam);
					break;
			}
			
			// The marker is tested against the area's bounding box, not the area's exact outline.
			return obj.intersects(rect);
		}
		else{
			ArrayList<GPPolygon> polygons = new ArrayList<GPPolygon>();
			
			for (int i = 0; i < object.numContours(); i++) {
				GraphicPrimitive cur = object.getContour(i);
				if (cur instanceof GPPolygon)
					polygons.add((GPPolygon)cur);
				else if (cur.getEditor().intersects(area, scale, symbolType, symbolSize, false))
					return true;
			}
			
			GPPolygon[] arrayPoly = new GPPolygon[polygons.size()];
			for (int i = 0; i < polygons.size(); i++) {
				arrayPoly[i] = polygons.get(i);
			}
			
			return GPPolygonsEditor.getInstance(arrayPoly, object.hashCode()).intersects(area, scale,
					symbolType, symbolSize, false);
		}
	}
}
