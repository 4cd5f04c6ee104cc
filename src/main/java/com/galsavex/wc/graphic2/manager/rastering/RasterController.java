/*
 * Mediates between the raster dialog, the model and the main graphic panel: each point action
 * updates the model, asks the dialog to recalculate its error and usually redraws the panel. A new
 * point placed at the map centre, or a point moved while isToWatchMove is set, gets its map
 * coordinate derived from the first two points by mapPanelPoint, provided two points already
 * exist. setRasterModel must be called before any action.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.util.MeasureConverter;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.util.Math2;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 *
 * Контроллер.
 * Действует намного уже, по сравнению с RasterModel.
 */
class RasterController {
    public static final int WARP_POLYNOMIAL = 0;
    public static final int WARP_PERSPECTIVE = 1;    
    public static final int WARP_GRID = 2;

    private final RasterDialog rasterDialog;
    private RasterModel model;

    /**
     * When true, moving a point on the raster also re-derives its map coordinate from the first
     * two points.
     */
    boolean isToWatchMove = false;

    public int warpType = WARP_POLYNOMIAL;

    RasterController(RasterDialog rasterDialog) {
        this.rasterDialog = rasterDialog;
    }

    public void setRasterModel(RasterModel model) {
        this.model = model;
    }

    public RasterDialog getRasterDialog() {
        return rasterDialog;
    }

    public RasterModel getRasterModel(){
        return model;
    }

    void createRasterPoint(int x, int y, Coordinate coord) {
        double vectorData[] = null;
        // The identity check means only the very object returned as the map centre triggers
        // derivation, and the size test counts the points that exist before the new one is added.
        if( this.model.getRasterPoints()!=null && this.model.getRasterPoints().size()>1 && coord == Graph.it().getCPane().getMMap().getCenter()) {
            vectorData = mapPanelPoint(x, y,
                    new java.awt.geom.Point2D.Double(this.model.getRasterPoints().get(0).getX(), this.model.getRasterPoints().get(0).getY() ), 
                    new java.awt.geom.Point2D.Double(this.model.getRasterPoints().get(1).getX(), this.model.getRasterPoints().get(1).getY() ), 
                    new Point2D.Double(x, y), 
                    new Point2D.Double(this.model.getRasterPoints().get(0).getCoord().getX(), this.model.getRasterPoints().get(0).getCoord().getY()), 
                    new Point2D.Double(this.model.getRasterPoints().get(1).getCoord().getX(), this.model.getRasterPoints().get(1).getCoord().getY()), 
                    this.model.getRasterPoints().get(0).getCoord() );
        }

        model.createRasterPoint(x, y, coord);

        GraphicPanel g = Graph.it().getCPane();
        // The model selects the new point on creation, so this is the point just added; a derived
        // value replaces its map coordinate before the editor marks it.
        Coordinate coord2 = this.model.getSelectedRasterPoint().getCoord();
        if(vectorData!=null) coord2.setXY(vectorData[0], vectorData[1]);
        Point p = MeasureConverter.getPointByCoord( g.getMMap().getCurrentCRS(), coord2, g);
        g.getObjectEditor().choosePoints(p, null);
        this.rasterDialog.calcError();
        g.draw(3);
    }

