/*
 * Draws one coordinate as a point symbol, optionally with a dashed selection frame and a numbered
 * label. getInstance picks the renderer class and binds the coordinate. draw resolves colour,
 * size, symbol type, frame flag and label flag from layered settings, projects the coordinate to a
 * screen point, and hands these to drawSymbol and drawSelectedPoint. draw saves the paint, colour
 * and stroke first and restores them on exit.
 */
package com.galsavex.wc.graphicrender.objectrenderer;

import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.simple.SimpleCoordinateRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class CoordinateRenderer extends GraphicFeatureRenderer 
{
	/**
	 * Точка по которой надо рисовать
	 */
	protected Coordinate coord;
	
	/**
	 * rendererType 0 returns a SimpleCoordinateRenderer and any other value returns a plain
	 * CoordinateRenderer; either way coord is set here, and draw and drawSelectedPoint read it.
	 */
	public static CoordinateRenderer getInstance(Coordinate coord, int rendererType)
	{
		CoordinateRenderer coordinateRenderer;
		
		switch(rendererType)
		{
			default:
				coordinateRenderer = new CoordinateRenderer();
				break;
			case 0: // simple
				coordinateRenderer = new SimpleCoordinateRenderer();
				break;
		}
		
		coordinateRenderer.coord = coord;
		
		return coordinateRenderer;
	}
	
	/**
	 * рисование
	 */
	public void draw(DrawParameters dp)
	{
		// A hidden coordinate returns before any setting is read or graphics state changed, so
		// nothing needs restoring.
		if(!coord.isVisible())
			return;
		
		
		// Base values come from the coordinate's settings queried with true. The blocks below
		// overwrite them in order (GPPoints parent, selection, active), so the last non-null
		// override wins. prefix is never overridden.
		int coordColor = ((CoordinateSettings)coord.getSettings(true)).getCoordColor(true);
		double coordSize = ((CoordinateSettings)coord.getSettings(true)).getCoordSize(true);
		int coordType = ((CoordinateSettings)coord.getSettings(true)).getCoordType(true);
		boolean viewSelPoint = ((CoordinateSettings)coord.getSettings(true)).getViewSelPoint(true);
		boolean drawNum = ((CoordinateSettings)coord.getSettings(true)).getDrawNum(true);
		String prefix = ((CoordinateSettings)coord.getSettings(true)).getPrefix(true);
		
		if(coord.getParent() instanceof GPPoints)
		{
			// Inside a GPPoints container the type comes from the grandparent's ObjectSettings,
			// but a non-null type in the coordinate's own settings (queried with false) takes
			// precedence.
			coordType = ((ObjectSettings)coord.getParent().getParent().getSettings(true)).getPointTypeInGPPoints(true);
			if (coord.getSettings(false) != null)
			{
				Integer coordType0 = ((CoordinateSettings)coord.getSettings(false)).getCoordType(false);
				if (coordType0 != null)
					coordType = coordType0;
			}
		}
		// Selection settings replace only their non-null values, so a partial selection style
		// keeps the coordinate's other values.
		if (coord.isSelected(false))
		{
			 Integer coordColor0 = PaintSettings.getSelectionSettings().getCoordColor(false);
			 if (coordColor0 != null)
				 coordColor = coordColor0;
			 Double coordSize0 = PaintSettings.getSelectionSettings().getCoordSize(false);
			 if (coordSize0 != null)
				 coordSize = coordSize0;
			 Integer coordType0 = PaintSettings.getSelectionSettings().getCoordType(false);
			 if (coordType0 != null)
				 coordType = coordType0;
			 Boolean viewSelPoint0 = PaintSettings.getSelectionSettings().getViewSelPoint(false);
			 if (viewSelPoint0 != null)
				 viewSelPoint = viewSelPoint0;
			 Boolean drawNum0 = PaintSettings.getSelectionSettings().getDrawNum(false);
			 if (drawNum0 != null)
				 drawNum = drawNum0;

		}
		// Runs after the selection block, so for a coordinate that is both selected and active,
		// active values win wherever both are non-null.
		if (coord.isActive(false))
		{
			 Integer coordColor0 = PaintSettings.getActiveSettings().getCoordColor(false);
			 if (coordColor0 != null)
				 coordColor = coordColor0;
			 Double coordSize0 = PaintSettings.getActiveSettings().getCoordSize(false);
			 if (coordSize0 != null)
				 coordSize = coordSize0;
			 Integer coordType0 = PaintSettings.getActiveSettings().getCoordType(false);
			 if (coordType0 != null)
				 coordType = coordType0;
			 Boolean viewSelPoint0 = PaintSettings.getActiveSettings().getViewSelPoint(false);
			 if (viewSelPoint0 != null)
				 viewSelPoint = viewSelPoint0;
			 Boolean drawNum0 = PaintSettings.getActiveSettings().getDrawNum(false);
			 if (drawNum0 != null)
				 drawNum = drawNum0;
		}
				
		
		Point pt = ProjectionTransform.convertCoordToPoint(dp.crs, coord, 
				dp.width, dp.height, dp.center, dp.scale);
		
		double x = pt.getX();
		double y = pt.getY();
		
		Paint paint = dp.g.getPaint();
		Color c = dp.g.getColor();
		Stroke st = dp.g.getStroke();
		
		dp.g.setStroke(new BasicStroke(0.5f));
		
		// This colour is the c that drawSymbol reads back as its outline and solid-fill colour.
		dp.g.setColor(new Color(coordColor));
		
		drawSymbol(dp, coordType, coordSize, x, y);
		
		// The dashed frame needs the coordinate to be selected or active, and viewSelPoint to be
		// true after the overrides.
		if (coord.isSelected(false) || coord.isActive(false))
			if (viewSelPoint)
				drawSelectedPoint(dp, coordSize);
		
		//** рисуем номер точки
		if(drawNum && coord.getPointScript() != null)
		{
			String contourPrefix = "";
			// A positive contour number adds "N." before the point number: prefix "P", contourNum
			// 2 and coordNum 5 give "P2.5"; contourNum 0 gives "P5".
			if (dp.contourNum > 0)
				contourPrefix = dp.contourNum + ".";
			// The resizable-font flag is saved, set to false while the label draws, and put back,
			// so the stored setting is left as it was.
			Boolean b = coord.getPointScript().getTextSettings().getResizableFont(false);
			coord.getPointScript().getTextSettings().setResizableFont(false);
			coord.getPointScript().setText(prefix+contourPrefix + coord.getCoordNum());
			coord.getPointScript().getRenderer(1).draw(dp);
			coord.getPointScript().getTextSettings().setResizableFont(b);
		}
		
		dp.g.setPaint(paint);
		dp.g.setColor(c);
		dp.g.setStroke(st);
	}
	
	/**
	 * Draws the symbol centred at (x, y). The colour current on entry, kept as c, is the outline
	 * colour. Hollow styles fill white first and then outline in c, so they hide whatever lies
	 * beneath. A coordType with no case, such as 0 or 5, draws nothing.
	 */
	protected void drawSymbol(DrawParameters dp, int coordType, double coordSize, double x, double y)
	{
		Color c = dp.g.getColor();
		double sin45;
		// cos 45° equals sin 45° (about 0.707); times the radius, it gives the x and y offsets of
		// the circle point at 45°.
		sin45 = Math.cos(Math.toRadians(45));
		// Millimetres to points: 72 points per inch over 25.4 mm per inch, so coordSize 2 gives a
		// diameter of about 5.67.
		double diameter = 72 / 25.4 * coordSize; // в пунктах;
		switch(coordType)
		{
			default:
				break;
			case 1:
				{
				Ellipse2D dot1 = new Ellipse2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
				dp.g.setColor(Color.white);
				dp.g.fill(dot1);
				dp.g.setColor(c);
				dp.g.draw(dot1);
				}
				break;
			// Solid styles 2 and 4 fill and then outline in the same colour, so the stroke grows
			// the shape by half its width on every side.
			case 2:
				Ellipse2D dot2 = new Ellipse2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
				dp.g.fill(dot2);
				dp.g.draw(dot2);
				break;			
			case 3:
				{
				Rectangle2D rect1 = new Rectangle2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
				dp.g.setColor(Color.white);
				dp.g.fill(rect1);
				dp.g.setColor(c);
				dp.g.draw(rect1);
				}
				break;
			case 4:
				Rectangle2D rect2 = new Rectangle2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
				dp.g.fill(rect2);
				dp.g.draw(rect2);
				break;
			// Circle with three radius-long spokes from the centre: one toward smaller y, and two
			// toward larger y at 45° to either side.
			case 20:
				{
					Ellipse2D dot = new Ellipse2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
					dp.g.setColor(Color.white);
					dp.g.fill(dot);
					dp.g.setColor(c);
					dp.g.draw(dot);
					
					
					//Первый вертикальный элемент
					Line2D line = new Line2D.Double(x, y - diameter/2, x, y);
					dp.g.draw(line);
					Line2D l = new Line2D.Double(x, y, x + diameter / 2 * sin45, y + diameter / 2 * sin45);
					dp.g.draw(l);
					Line2D l2 = new Line2D.Double(x, y, x - diameter / 2 * sin45, y + diameter / 2 * sin45);
					dp.g.draw(l2);									
				}				
				break;
			// One diagonal diameter between the 45° offsets (−0.707r, −0.707r) and (+0.707r,
			// +0.707r), both on the circle.
			case 13:
				{
					Ellipse2D dot = new Ellipse2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
					dp.g.setColor(Color.white);
					dp.g.fill(dot);
					dp.g.setColor(c);
					dp.g.draw(dot);
					Line2D line = new Line2D.Double(x - diameter / 2 * sin45, y - diameter / 2 * sin45, 
								x + diameter / 2 * sin45, y + diameter / 2 * sin45);
					dp.g.draw(line);
				}
				break;
			case 14:
				{
					Ellipse2D dot = new Ellipse2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
					dp.g.setColor(Color.white);
					dp.g.fill(dot);
					dp.g.setColor(c);
					dp.g.draw(dot);
					Line2D line = new Line2D.Double(x - diameter / 2, y, 
								x + diameter / 2, y);
					dp.g.draw(line);
				}
				break;
			case 15:
				{
					Ellipse2D dot = new Ellipse2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
					dp.g.setColor(Color.white);
					dp.g.fill(dot);
					dp.g.setColor(c);
					dp.g.draw(dot);
					Line2D line = new Line2D.Double(x - diameter / 2, y, 
							x + diameter / 2, y);
					dp.g.draw(line);
					Line2D line1 = new Line2D.Double(x, y - diameter / 2, 
							x, y + diameter / 2);
					dp.g.draw(line1);
				}
				break;
			case 16:
				{
					Ellipse2D dot = new Ellipse2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
					dp.g.setColor(Color.white);
					dp.g.fill(dot);
					dp.g.setColor(c);
					dp.g.draw(dot);
					// l is the half-length of a chord lying diameter/6 from the centre, so each
					// line ends on the circle: diameter 6 gives l = √(9 − 1) ≈ 2.83.
					double l = Math.abs(Math.sqrt((diameter / 2) * (diameter / 2) - (diameter/6) * (diameter/6)));
					Line2D line = new Line2D.Double(x - l, y - diameter / 6, 
							x + l, y - diameter / 6);
					dp.g.draw(line);
					Line2D line1 = new Line2D.Double(x - l, y + diameter / 6, 
							x + l, y + diameter / 6);
					dp.g.draw(line1);
				}
				break;
			case 17:
				{
					Ellipse2D dot = new Ellipse2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
					dp.g.setColor(Color.white);
					dp.g.fill(dot);
					dp.g.setColor(c);
					dp.g.draw(dot);
					double l = Math.abs(Math.sqrt((diameter / 2) * (diameter / 2) - (diameter/6) * (diameter/6)));
					Line2D line = new Line2D.Double(x - l, y - diameter / 6, 
							x + l, y - diameter / 6);
					dp.g.draw(line);
					Line2D line1 = new Line2D.Double(x - l, y + diameter / 6, 
							x + l, y + diameter / 6);
					dp.g.draw(line1);
					// Case 17 adds two vertical chords at x ± diameter/6 with the same l, making
					// four chords in a grid.
					Line2D line2 = new Line2D.Double(x - diameter / 6, y - l, 
							x - diameter / 6, y + l);
					dp.g.draw(line2);
					Line2D line3 = new Line2D.Double(x + diameter / 6, y - l, 
							x + diameter / 6, y + l);
					dp.g.draw(line3);
				}
				break;
			// Same as case 13 with the diagonal mirrored: it runs from larger y on the left to
			// smaller y on the right.
			case 18:
				{
					Ellipse2D dot = new Ellipse2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
					dp.g.setColor(Color.white);
					dp.g.fill(dot);
					dp.g.setColor(c);
					dp.g.draw(dot);
					Line2D line = new Line2D.Double(x - diameter / 2 * sin45, y + diameter / 2 * sin45, 
								x + diameter / 2 * sin45, y - diameter / 2 * sin45);
					dp.g.draw(line);
				}
				break;
			// Horizontal diameter plus one radius from the centre toward larger y.
			case 19:
				{
					Ellipse2D dot = new Ellipse2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
					dp.g.setColor(Color.white);
					dp.g.fill(dot);
					dp.g.setColor(c);
					dp.g.draw(dot);
					Line2D line = new Line2D.Double(x - diameter / 2, y, 
								x + diameter / 2, y);
					dp.g.draw(line);
					Line2D line2 = new Line2D.Double(x, y, 
							x, y + diameter / 2);
					dp.g.draw(line2);
				}
				break;
			// Equilateral triangle of side diameter, centred on (x, y). The variable sin30 holds
			// tan 30° ≈ 0.577, so the apex is at y − 0.577·d and the base at y + 0.289·d, a height
			// of 0.866·d.
			case 22:
				{
					double const30 = Math.cos(Math.toRadians(30));
					double sin30 = Math.tan(Math.toRadians(30));
					GeneralPathDouble triangle = new GeneralPathDouble();

					// Определяем координаты вершин треугольника
					triangle.moveTo(x, y - diameter / 2 / const30);
					triangle.lineTo(x - diameter / 2, y + sin30 * (diameter / 2));
					triangle.lineTo(x + diameter / 2, y + sin30 * (diameter / 2));
					triangle.lineTo(x, y - diameter / 2 / const30);

					triangle.closePath();

					// Закрашиваем треугольник
					dp.g.setColor(Color.white);
					dp.g.fill(triangle);

					// Рисуем контур треугольника
					dp.g.setColor(c);
					dp.g.draw(triangle);
				}
				break;
			// Same triangle as case 22, filled solid in c with no separate outline.
			case 23:
				{
					double const30 = Math.cos(Math.toRadians(30));
					double sin30 = Math.tan(Math.toRadians(30));
					GeneralPathDouble triangle = new GeneralPathDouble();

					// Определяем координаты вершин треугольника
					triangle.moveTo(x, y - diameter / 2 / const30);
					triangle.lineTo(x - diameter / 2, y + sin30 * (diameter / 2));
					triangle.lineTo(x + diameter / 2, y + sin30 * (diameter / 2));
					triangle.lineTo(x, y - diameter / 2 / const30);

					triangle.closePath();

					// Закрашиваем треугольник
					dp.g.setColor(c);
					dp.g.fill(triangle);
				}
				break;
			// Cases 25, 26 and 27 repeat the hollow circle, square and triangle and add a filled
			// dot 1 unit wide at the centre in c.
			case 25:
				{
					Ellipse2D dot1 = new Ellipse2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
					dp.g.setColor(Color.white);
					dp.g.fill(dot1);
					dp.g.setColor(c);
					dp.g.draw(dot1);
					dot1 = new Ellipse2D.Double(x - 0.5, y - 0.5, 1, 1);
					dp.g.fill(dot1);
				}
				break;
			case 26:
				{
					Rectangle2D rect1 = new Rectangle2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
					dp.g.setColor(Color.white);
					dp.g.fill(rect1);
					dp.g.setColor(c);
					dp.g.draw(rect1);
					Ellipse2D dot1 = new Ellipse2D.Double(x - 0.5, y - 0.5, 1, 1);
					dp.g.fill(dot1);
				}
				break;
			case 27:
				{
					double const30 = Math.cos(Math.toRadians(30));
					double sin30 = Math.tan(Math.toRadians(30));
					GeneralPathDouble triangle = new GeneralPathDouble();

					// Определяем координаты вершин треугольника
					triangle.moveTo(x, y - diameter / 2 / const30);
					triangle.lineTo(x - diameter / 2, y + sin30 * (diameter / 2));
					triangle.lineTo(x + diameter / 2, y + sin30 * (diameter / 2));
					triangle.lineTo(x, y - diameter / 2 / const30);

					triangle.closePath();

					// Закрашиваем треугольник
					dp.g.setColor(Color.white);
					dp.g.fill(triangle);

					// Рисуем контур треугольника
					dp.g.setColor(c);
					dp.g.draw(triangle);
					Ellipse2D dot1 = new Ellipse2D.Double(x - 0.5, y - 0.5, 1, 1);
					dp.g.fill(dot1);
				}
				break;
			// The cross, 1.5·diameter long, is drawn before the white-filled circle, so only the
			// arm ends outside the circle stay visible, each reaching diameter/4 past it.
			case 28:
				{
					// рисуем линии креста (в полтора раза шире диаметра)
					double l = diameter * 1.5;
					GeneralPathDouble line = new GeneralPathDouble();
					line.moveTo(x - l/2, y);
					line.lineTo(x + l/2, y);
					line.moveTo(x, y - l/2);
					line.lineTo(x, y + l/2);
					dp.g.setColor(c);
					dp.g.draw(line);
					
					Ellipse2D dot1 = new Ellipse2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
					dp.g.setColor(Color.white);
					dp.g.fill(dot1);
					dp.g.setColor(c);
					dp.g.draw(dot1);
				}
				break;
			// Case 29 is case 28 plus the 1-unit centre dot.
			case 29:
				{
					// рисуем линии креста (в полтора раза шире диаметра)
					double l = diameter * 1.5;
					GeneralPathDouble line = new GeneralPathDouble();
					line.moveTo(x - l/2, y);
					line.lineTo(x + l/2, y);
					line.moveTo(x, y - l/2);
					line.lineTo(x, y + l/2);
					dp.g.setColor(c);
					dp.g.draw(line);
					
					Ellipse2D dot1 = new Ellipse2D.Double(x - diameter/2, y - diameter/2, diameter, diameter);
					dp.g.setColor(Color.white);
					dp.g.fill(dot1);
					dp.g.setColor(c);
					dp.g.draw(dot1);
					dot1 = new Ellipse2D.Double(x - 0.5, y - 0.5, 1, 1);
					dp.g.fill(dot1);
				}
				break;
		}
	}
	
	/**
	 *	 Рисует точку для выделенного объекта
	 */
	protected void drawSelectedPoint(DrawParameters dp, double coordSize)
	{
		//пунктир с равной заполненностью
		float dash2[] = {2, 2};
		// Dashed 0.5-wide stroke, 2 units on and 2 off, starting at phase 0.
		java.awt.BasicStroke selectionDashedStroke = new java.awt.BasicStroke(
				0.5f,                      // Width
				java.awt.BasicStroke.CAP_BUTT,    // End cap
				java.awt.BasicStroke.JOIN_BEVEL,    // Join style
				0f,                     // Miter limit
				dash2,                        // Dash pattern
				0f);	
		
		Stroke tempStroke = dp.g.getStroke();
		dp.g.setStroke(selectionDashedStroke);		
		
		// Restoring the Paint at the end also undoes the colour set below, since
		// Graphics2D.setColor replaces the Paint.
		Paint tempPaint = dp.g.getPaint();
		// If no non-null line colour is set, the frame keeps the current colour, which when called
		// from draw is coordColor. The active check runs second, so it wins when both apply.
		if (coord.isSelected(false))
		{
			Integer i = PaintSettings.getSelectionSettings().getLineColor(false);
			if (i != null)
				dp.g.setColor(new Color(i));
		}
		
		if (coord.isActive(false))
		{
			Integer i = PaintSettings.getActiveSettings().getLineColor(false);
			if (i != null)
				dp.g.setColor(new Color(i));
		}
		
		// The point is projected again from coord with the same parameters that draw used.
		Point pt = ProjectionTransform.convertCoordToPoint(dp.crs, coord, 
				dp.width, dp.height, dp.center, dp.scale);
		
		// Two points wider than the symbol, so the frame sits about one point outside it on each
		// side: coordSize 2 gives about 7.67.
		double diameter = 72 / 25.4 * coordSize + 2; // в пунктах;
		Rectangle2D rect = new Rectangle2D.Double(pt.getX() - diameter/2, pt.getY()-diameter/2, diameter, diameter);
		
		dp.g.draw(rect);
		
		dp.g.setPaint(tempPaint);
		
		dp.g.setStroke(tempStroke);	
		
	}

}
