/*
 * Keeps a point contour on the map in step with the raster model. On a create event it appends the
 * new point's coordinate. On a panel-move event it copies the event's x and y into the moved
 * coordinate. Either way it marks the parent GraphicObject as having holes and recalculates its
 * bound. The parent must be a GraphicObject, and the create case also needs an MMap three levels
 * up.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RasterContour extends GPPoints implements PropertyChangeListener {

    RasterContour() {
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName() == RasterModel.CREATE) {
            this.addPoint(((RasterPoint) evt.getOldValue()).getCoord());
            GraphicObject.setHoles((GraphicObject) this.getParent(), true);
            GraphicUtils.calculateCoordNums(((MMap) this.getParent().getParent().getParent()), (GraphicObject) this.getParent(), 1, true);
            ((GraphicObject) this.getParent()).recalculateBound();
        } else if (evt.getPropertyName() == RasterModel.MOVE_ONPANEL) {
            RasterCoordinate coord = (RasterCoordinate) evt.getOldValue();
            double[] xy = (double[]) evt.getNewValue();
            coord.setXY(xy[0], xy[1]);
            GraphicObject.setHoles((GraphicObject) this.getParent(), true);
            ((GraphicObject) this.getParent()).recalculateBound();
        }
    }
}
