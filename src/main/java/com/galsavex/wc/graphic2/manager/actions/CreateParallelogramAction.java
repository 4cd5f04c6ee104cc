/*
 * Builds a parallelogram from the selected contour of the object being edited. action passes the
 * current object and its selected contour to undoFuncs.makeParallelogramm, redraws with draw(3)
 * and disables itself. change enables it only when the selected contour is a line string or point
 * set with exactly three points, the object is being edited and the panel is in editing mode 377
 * or 378.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;

import java.awt.event.ActionEvent;

public class CreateParallelogramAction extends GraphAbstractAction {

  public void action(ActionEvent e) {
    GraphicPanel cPane = Graph.it().getCPane();
    GraphicObject go = Graph.it().getCPane().getCurGraphObj();
    GraphicPrimitive cont0 = go.getGOState().getSelectedContour(); 
    Graph.it().getGen().undoFuncs.makeParallelogramm(go,cont0);
    cPane.draw(3);
    // The action stays disabled until the next matching event runs change again.
    setIsOn(false);
  }

  public void change(GraphEvent ev) {
    if (ev.getSig("63fbb72ce0343f28") ||
        ev.getSig("67fd15e994f49883")) {
      setIsOn(Graph.it().is(false) && ev.getOld() == Graph.it().getCPane().getMMap() &&
              Graph.it().getCPane().getCurGraphObj() != null && 
              Graph.it().getCPane().getCurGraphObj().isEditingNow() && 
              (Graph.it().getCPane().IS_SELECTED_COUNTUR_GPLINESTRING || 
               Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOINTS) && 
               (Graph.it().getCPane().getEditingMode() == 377 ||
                Graph.it().getCPane().getEditingMode() == 378) && 
                Graph.it().getCPane().getCurGraphObj().getGOState() != null && 
                Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour() != null && 
                Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour().numPoints() == 3);
    }
  }
}
