/*
 * Records a snapshot of the current graphic object by cloning it and handing both the original and
 * the clone to that object's snapshot manager. change enables this only when a current object
 * exists and the editing mode is 377 or 378.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.awt.event.ActionEvent;

public class MakeObjectsSnapshotAction extends GraphAbstractAction
{
  public void action(ActionEvent actionEvent)
  {
    GraphicObject curObj = Graph.it().getCPane().getCurGraphObj();
    GraphicObject clone = curObj.clone();
    curObj.getGOState().getSnapshotManager().add(curObj, clone);
  }
  
  public void change(GraphEvent evt)
  {
    if (evt.getSig("3626d4a807aaba5e")) {
      setIsOn((Graph.it().is(false)) && (Graph.it().getCPane().getCurGraphObj() != null) && ((Graph.it().getCPane().getEditingMode() == 377) || (Graph.it().getCPane().getEditingMode() == 378)));
    }
  }
}
