/*
 * Forwards its event unchanged to the points-choice action. change enables it when is(true) holds,
 * the event's old value is the current pane's map and the editing mode is 377 or 378.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class ObjectsChoiceAction extends GraphPopupPressedAction
{
  public ObjectsChoiceAction() {}
  
  public void action(ActionEvent actionEvent)
  {
    Graph.it().getPointsChoiceAction().actionPerformed(actionEvent);
  }
  
  public void change(GraphEvent evt)
  {
    if ((evt.getSig("19456e5dc2795a88")) || (evt.getSig("67fd15e994f49883"))) {
      setIsOn((Graph.it().is(true)) && (evt.getOld() == Graph.it().getCPane().getMMap()) && ((Graph.it().getCPane().getEditingMode() == 377) || (Graph.it().getCPane().getEditingMode() == 378)));
    }
  }
}
