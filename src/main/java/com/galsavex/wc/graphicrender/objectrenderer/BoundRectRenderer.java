/*
 * Draws a bounding rectangle as a thin light-gray outline with a small square marker at each of
 * its four corners. getInstance binds the rectangle, and draw projects its min and max corners to
 * screen points, paints, then restores the caller's colour and stroke.
 */
package com.galsavex.wc.graphicrender.objectrenderer;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.Stroke;

public class BoundRectRenderer extends GraphicFeatureRenderer {

	/**
	 * BoundRect, который нужно отрисовать
	 */
	private BoundRect boundRect;
	
	/**
	 * One 0.5-wide stroke shared by every instance.
	 */
	private final static BasicStroke stroke =
		new BasicStroke(0.5f);
		
	public static BoundRectRenderer getInstance(BoundRect boundRect)
	{
		BoundRectRenderer boundRectRenderer = new BoundRectRenderer();
		
		boundRectRenderer.boundRect = boundRect;
		
		return boundRectRenderer;
		
	}
	
	public void draw(DrawParameters dp) 
	{
		Point min_pt = ProjectionTransform.convertCoordToPoint(dp.crs, 
				CoordinateFactory.newAdvancedCoordinate(boundRect.getMin()),
				dp.width, dp.height, dp.center, dp.scale);
		
		int min_x = min_pt.x;
		int min_y = min_pt.y;
		
		Point max_pt = ProjectionTransform.convertCoordToPoint(dp.crs, 
				CoordinateFactory.newAdvancedCoordinate(boundRect.getMax()),
				dp.width, dp.height, dp.center, dp.scale);
		
		int max_x = max_pt.x;
		int max_y = max_pt.y;
		
		
		Color c = dp.g.getColor();
		Stroke s = dp.g.getStroke();
		
		dp.g.setColor(Color.lightGray);
		dp.g.setStroke(stroke);
		
		// min and abs keep the width and height non-negative whichever projected corner ends up
		// smaller: corners at (10,40) and (50,20) give a rectangle from (10,20), 40 wide and 20
		// high.
		dp.g.drawRect(Math.min(min_x, max_x), Math.min(min_y, max_y), Math.abs(max_x - min_x), Math.abs(max_y - min_y));
		//рисуем маркеры по углам
		dp.g.drawRect(min_x - 3, min_y - 3, 6, 6);
		// Each marker is a 6×6 square centred on one of the four min/max corner combinations.
		dp.g.drawRect(min_x - 3, max_y - 3, 6, 6);
		dp.g.drawRect(max_x - 3, min_y - 3, 6, 6);
		dp.g.drawRect(max_x - 3, max_y - 3, 6, 6);
		
		dp.g.setColor(c);
		dp.g.setStroke(s);
		
	}

}
