/*
 * Carries one movement step to the listeners: the map, the features to move, an offset in map
 * coordinates, the cursor's map coordinate and the zoom at that moment.
 */
package com.galsavex.wc.graphic2.model.moving.event;

import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;

import java.util.List;

/**
 * Класс события при перемещении объектов
 * 
 */
public class MovingEvent {
    private double dx;
    private double dy;
    private MMap map;
    /**
     * The list passed in is kept as it is, so listeners act on the caller's feature list.
     */
    private List<GraphicFeature> source;
    /**
     * Cursor position in map coordinates at the end of the step; DefaultMovingListener uses it as
     * the center of the snap search.
     */
    private Coordinate c;
    private double zoom;
    
    public MovingEvent(MMap m, List<GraphicFeature> s, double dx, double dy, Coordinate c, double z) {
        this.map = m;
        this.source = s;
        this.dx = dx;
        this.dy = dy;
        this.c = c;
        this.zoom = z;
    }
    
    public MMap getMap() {
        return this.map; 
    }
    
    public Coordinate getC() {
        return this.c;
    }

    public double getDX() {
        return this.dx;
    }

    public void setDX(double dx) {
        this.dx = dx;
    }

    public double getDY() {
        return this.dy;
    }

    public void setDY(double dy) {
        this.dy = dy;
    }

    public List<GraphicFeature> getSource() {
        return this.source;
    }

    public void setSource(List<GraphicFeature> source) {
        this.source = source;
    }
    
    /**
     * Returns true only if every feature is editable, or its nearest ancestor holding MapSettings
     * allows editing base objects. The walk climbs parent by parent until getSettings(true)
     * returns MapSettings.
     */
    public boolean isEditable() {
        for (int i = 0; i < source.size(); i++) {
            Settingsable parent = source.get(i).getParent();
            while(!(parent.getSettings(true) instanceof MapSettings)) {
                parent = parent.getParent();
            }
            if (source.get(i) == null ||
                    (!source.get(i).isEditable() &&
                    !((MapSettings)parent.getSettings(true)).getCanEditBaseObjects())) {
                return false;
            }
        }
        return true;
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

}
