/*
 * Switches the panel into editing mode 376 for cutting the current object, marks the action as
 * switched, and fires a property change with the map and current object. change enables it only
 * when is(true) holds for a selected polygon contour of the active object, the mode is none of 373
 * to 376 or 379, and the layer allows editing or the object's graph id is negative. It shows as
 * switched while is(false) holds and the mode is 376.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class CutObjectAction extends GraphPressedAction {
  
  public void action(ActionEvent e) {
    if (Graph.it().getCPane().getEditingMode() != 376) {
      Graph.it().getCPane().setEditingMode(376);
    }
    setIsSwitched(true);
    Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", Graph.it().getCPane().getMMap(), Graph.it().getCPane().getCurGraphObj());
  }
  
  
  public void change(GraphEvent ev) {
    if (ev.getSig("67fd15e994f49883") ||
        ev.getSig("6f40fe9a9b5c2c9b") ||
        ev.getId() == "1726e363ec67dcb8") {
      
      boolean ison = Graph.it().is(true) && ev.getOld() == Graph.it().getCPane().getMMap() && 
              Graph.it().getCPane().getMMap().getActiveObject() != null && 
              Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOLYGON && 
              Graph.it().getCPane().getEditingMode() != 376 && 
              Graph.it().getCPane().getEditingMode() != 373 && 
              Graph.it().getCPane().getEditingMode() != 374 && 
              Graph.it().getCPane().getEditingMode() != 379 && 
              Graph.it().getCPane().getEditingMode() != 375 && 
              ((Graph.it().getCPane().getMMap().getActiveLayer().canEdit()) ||
               (Graph.it().getCPane().getCurGraphObj().getGraphId() < 0));
      setIsOn(ison);
      setIsSwitched(Graph.it().is(false) && Graph.it().getCPane().getEditingMode() == 376);
    }
  }
}
