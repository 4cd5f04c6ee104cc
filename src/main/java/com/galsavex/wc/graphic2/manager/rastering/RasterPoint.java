/*
 * Pixel position on the raster, stored as the inherited Point, with a name, an error value and two
 * coordinates. The RasterCoordinate is built with the controller, and the separate Coordinate
 * comes from CoordinateFactory. Both start from the X and Y of the coordinate passed in, but
 * separate setters change them independently afterwards. The model is reached through the
 * controller.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;

import java.awt.Point;

public class RasterPoint extends Point {

    private String name = null;

    private final RasterCoordinate coord;

    private final Coordinate coeffedCoord;

    private double error = 0;

    private final RasterController rasterController;

    RasterPoint(final String name, final int x, final int y,
            final Coordinate coordinate,
            final RasterController rasterController) {
        super(x, y);
        this.name = name;
        this.rasterController = rasterController;
        coord = new RasterCoordinate(coordinate.getX(), coordinate.getY(),
                rasterController);

        // Created from the same X and Y as coord but as a distinct object, so setCoeffedCoordX/Y
        // do not alter coord.
        coeffedCoord = CoordinateFactory.newAdvancedCoordinate(coordinate
                .getX(), coordinate.getY());
    }

    String getName() {
        return name;
    }

    void setName(final String name) {
        this.name = name;
    }

    RasterCoordinate getCoord() {
        return coord;
    }

    void setCoordX(final double x) {
        coord.setX(x);
    }

    void setCoordY(final double y) {
        coord.setY(y);
    }

    Coordinate getCoeffedCoord() {
        return coeffedCoord;
    }

    void setCoeffedCoordX(final double x) {
        coeffedCoord.setX(x);
    }

    void setCoeffedCoordY(final double y) {
        coeffedCoord.setY(y);
    }

    double getError() {
        return error;
    }

    void setError(double error) {
        this.error = error;
    }

    /**
     * The setLocation overrides only delegate to Point, so they move the pixel position and leave
     * both coordinates untouched.
     */
    public void setLocation(final Point screenPoint) {
        super.setLocation(screenPoint);
    }

    public void setLocation(final int screenX, final int screenY) {
        super.setLocation(screenX, screenY);

    }

    public void setLocation(final double screenX, final double screenY) {
        super.setLocation(screenX, screenY);
    }

    public RasterModel getRasterModel() {
        return rasterController.getRasterModel();
    }

}
