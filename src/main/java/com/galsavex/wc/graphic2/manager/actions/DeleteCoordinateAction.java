/*
 * Deletes the selected point from the selected contour of the current object through
 * undoFuncs.deletePoint, then fires two property changes with the map and object and redraws.
 * change enables it when a line string, point set or polygon contour is selected, a point is
 * selected, and the panel is in editing mode 377 or 378.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

public class DeleteCoordinateAction extends GraphAbstractAction {

  public void action(ActionEvent e) {
    GraphicPanel cPane = Graph.it().getCPane();
    Graph.it().getGen().undoFuncs.deletePoint(cPane.getCurGraphObj(), cPane.getCurGraphObj().getGOState().getSelectedContour(), cPane.getCurGraphObj().getGOState().getSelectedPoint(), -1);
    // The events are fired after the deletion, so listeners see the updated object.
    Graph.it().getPCS().firePropertyChange("6718e9db8b7c9e32", cPane.getMMap(), cPane.getCurGraphObj());
    Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", cPane.getMMap(), cPane.getCurGraphObj());
    cPane.draw(3);
  }


  public void change(GraphEvent ev) {
    if (ev.getSig("79f675c7d4254a44")) {
      setIsOn(Graph.it().is(false) && 
              Graph.it().getCPane().getCurGraphObj() != null && 
              (Graph.it().getCPane().IS_SELECTED_COUNTUR_GPLINESTRING || 
               Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOINTS || 
               Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOLYGON) && 
               Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint() != null &&
               (Graph.it().getCPane().getEditingMode() == 377 ||
                Graph.it().getCPane().getEditingMode() == 378));
    }
  }
}
