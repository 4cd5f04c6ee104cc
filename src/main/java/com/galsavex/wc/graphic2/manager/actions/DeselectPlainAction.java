/*
 * Clears the map's selection, fires a property change that carries an empty list as the new
 * selection, and repaints. change enables it while is(false) holds, is(true) does not, and the map
 * has an active object or a non-empty selection.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

public class DeselectPlainAction extends GraphAbstractAction {
  
  
  public void action(ActionEvent e) {
    Graph.it().getCPane().getMMap().clearSelection(true);
    Graph.it().getPCS().firePropertyChange("3faf4ee8b7b378e6", Graph.it().getCPane().getMMap(), new ArrayList());
    Graph.it().getCPane().repaint();
  }
  
  
  public void change(GraphEvent ev) {
    if (ev.getSig("67fd15e994f49883") || ev.getId() == "7c67e291da1ba09" || ev.getId() == "1726e363ec67dcb8") {
      boolean b0 = Graph.it().is(false) && ev.getOld() == Graph.it().getCPane().getMMap() && !Graph.it().is(true) && 
              (Graph.it().getCPane().getMMap().getActiveObject() != null || Graph.it().getCPane().getMMap().getSelectedObjects(true).size() > 0);
      setIsOn(b0);
    }
  }
  
}
