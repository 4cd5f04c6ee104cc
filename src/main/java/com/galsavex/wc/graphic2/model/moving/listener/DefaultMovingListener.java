/*
 * Applies a moving event to each source feature. When the map settings enable attaching to points
 * and the cursor coordinate is known, a point feature is placed on the attach point that the map
 * finds near the cursor. Every other feature, and any point with no attach point found, is shifted
 * by the event's offset.
 */
package com.galsavex.wc.graphic2.model.moving.listener;

import com.galsavex.wc.graphic2.model.moving.event.MovingEvent;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;

import java.util.List;

/**
 * @see MovingListener
 * 
 */
public class DefaultMovingListener extends AbstractMovingListener {

    /**
     * The attach-to-points setting is read from the map's own settings on each feature. Point
     * features are recognised as Coordinate instances.
     */
    @Override
    /**
     * Обработчик события перемещения объектов на подложке
     * 
     * @param e - событие перемещения на подложке
     */
    public void move(MovingEvent e) {
        
        List source = e.getSource();
        for (int i = 0; i < source.size(); i++) {
            GraphicFeature tmp = ((GraphicFeature) source.get(i));
            if (((MapSettings)e.getMap().getSettings(false)).getAttachToPoints() && tmp instanceof Coordinate && e.getC() != null) {
                Coordinate c = (Coordinate)tmp;
                // The search box reaches 6/scale on each side of the cursor. For example, at scale
                // 2 and cursor (100,40) it spans (97,37) to (103,43).
                AdvancedCoordinate ac1 = CoordinateFactory.newAdvancedCoordinate((e.getC().getX() - 6.0/e.getMap().getScale()), (e.getC().getY() - 6.0/e.getMap().getScale()));
                AdvancedCoordinate ac2 = CoordinateFactory.newAdvancedCoordinate((e.getC().getX() + 6.0/e.getMap().getScale()), (e.getC().getY() + 6.0/e.getMap().getScale()));
                BoundRect br = new BoundRect(ac1, ac2);
                Coordinate newPoint = null;

                try {
                    // Any exception from the attach search is printed and treated as no attach
                    // point, so the point falls back to the plain offset.
                    newPoint = e.getMap().getAttach(br, true, getGraphicObject(c));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // An attach point sets the position outright and ignores dx and dy.
                if (newPoint != null) {
                    c.setX(newPoint.getX());
                    c.setY(newPoint.getY());
                } else {
                    tmp.move(e.getDX(), e.getDY());
                }
                
            } else {
                tmp.move(e.getDX(), e.getDY());
            }
        }
    }
    
    /**
     * Walks up the parent chain to the nearest GraphicObject, or returns null if there is none.
     */
    private GraphicObject getGraphicObject(Coordinate point) {
        Settingsable parent = point;
        while(parent != null && !(parent instanceof GraphicObject)) {
            parent = parent.getParent();
        }
        return (GraphicObject)parent;
    }

}
