/*
 * Hit-tests a group of polygons, some of which may be holes, first by their filled shapes in draw
 * order and, only if that finds nothing, by each vertex through the vertex's own editor. With more
 * than one polygon, each goes into the slot named by its draw index, so the indices must be
 * exactly 0 to n-1 without repeats; a lone polygon goes to slot 0.
 */
package com.galsavex.wc.graphicmodel.editor;

import com.galsavex.wc.graphicmodel.AreaPrimitive;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Frame;
import java.awt.Shape;
import java.awt.geom.Area;

public class GPPolygonsEditor implements GraphicFeatureEditor {

	private GPPolygon[] polygons = null;
	private int hash = 0;
	
	public static GPPolygonsEditor getInstance(GPPolygon[] polygons, int hash){
		GPPolygonsEditor res = new GPPolygonsEditor();
		res.polygons = polygons;
		res.hash = hash;
		return res;
	}
	
	@Override
	public void edit(Frame frame) {
		
		throw new UnsupportedOperationException("Method edit() not yet implemented.");
	}

	@Override
	public boolean isSelect(DrawParameters dp, Coordinate cursor) {
		
		throw new UnsupportedOperationException("Method isSelect() not yet implemented.");
	}

	@Override
	public boolean intersects(BoundRect rect, double scale, int symbolType, double symbolSize, boolean isSymbol) throws GraphicException {

		boolean foundInside = false;
		
		GraphicPrimitive[] primitives = new GraphicPrimitive[polygons.length];
		
		// order the polygons by their draw index
		if (polygons.length == 1){
			primitives[0] = polygons[0];
		}
		else{
			for (int i = 0; i < polygons.length; i++) {
				primitives[polygons[i].getDrawIndex()] = polygons[i];
			}			
		}
		
		for (int i = 0; i < primitives.length; i++) {
			if (primitives[i].isVisible()){
				// The tolerance shrinks as scale grows: scale 2 gives 0.12, and scale 0.5 gives
				// 0.48.
				Shape curShape = primitives[i].getJavaPrimitive(0.24/scale);
				Area curArea = new Area(curShape);
				if (curArea.intersects(rect.getRect())){
					// The last visible polygon in draw order that meets the rectangle decides. A
					// hole among several polygons sets the flag false and anything else sets it
					// true, so an outer ring at index 0 and a hole at index 1 that both meet the
					// rectangle leave it false.
					if (!(((AreaPrimitive)primitives[i]).isHole() && polygons.length > 1))
						foundInside = true;
					else
						foundInside = false;
				}
			}
		}
		
		if (foundInside)
			return true;
		
		
			// Vertices are tried after any miss above, so a rectangle that touches only a vertex
			// still counts.
			for (int i = 0; i < polygons.length; i++) {
				GPPolygon cur = polygons[i];
				for (int j = 0; j < cur.numPoints(); j++) {
					if (cur.getPoint(j).getEditor().intersects(rect, scale, symbolType, symbolSize, false))
						return true;	
				}
			}
		
		return false;
	}
	
	
	@Override
	public boolean intersects(Area area, double scale, int symbolType, double symbolSize, boolean isSymbol) throws GraphicException {

		Area res = new Area();
		
		GraphicPrimitive[] primitives = new GraphicPrimitive[polygons.length];
		
		// order the polygons by their draw index
		if (polygons.length == 1){
			primitives[0] = polygons[0];
		}
		else{
			for (int i = 0; i < polygons.length; i++) {
				primitives[polygons[i].getDrawIndex()] = polygons[i];
			}			
		}
		
		for (int i = 0; i < primitives.length; i++) {
			if (primitives[i].isVisible()){
				Shape curShape = primitives[i].getJavaPrimitive(0.24/scale);
				Area curArea = new Area(curShape);
				// Visible shapes are clipped to the area and then added, or subtracted if they are
				// holes, in draw order, so a hole removes only what earlier polygons added.
				curArea.intersect(area);
				if (((AreaPrimitive)primitives[i]).isHole())
					res.subtract(curArea);
				else
					res.add(curArea);
			}
		}
		
		
		if (!res.isEmpty())
			return true;
		
		for (int i = 0; i < polygons.length; i++) {
			GPPolygon cur = polygons[i];
			for (int j = 0; j < cur.numPoints(); j++) {
				if (cur.getPoint(j).getEditor().intersects(area, scale, symbolType, symbolSize, false))
					return true;	
			}
		}
		
		return false;
	}
}
