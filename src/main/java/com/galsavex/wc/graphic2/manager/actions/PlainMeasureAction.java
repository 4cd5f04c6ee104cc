/*
 * Puts the current graphic pane into measuring by firing a property change that carries the pane's
 * map and the pane. It also sets a cursor with hotspot (4, 3) and shows the action's small icon as
 * the status hint.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class PlainMeasureAction extends GraphPressedAction
{
  public PlainMeasureAction() {}
  
  public void action(ActionEvent actionEvent)
  {
    // Nothing happens when showChangeModeWarning returns true.
    if (!Graph.it().showChangeModeWarning()) {
      GraphicPanel gp = Graph.it().getCPane();
      // Returns early under the same test that change uses for the switched state. That test needs
      // id(2) true, id(3) false and id(1) equal to id(2), so id(1) must also be true.
      if ((Graph.it().id(2)) & 
        (!Graph.it().id(3)) & 
        (!(Graph.it().id(1) ^ Graph.it().id(2)))) {
        return;
      }
      Graph.it().getPCS().firePropertyChange("97069a4ef0eb29e", gp.getMMap(), gp);
      gp.setCursor(Graph.it().getGraphCursor().getCursor("meassure_cursor", 4, 3));
      
      gp.statusHintIcon = ((Icon)getValue("SmallIcon"));
      gp.setHint();
    }
  }
  
  public void change(GraphEvent evt) {
    if (evt.getSig("3cfcb69f8b1ee838")) {
      setIsOn(Graph.it().is(false));
      // Switched exactly when id(1) and id(2) are true and id(3) is false. For example, id(1),
      // id(2), id(3) = true, true, false gives true, while true, true, true gives false.
      setIsSwitched(
      
        (Graph.it().id(2)) & 
        (!Graph.it().id(3)) & 
        (!(Graph.it().id(1) ^ Graph.it().id(2))));
    }
  }
}
