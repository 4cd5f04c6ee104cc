/*
 * Puts the current panel into editing mode 375, marks the button pressed and notifies listeners.
 * change() enables it only for an active object that can be edited, while the panel is outside
 * modes 373 to 376 and 379.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class SplitObjectAction extends GraphPressedAction {

  public void action(ActionEvent p) {
    // The mode is set only when it differs, so repeated clicks don't set it again.
    if(Graph.it().getCPane().getEditingMode() != 375)
      Graph.it().getCPane().setEditingMode(375);

    setIsSwitched(true);
    Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", Graph.it().getCPane().getMMap(), Graph.it().getCPane().getCurGraphObj());
  }

  public void change(GraphEvent p) {
     if(p.getSig("67fd15e994f49883") || p.getSig("7e17e0f702d74db1") || p.getId() == "1726e363ec67dcb8") {
        // Mode 375 is itself excluded, so during this mode the button is shown pressed but
        // disabled. Editing requires an editable active layer or a negative graph id on the
        // object.
        setIsOn(Graph.it().is(false) &&
       		 p.getOld() == Graph.it().getCPane().getMMap() &&
                Graph.it().getCPane().getMMap().getActiveObject() != null &&
                Graph.it().is(true) && Graph.it().getCPane().getCurGraphObj() != null &&
                Graph.it().getCPane().getEditingMode() != 376 &&
                Graph.it().getCPane().getEditingMode() != 373 &&
                Graph.it().getCPane().getEditingMode() != 374 &&
                Graph.it().getCPane().getEditingMode() != 379 &&
                Graph.it().getCPane().getEditingMode() != 375 &&
                (Graph.it().getCPane().getMMap().getActiveLayer().canEdit() || Graph.it().getCPane().getCurGraphObj().getGraphId() < 0));
        setIsSwitched(Graph.it().is(false) && Graph.it().getCPane().getEditingMode() == 375);
     }
  }
}
