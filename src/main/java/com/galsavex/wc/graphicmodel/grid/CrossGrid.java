/*
 * Draws a cross at every grid node inside the viewport, with optional coordinate labels at each
 * node, using Grid's coordinate conversions and label drawing. It adds a crossSize parameter in
 * millimetres and switches coordinate labels on by default.
 */
package com.galsavex.wc.graphicmodel.grid;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.util.Parameter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class CrossGrid extends Grid {
    public CrossGrid() {
        name = "CROSS_GRID";
        setParameter(new Parameter(new Double(10.), "crossSize", "Размер креста(мм)"));
        // drawCoords is created by the Grid constructor, which has already run, so only its value
        // is changed here.
        getParameter("drawCoords").setValue(new Boolean(true));
    }

    public void draw(Graphics2D graphics, int viewportWidth, int viewportHeight, Coordinate centralPoint, double scaleFactor, int offsetX, int offsetY) {
        if (visible) {
        	// The upper-left pixel maps to the largest visible X and the smallest visible Y.
        	// Snapping that point to the step gives the node where the rows and columns start.
        	Point upperLeftPoint = new Point(0, 0);
            Coordinate maxVisCoord = convertPointToCoord
					(upperLeftPoint, 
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
            
            double gridDelta = scaleFactor * step;
            // Crosses closer than 2 pixels are not drawn at all; for example, step 100 at scale
            // 0.01 gives 1 pixel.
            if (gridDelta < 2)
                return;
            // Cells across the viewport plus one, and the loops add one more. For example, width
            // 800 and delta 50 give 17, so 18 columns are drawn, covering partial cells at the
            // edges.
            int viewportGridWidth = (int) (viewportWidth / gridDelta) + 1;
            int viewportGridHeight = (int) (viewportHeight / gridDelta) + 1;
            // half of the cross size, millimetres converted to points
            double lineMaxLength = 72 / 25.4 * Double.valueOf( (Double) getParameter("crossSize").getValue()).doubleValue() / 2;

            Color oldColor = graphics.getColor();
            Stroke oldStroke = graphics.getStroke();
            graphics.setColor((Color) getParameter("gridColor").getValue());
            graphics.setStroke(new BasicStroke(0.2f));

            Point2D.Double l1;
            for (int n = 0; n < viewportGridHeight + 1; n++) {
                // coordY holds the X (vertical) value of row n, which drops by step for each row
                // down the screen.
                double coordY = firstCoord.getX() - n * step;
                for (int m = 0; m < viewportGridWidth + 1; m++) {
                    l1 = new Point2D.Double(firstPoint.x + offsetX + m * gridDelta, firstPoint.y + offsetY + n * gridDelta);
                    double coordX = firstCoord.getY() + m * step;

                    Line2D.Double line_h, line_v;
                    // Each stroke extends lineMaxLength on both sides of the node, so the cross
                    // spans the full crossSize.
                    line_h = new Line2D.Double(l1.x, l1.y - lineMaxLength, l1.x, l1.y + lineMaxLength);
                    line_v = new Line2D.Double(l1.x - lineMaxLength, l1.y, l1.x + lineMaxLength, l1.y);
                    graphics.draw(line_h);
                    graphics.draw(line_v);

                    drawCoordTexts(graphics, viewportWidth, viewportHeight, centralPoint, scaleFactor, coordY, coordX, offsetX, offsetY);
                }
            }

            graphics.setColor(oldColor);
            graphics.setStroke(oldStroke);
        }
    }

    public String toString() {
        return LocaleResources.getString("report.grid.cross_grid");
    }
}
