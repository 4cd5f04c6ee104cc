/*
 * Draws full-width horizontal and full-height vertical lines through every grid node in the
 * viewport, with optional coordinate labels at each crossing. Node placement, pixel spacing and
 * the skip for spacing under 2 pixels follow the same steps as CrossGrid.
 */
package com.galsavex.wc.graphicmodel.grid;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class LineGrid extends Grid {

    public LineGrid() {
        this.name = "LINE_GRID";
    }

    public void draw(Graphics2D graphics, int viewportWidth, int viewportHeight, Coordinate centralPoint, double scaleFactor, int offsetX, int offsetY) {
        if (visible) {
        	Point upperLeftPoint = new Point(0, 0);
            Coordinate maxVisCoord = convertPointToCoord(
            		upperLeftPoint,  
            		viewportWidth, 
            		viewportHeight, 
            		centralPoint,
            		scaleFactor);
            Coordinate firstCoord = getFirstVisibleCoord(maxVisCoord);
            Point firstPoint = convertCoordToPoint(
            		firstCoord,
					viewportWidth,
					viewportHeight, 
					centralPoint,
					scaleFactor);
            double lineStepValue = scaleFactor * step;
            if (lineStepValue < 2)
                return;
            // Lines across the viewport plus one, and the loops add one more. For example, height
            // 600 with spacing 40 gives 16, so 17 horizontal lines are drawn.
            int gridWidth = (int) (viewportWidth / lineStepValue) + 1;
            int gridHeight = (int) (viewportHeight / lineStepValue) + 1;
            
            Color oldColor = graphics.getColor();
            Stroke oldStroke = graphics.getStroke();
            
            graphics.setColor((Color) getParameter("gridColor").getValue());
            graphics.setStroke(new BasicStroke(0.2f));

            Point2D.Double l0, l1;
            for (int y = 0; y < gridHeight + 1; y++) {
                // Horizontal lines span the whole width, so only offsetY moves them; coordY is the
                // X value of this row.
                l0 = new Point2D.Double(0, firstPoint.y + offsetY + y * lineStepValue);
                double coordY = firstCoord.getX() - y * step;
                graphics.draw(new Line2D.Double(0, l0.y, viewportWidth, l0.y));
                for (int x = 0; x < gridWidth + 1; x++) {
                    l1 = new Point2D.Double(firstPoint.x + offsetX + x * lineStepValue, firstPoint.y + offsetY + y * lineStepValue);
                    double coordX = firstCoord.getY() + x * step;
                    // Vertical lines are drawn only while handling the first row, so each one
                    // appears once.
                    if (y == 0)
                        graphics.draw(new Line2D.Double(l1.x, 0, l1.x, viewportHeight));
                    // Labels go at every crossing, with the row's X value passed first.
                    drawCoordTexts(
                    		graphics,
							viewportWidth,
							viewportHeight,
							centralPoint,
							scaleFactor, 
							coordY, 
							coordX, 
							offsetX, 
							offsetY);
                }
            }
            graphics.setColor(oldColor);
            graphics.setStroke(oldStroke);
        }
    }

    public String toString() {
        return LocaleResources.getString("report.grid.line_grid");
    }

}
