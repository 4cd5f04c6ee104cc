/*
 * Numbering counters: one map-wide number plus per-layer numbers keyed by the current layer id.
 * setCurrentLayerId must be called first, because the layer getter and setter both act on that id.
 */
package com.galsavex.wc.graphic2.model;

import java.util.HashMap;

public class Numeration {
    private int mapNumeration = 1;
    private HashMap layerNumeration = new HashMap();
    private int currentLayerId;


    public Numeration() {
    }


    public int getMapNumeration() {
        return mapNumeration;
    }

    public void setMapNumeration(int number) {
        mapNumeration = number;
    }


    /**
     * A layer that has never been numbered starts at 1.
     */
    public int getLayerNumeration() {
        Object o = layerNumeration.get(getCurrentLayerId());
        return o == null ? 1 : ((Integer) o).intValue();
    }

    public void setLayerNumeration(int number) {
        layerNumeration.put(getCurrentLayerId(), number);
    }


    public int getCurrentLayerId() {
        return currentLayerId;
    }

    public void setCurrentLayerId(int currentLayerId) {
        this.currentLayerId = currentLayerId;
    }
}
