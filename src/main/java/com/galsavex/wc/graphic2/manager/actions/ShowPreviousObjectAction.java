/*
 * Moves the current panel's map back to the previous active object and redraws. change() enables
 * this only when the event concerns the current map and more than one object is selected.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

public class ShowPreviousObjectAction extends GraphAbstractAction {

  public void action(ActionEvent p) {
    GraphicPanel pane = Graph.it().getCPane();

    if(pane != null) {
      // The same global-search option drives both the step and the status-bar selection, so the
      // two stay in step.
      pane.getMMap().prevActiveObject(Graph.it().optionsValue.getGlobalSearch());
      pane.getMyWCInternalFrame().statusComponents.setSelection(pane.getMMap(), Graph.it().optionsValue.getGlobalSearch());

      // Uses a full draw(0) when is(true) holds, otherwise only a repaint.
      if(Graph.it().is(true))
         pane.draw(0);
      else
        pane.repaint();
    }
  }

  public void change(GraphEvent p) {
    if(p.getSig("a49d1246c77a46e") || p.getId() == "7c67e291da1ba09" || p.getSig("67fd15e994f49883") || p.getId() == "3faf4ee8b7b378e6") {
       if(Graph.it().is(false) && p.getOld() == Graph.it().getCPane().getMMap() && Graph.it().getCPane().getMMap().getSelectedObjects(true).size() > 1)
          setIsOn(true);
       else
          setIsOn(false);
    }
  }
}
