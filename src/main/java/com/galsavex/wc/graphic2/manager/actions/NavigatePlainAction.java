/*
 * Puts the current graphic pane into navigation by firing a property change that carries the
 * pane's map and the pane. It also sets a cursor with hotspot (9, 9) and shows the action's small
 * icon as the status hint.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class NavigatePlainAction extends GraphPressedAction
{
  public void action(ActionEvent actionEvent)
  {
    // Nothing happens when showChangeModeWarning returns true.
    if (!Graph.it().showChangeModeWarning()) {
      GraphicPanel gp = Graph.it().getCPane();
      Graph.it().getPCS().firePropertyChange("2bf6baf13ea22a75", gp.getMMap(), gp);
      gp.setCursor(Graph.it().getGraphCursor().getCursor("set_center_cursor", 9, 9));
      
      gp.statusHintIcon = ((Icon)getValue("SmallIcon"));
      
      gp.setHint();
    }
  }
  
  public void change(GraphEvent evt)
  {
    if (evt.getSig("5cca711aa78938b4")) {
      setIsOn(Graph.it().is(false));
      // The switched state is true only when id(2) is false and both id(1) and id(3) are true. The
      // XOR term requires id(1) to equal id(3), and the last term then forces both to true.
      setIsSwitched(
      
        (!Graph.it().id(2)) & 
        
        (!(Graph.it().id(1) ^ Graph.it().id(3))) & 
        Graph.it().id(3));
    }
  }
}
