/*
 * Contract for hit-testing a graphic feature against either a bounding rectangle or an arbitrary
 * Area at a given scale and symbol style. The shown implementations combine these calls, with a
 * compound feature asking the editors of its parts.
 */
package com.galsavex.wc.graphicmodel.editor;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Frame;
import java.awt.geom.Area;

public interface GraphicFeatureEditor {

	public abstract void edit(Frame frame);
	
	public abstract boolean isSelect(DrawParameters dp, Coordinate cursor);
	
	public abstract boolean intersects(BoundRect rect, double scale, int symbolType,
			double symbolSize, boolean isSymbol) throws GraphicException;

	public abstract boolean intersects(Area area, double scale, int symbolType,
			double symbolSize, boolean isSymbol) throws GraphicException;
	
}
