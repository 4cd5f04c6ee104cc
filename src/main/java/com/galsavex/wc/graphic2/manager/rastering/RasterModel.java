/*
 * Holds the rasterisation state: the current list of raster points, a second list swapped in on a
 * mode change, the selected point, the raster image, the mode and the grid parameters. Each
 * mutating call updates the state and then fires a named event through its PropertyChangeSupport.
 * Point events carry the affected point or coordinate as the old value and, for create and move
 * events, a reused array as the new value. Coordinates given to it are rounded to the active map
 * layer's precision.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.util.Math2;

import java.awt.image.RenderedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 *
 * Модель
 */
public class RasterModel  {
    public static final String CREATE = "create";
    public static final String DELETE = "delete";
    public static final String MOVE_ONRASTER = "move_onraster";
    public static final String MOVE_ONPANEL = "move_onpanel";
    public static final String SELECT_POINT = "select_point";
    public static final String SELECT_COORD = "select_coord";
    public static final String CHANGE_RMODE = "change_rmode";

    private RenderedImage raster;
    private RasterController rasterController;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);



    /**
     * Holds the points of the current mode; swapRasterPoints holds those of the other mode until
     * setRasterMode swaps them back.
     */
    ArrayList<RasterPoint> rasterPoints = new ArrayList<RasterPoint>();
    ArrayList<RasterPoint> swapRasterPoints = new ArrayList<RasterPoint>();
    private RasterPoint selectedRasterPoint = null;

    //cbParams
    private int pat;
    private int gridDist;
    private int gridStartX;
    private int gridStartY;
    private int gridNumCellsX;
    private int gridNumCellsY;

    public static final int RMODE_MAIN = 1;
    public static final int RMODE_CUT = 2;
    /**
     * Starts at -1, which matches neither mode constant, until setRasterMode is called.
     */
    private int rasterMode = -1;

    RasterModel(RasterController rc) {
        rasterController = rc;
    }

    RenderedImage getRaster() {
        return raster;
    }

    public void setRaster(RenderedImage raster) {
        this.raster = raster;
    }



    void addPropertyChangeListener(PropertyChangeListener ac) {
        pcs.addPropertyChangeListener(ac);
    }

    public PropertyChangeSupport getPropertyChangeSupport() {
        return pcs;
    }

    void removePropertyChangeListener(PropertyChangeListener ac) {
        pcs.removePropertyChangeListener(ac);
    }

    void firePropertyChange(String label, Object oldValue, Object newValue) {
        pcs.firePropertyChange(label, oldValue, newValue);
    }

    ArrayList<RasterPoint> getRasterPoints() {
        return rasterPoints;
    }

    ArrayList<RasterPoint> getSwapRasterPoints() {
        return swapRasterPoints;
    }

    void setSwapRasterPoints(ArrayList<RasterPoint> swapRasterPoints) {
        this.swapRasterPoints = swapRasterPoints;
    }

    ArrayList getRasterPointsAsPoints() {
        return rasterPoints;
    }

    public RasterPoint getSelectedRasterPoint() {
        return selectedRasterPoint;
    }

    public void setSelectedRasterPoint(RasterPoint rtp) {
        this.selectedRasterPoint = rtp;
    }

    void swapRasterPoints() {
        ArrayList temp = rasterPoints;
        rasterPoints = swapRasterPoints;
        swapRasterPoints = temp;
    }

    /**
     * This array, like moveOnRasterCoords, is reused for every event, so listeners see only the
     * latest values.
     */
    int[] createCoords = {0, 0};
    void createRasterPoint(int x, int y, Coordinate coord) {
        setPrecision(coord);
        createCoords[0] = x;
        createCoords[1] = y;

        // Finds the lowest free number: with points named Точка 1 and Точка 3, Точка 1 matches, so
        // the name becomes Точка 2 and the scan restarts, and since nothing matches it the new
        // point gets Точка 2.
        String s = "Точка 1";
        int count = 1;
        for(int i = 0; i < rasterPoints.size(); i++) {
            if(rasterPoints.get(i).getName().equals(s)) {
                count++;
                s = "Точка " + String.valueOf(count);
                // restart the scan from the first point
                i = -1;
            }
        }

        RasterPoint item = new RasterPoint(s, x, y, coord, rasterController);
        rasterPoints.add(item);

        // CREATE fires before the SELECT_POINT event that selectRasterPoint then fires for the new
        // point.
        pcs.firePropertyChange(CREATE, item, createCoords);
        selectRasterPoint(item);
    }

    int[] moveOnRasterCoords = {0, 0};
    void moveRasterPointOnRaster(RasterPoint item, int x, int y) {
        moveOnRasterCoords[0] = x;
        moveOnRasterCoords[1] = y;
        // An item not in the list gives index -1, and get then throws IndexOutOfBoundsException.
        int i = rasterPoints.indexOf(item);
        rasterPoints.get(i).setLocation(x,y);
        pcs.firePropertyChange(MOVE_ONRASTER, item, moveOnRasterCoords);
    }

    void deleteRasterPoint(RasterPoint item) {
        rasterPoints.remove(item);
        // The selection is cleared without a SELECT_POINT event, and the DELETE event carries the
        // panel-move buffer as its new value.
        setSelectedRasterPoint(null);
        pcs.firePropertyChange(DELETE, item, moveOnPanelCoords);
    }

    double[] moveOnPanelCoords = {0d, 0d};
    void moveRasterCoordinateOnPanel(RasterCoordinate coord, double x, double y) {
        moveOnPanelCoords[0] = x;
        moveOnPanelCoords[1] = y;
        for(int i = 0; i < rasterPoints.size(); i++) {
            // Points are matched by identity. setX and setY each fire their own MOVE_ONPANEL
            // through the coordinate before this one, and the coordinate is rounded only after
            // both are set.
            if(rasterPoints.get(i).getCoord() == coord) {
                coord.setX(x);
                coord.setY(y);
                setPrecision(coord);
                pcs.firePropertyChange(MOVE_ONPANEL, coord, moveOnPanelCoords);
                return;
            }
        }
        // A coordinate owned by no point is only reported on standard error, its values are left
        // unchanged and no event fires.
        System.err.println("Error 437576209437609546043");
    }

    void selectRasterPoint(RasterPoint item) {
        this.selectedRasterPoint = item;
        // The new value is the SELECT_POINT name itself, so the event fires even when item is
        // null.
        pcs.firePropertyChange(SELECT_POINT, item, SELECT_POINT);
    }

    /**
     * Each call clears the selection and then swaps the two lists, whatever the previous mode was.
     * The event's old value is the list just put aside and its new value the list now active.
     */
    void setRasterMode(int mode) {
        this.rasterMode = mode;
        selectRasterPoint(null);
        swapRasterPoints();
        firePropertyChange(CHANGE_RMODE, swapRasterPoints, rasterPoints);
    }

    int getRasterMode() {
        return rasterMode;
    }

    /**
     * Rounding uses the pat of the map's active layer, read at each call.
     */
    private void setPrecision(Coordinate coord) {
        int pat = Graph.it().getCPane().getMMap().getActiveLayer().getPat();
        coord.setXY(Math2.round(coord.getX(), pat), Math2.round(coord.getY(), pat));
    }

    public int getPat() {
        return pat;
    }

    public void setPat(int pat) {
        this.pat = pat;
    }

    public int getGridDist() {
        return gridDist;
    }

    public void setGridDist(int gridDist) {
        this.gridDist = gridDist;
    }

    public int getGridStartX() {
        return gridStartX;
    }

    public void setGridStartX(int gridStartX) {
        this.gridStartX = gridStartX;
    }

    public int getGridStartY() {
        return gridStartY;
    }

    public void setGridStartY(int gridStartY) {
        this.gridStartY = gridStartY;
    }

    public int getGridNumCellsX() {
        return gridNumCellsX;
    }

    public void setGridNumCellsX(int gridNumCellsX) {
        this.gridNumCellsX = gridNumCellsX;
    }

    public int getGridNumCellsY() {
        return gridNumCellsY;
    }

    public void setGridNumCellsY(int gridNumCellsY) {
        this.gridNumCellsY = gridNumCellsY;
    }
}
