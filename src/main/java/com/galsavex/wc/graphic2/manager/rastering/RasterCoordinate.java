/*
 * A map coordinate owned by a raster point that reports its own edits. Setting X or Y recalculates
 * the dialog's error and fires a panel-move event carrying this coordinate and its current X and
 * Y. Activation changes fire a select event. These need the constructor that takes a controller,
 * because the no-argument one leaves the controller and the buffer null.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate2D;

public class RasterCoordinate extends AdvancedCoordinate2D {
    private final RasterController rasterController;

    /**
     * One buffer is reused for every event, so a listener that keeps it sees later values.
     */
    private final double[] tXY;

    RasterCoordinate(double x, double y, RasterController rasterController) {
        super();
        super.setXY(x, y);
        tXY = new double[2];
        this.rasterController = rasterController;
    }

    public RasterCoordinate() {
        super();
        rasterController = null;
        tXY = null;
    }

    public void setX(double x) {
        super.setX(x);
        tXY[0] = getX();
        tXY[1] = getY();
        rasterController.getRasterDialog().calcError();
        rasterController.getRasterModel().firePropertyChange(RasterModel.MOVE_ONPANEL, this, tXY);
    }

    public void setActive(boolean active, boolean notifyDialog) {
        // Activation acts only once the coordinate sits in a RasterContour, and the event fires
        // before the state changes and only when it does change.
        if (!(getParent() instanceof RasterContour)) {
            return;
        }
        if (active && !isActive(false)) {
            rasterController.getRasterModel().firePropertyChange(RasterModel.SELECT_COORD, this, Boolean.TRUE);
            super.setActive(true, notifyDialog);
        } else if (!active && isActive(false)) {
            rasterController.getRasterModel().firePropertyChange(RasterModel.SELECT_COORD, this, Boolean.FALSE);
            super.setActive(false, notifyDialog);
        }
    }

    public void setY(double y) {
        super.setY(y);
        tXY[0] = getX();
        tXY[1] = getY();
        rasterController.getRasterDialog().calcError();
        rasterController.getRasterModel().firePropertyChange(RasterModel.MOVE_ONPANEL, this, tXY);
    }
}
