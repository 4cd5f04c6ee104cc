/*
 * Hit-tests a text primitive. Unless the text's parent is a Coordinate, its first two points are
 * tested through their own editors. Otherwise, or when those miss, the result depends on the
 * text's border path, which counts only when it exists and the text is visible. Unlike the other
 * editors, this one passes the caller's isSymbol flag on unchanged to the point editors.
 */
package com.galsavex.wc.graphicmodel.editor;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Frame;
import java.awt.geom.Area;

public class GPTextEditor implements GraphicFeatureEditor {

	private GPText text = null;
	
	public static GPTextEditor getInstance(GPText text){
		GPTextEditor res = new GPTextEditor();
		res.text = text;
		return res;
	}

	@Override
	public void edit(Frame frame) {
		
		
	}

	@Override
	public boolean isSelect(DrawParameters dp, Coordinate cursor) {
		
		return false;
	}

	@Override
	public boolean intersects(BoundRect rect, double scale, int symbolType, double symbolSize, boolean isSymbol) throws GraphicException {

		// Fewer than two points means there is nothing to test, so the rectangle overload answers
		// false before reading point 1.
		if (text.numPoints() < 2)
			return false;
		
		if (!(text.getParent() instanceof Coordinate))
			if (text.getPoint(0).getEditor().intersects(rect, scale, symbolType, symbolSize, isSymbol))
				return true;
		
		if (!(text.getParent() instanceof Coordinate))
			if (text.getPoint(1).getEditor().intersects(rect, scale, symbolType, symbolSize, isSymbol))
				return true;
		
		GeneralPathDouble border = text.getBorder(); 
		if (null != border && text.isVisible())
			return border.intersects(rect.getRect());
		
		return false;
	}
	
	
	@Override
	public boolean intersects(Area area, double scale, int symbolType, double symbolSize, boolean isSymbol) throws GraphicException {

		if (!(text.getParent() instanceof Coordinate))
			if (text.getPoint(0).getEditor().intersects(area, scale, symbolType, symbolSize, isSymbol))
				return true;

		if (!(text.getParent() instanceof Coordinate))
			if (text.getPoint(1).getEditor().intersects(area, scale, symbolType, symbolSize, isSymbol))
				return true;
		
		GeneralPathDouble border = text.getBorder();
		if (null != border && text.isVisible()){
			// The border is turned into an Area and clipped to the query area; any non-empty
			// remainder is a hit.
			Area areaToChaeck = new Area(border);
			areaToChaeck.intersect(area);
			return !areaToChaeck.isEmpty();
		}			
		
		return false;
	}
}