    /**
     * Maps a panel point to map coordinates with a similarity transform fixed by the first two
     * points. The panel distance from the first point is scaled by map length over panel length.
     * Its direction is the map angle of the first-to-second segment plus the panel angle between
     * the new point and the second point, seen from the first. Example: a panel length of 100, a
     * map length of 50 and a distance of 40 give 20 map units, and with a total angle of 0 the
     * result is the first coordinate plus 20 in Y.
     */
    private double[] mapPanelPoint(int x, int y, Point2D panelPointP, Point2D panelPointPP, Point2D panelPointA, Point2D coordinatePointP, Point2D coordinatePointPP, RasterCoordinate coordA) {
        double Snl = Point.distance(panelPointP.getX(), panelPointP.getY(), panelPointPP.getX(), panelPointPP.getY());
        double Na = Point.distance(panelPointP.getX(), panelPointP.getY(), panelPointA.getX(), panelPointA.getY());
        double A_KyS = Math2.getAngle(panelPointP.getX(), panelPointP.getY(), panelPointA.getX(), panelPointA.getY())-Math2.getAngle(panelPointP.getX(), panelPointP.getY(), panelPointPP.getX(), panelPointPP.getY());
        // Arguments are passed Y first, unlike in the panel angles above.
        double S_KyS = Math2.getAngle(coordinatePointP.getY(), coordinatePointP.getX(), coordinatePointPP.getY(), coordinatePointPP.getX());
        double Sl = Point.distance(coordinatePointP.getX(), coordinatePointP.getY(), coordinatePointPP.getX(), coordinatePointPP.getY());
         double corner = S_KyS+A_KyS;
         double CCC = Na/(Snl/Sl);
         double sss = CCC*Math.cos(corner);
         double aaa = CCC*Math.sin(corner);
         // Sine goes to X and cosine to Y, matching the swapped argument order of the map angle.
         return new double[]{coordA.getX()+aaa, coordA.getY() + sss};
    }

    void deleteRasterPoint(RasterPoint item) {
        model.deleteRasterPoint(item);
        this.rasterDialog.calcError();
    }

    void moveRasterPointOnRaster(RasterPoint item, int x, int y) {
        double vectorData[] = null;
        if(isToWatchMove && this.model.getRasterPoints()!=null && this.model.getRasterPoints().size()>1) {
            vectorData = mapPanelPoint(x, y,
                    new java.awt.geom.Point2D.Double(this.model.getRasterPoints().get(0).getX(), this.model.getRasterPoints().get(0).getY() ), 
                    new java.awt.geom.Point2D.Double(this.model.getRasterPoints().get(1).getX(), this.model.getRasterPoints().get(1).getY() ), 
                    new Point2D.Double(x, y), 
                    new Point2D.Double(this.model.getRasterPoints().get(0).getCoord().getX(), this.model.getRasterPoints().get(0).getCoord().getY()),
                    new Point2D.Double(this.model.getRasterPoints().get(1).getCoord().getX(), this.model.getRasterPoints().get(1).getCoord().getY()),
                    this.model.getRasterPoints().get(0).getCoord() );
        }
        model.moveRasterPointOnRaster(item, x, y);
     final   Coordinate coord2 = item.getCoord();
     // Replaces the point's map coordinate with the derived value.
     if(vectorData!=null) coord2.setXY(vectorData[0], vectorData[1]);
        this.rasterDialog.calcError();
                

        GraphicPanel g = Graph.it().getCPane();
        g.draw(3);
    }

    void moveRasterCoordinateOnPanel(RasterCoordinate coord, double x, double y) {
        model.moveRasterCoordinateOnPanel(coord, x, y);
        this.rasterDialog.calcError();
    }

    /**
     * The model is told only when the selection actually changes, so no repeated select event
     * fires; manual selections also move the panel editor's chosen point to the coordinate.
     */
    void selectRasterPoint(RasterPoint item, boolean manual) {
        if(item == null) {
            if (model.getSelectedRasterPoint()!=null)
                model.selectRasterPoint(item);
        }  else {
            if (item != model.getSelectedRasterPoint())
                model.selectRasterPoint(item);
        }

        if(manual) {
            GraphicPanel g = Graph.it().getCPane();
            RasterCoordinate coord = null;
            if(item!=null) {
                coord = item.getCoord();
                Point p = MeasureConverter.getPointByCoord(g.getMMap().getCurrentCRS(), coord, g);
                g.getObjectEditor().choosePoints(p, coord);
            } else {
                // With no item, the editor gets a point at Integer.MIN_VALUE on both axes and no
                // coordinate.
                g.getObjectEditor().choosePoints(new Point(Integer.MIN_VALUE,Integer.MIN_VALUE), null);
            }
            g.draw(3);
        }
    }
}
