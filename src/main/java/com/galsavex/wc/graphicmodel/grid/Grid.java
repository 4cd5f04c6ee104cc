/*
 * Base for grids drawn over a map viewport. It keeps the step, visibility, shift and angle values,
 * plus named parameters for colour, label display and label font. It also supplies conversions
 * between map coordinates and pixels, and the label drawing that subclasses call from draw. Map X
 * runs up the screen and map Y runs right, with the central coordinate at the viewport's centre.
 */
package com.galsavex.wc.graphicmodel.grid;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.util.Parameter;
import com.galsavex.wc.util.ParamsObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public abstract class Grid extends ParamsObject {
    public static final int LINE_TYPE_GRID = 0;
    public static final int CROSS_TYPE_GRID = 1;
    protected double deltaX = 0;
    protected double deltaY = 0;
    protected double angle = 0;
    protected double step = 100;
    protected boolean visible = false;
    private DecimalFormat df;
    public String name;

    protected Grid() {
        super();
        // Uses '.' as the decimal separator whatever the default locale, and prints whole values
        // without a trailing separator.
        df = new DecimalFormat();
        df.setDecimalSeparatorAlwaysShown(false);
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        this.setParameter(new Parameter(Color.gray, "gridColor", "Цвет"));
        this.setParameter(new Parameter(Boolean.FALSE, "drawCoords", "Показать координаты"));
        setParameter(new Parameter(new Font("Serif", Font.PLAIN, 10), "coordsFont", "Шрифт"));
    }

    public abstract void draw(Graphics2D graphics, int viewportWidth, int viewportHeight, Coordinate centralPoint, double scaleFactor, int offsetX, int offsetY);

    /**
     * Truncates each component toward zero to a multiple of step: with step 100, X 1234.5 becomes
     * 1200 and X -150 becomes -100.
     */
    protected Coordinate getFirstVisibleCoord(Coordinate firstCoord) {
        int n = (int) (firstCoord.getX() / step);
        int m = (int) (firstCoord.getY() / step);
        return CoordinateFactory.newAdvancedCoordinate(n * step, m * step);
    }

    /**
     * Y maps to the horizontal pixel and X to the vertical one, inverted. For example, viewport
     * 800x600, centre (0,0), scale 2, X 10 and Y 20 give pixel (440, 280). Results are truncated
     * to int.
     */
    protected Point convertCoordToPoint(Coordinate mmCoords, int viewportWidth, int viewportHeight, Coordinate centralMmCoords, double scaleFactor) {
    	int pixX = (int) (viewportWidth/2
    			+ ((mmCoords.getY() - centralMmCoords.getY()) * scaleFactor));
    	int pixY = (int) (viewportHeight/2
    			- ((mmCoords.getX() - centralMmCoords.getX()) * scaleFactor));
        return new Point(pixX, pixY);
    }

    /**
     * Inverse of convertCoordToPoint: with the same viewport, centre and scale, pixel (0,0) gives
     * X 150 and Y -200.
     */
    protected Coordinate convertPointToCoord(Point pixPoint, int viewportWidth, int viewportHeight, Coordinate centralMmPoint,
            double scaleFactor) {
        double mmCoordY = centralMmPoint.getY()
        		+ ((pixPoint.x - viewportWidth / 2) / scaleFactor);
        double mmCoordX = centralMmPoint.getX()
        		- ((pixPoint.y - viewportHeight / 2) / scaleFactor);
        return CoordinateFactory.newAdvancedCoordinate(mmCoordX, mmCoordY);
    }

    protected void drawCoordTexts(Graphics2D graphics, int viewportWidth, int viewportHeight, Coordinate centralPoint, double scaleFactor, double coordX, double coordY, int offsetX,
            int offsetY) {
        // coordX is the vertical value and coordY the horizontal one, and both labels are drawn
        // only when drawCoords is true.
        if (((Boolean) getParameter("drawCoords").getValue()).booleanValue()) {
            Font oldFont = graphics.getFont();
            graphics.setFont((Font) getParameter("coordsFont").getValue());
            
            Point coordPoint = convertCoordToPoint(
            		CoordinateFactory.newAdvancedCoordinate(coordX, coordY),
					viewportWidth, 
					viewportHeight, 
					centralPoint, 
					scaleFactor);

            String coordYString = df.format(coordY);
            // The Y label's right edge ends one pixel left of the node, and its baseline sits 4
            // pixels above it.
            int stringWidth = (int) graphics.getFont().getStringBounds(
            		coordYString,
            		graphics.getFontRenderContext())
            		.getWidth() + 1;
            graphics.drawString(coordYString,
            		coordPoint.x + offsetX - stringWidth,
					coordPoint.y + offsetY - 4);
            
            String coordXString = df.format(coordX);
            // h is the X label's unrotated width plus 2. Rotated by 270 degrees, the text reads
            // upward from its start, so starting h below the node makes it end 2 pixels under the
            // node, 2 pixels to its left.
            int h = (int) (graphics.getFont().getStringBounds(
            				coordXString,
							graphics.getFontRenderContext())
							.getWidth() + 2);
            graphics.setFont(graphics.getFont().deriveFont(
            		AffineTransform.getRotateInstance(Math.toRadians(270))));
            graphics.drawString(coordXString, coordPoint.x + offsetX - 2,
            		coordPoint.y + offsetY + h);
            // Restores the caller's font so the rotated font does not carry into later drawing.
            graphics.setFont(oldFont);
        }
    }

    public void setStep(double step) {
        this.step = step;
    }

    public double getStep() {
        return step;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean equals(Object o) {
        if (o != null && this.getClass().equals(o.getClass())) {
            // Visibility, shifts and angle are not compared; two grids match on class, name, step
            // and parameter map only.
            return name.equals( ((Grid) o).name) && step == ((Grid) o).step && map.equals( ((Grid) o).map);
        }
        return false;
    }

    /**
     * These shifts are in coordinate units; of the grids here, only RasterGrid applies them,
     * scaled to pixels.
     */
    public double getDeltaX() {
        return deltaX;
    }

    public void setDeltaX(double deltaX) {
        this.deltaX = deltaX;
    }

    public double getDeltaY() {
        return deltaY;
    }

    public void setDeltaY(double deltaY) {
        this.deltaY = deltaY;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }
}
