/*
 * Keeps a line grid at index 0 and a cross grid at index 1, tracks which one is current, and
 * pushes the shared visibility flag to every grid.
 */
package com.galsavex.wc.graphicmodel.grid;

import java.io.Serializable;
import java.util.Vector;

public class GridManager implements Serializable {
	private Vector grids;
	private int currentGrid;
    private boolean visible = false;

    public GridManager() {
        grids = new Vector();
        grids.add(new LineGrid());
        grids.add(new CrossGrid());
        currentGrid = 0;
    }
    
    public void init() {

    }

    public Grid getCurrentGrid() {
        return (Grid) grids.get(currentGrid);
    }

    public void setGridCurrentGrid(Grid g) {
        // Grids not in the list are ignored. indexOf uses Grid.equals, so a grid equal in class,
        // name, step and parameters selects the stored one.
        if (grids.indexOf(g) > -1) {
            currentGrid = grids.indexOf(g);
        }
    }

    public Vector getGrids() {
        return grids;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        for (int i = 0 ; i < grids.size() ; i++) {
            ((Grid)grids.get(i)).setVisible(visible);
        }
    }

    /**
     * No range check is made here; getCurrentGrid throws if the index is outside the list.
     */
    public void setCurrentGridIndex(int currentGrid) {
    	this.currentGrid = currentGrid;
    }

    public int getCurrentGridIndex() {
        return currentGrid;
    }

}
