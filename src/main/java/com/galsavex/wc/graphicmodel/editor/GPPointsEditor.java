/*
 * Hit-tests a point collection by asking each point's own editor whether it meets a rectangle or
 * an area, and answers true at the first point that does. The instance only holds the collection
 * given to the factory.
 */
package com.galsavex.wc.graphicmodel.editor;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Frame;
import java.awt.geom.Area;

public class GPPointsEditor implements GraphicFeatureEditor {

	private GPPoints points = null;
	
	public static GPPointsEditor getInstance(GPPoints points){
		GPPointsEditor res = new GPPointsEditor();
		res.points = points;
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
		// Points are checked in index order, and the caller's isSymbol is replaced by false; an
		// empty collection falls through to false.
		for (int i = 0; i < points.numPoints(); i++) {
			if (points.getPoint(i).getEditor().intersects(rect, scale, symbolType, symbolSize, false))
				return true;
		}
		
		return false;
	}
	
	@Override
	public boolean intersects(Area area, double scale, int symbolType,
			double symbolSize, boolean isSymbol) throws GraphicException {
		// Same per-point scan as the rectangle overload, but against an arbitrary area.
		for (int i = 0; i < points.numPoints(); i++) {
			if (points.getPoint(i).getEditor().intersects(area, scale, symbolType, symbolSize, false))
				return true;
		}
		
		return false;
	}
	

}
