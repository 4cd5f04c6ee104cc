/*
 * Arms the zoom-in tool on the current panel after the mode-change warning allows it. It sets the
 * zoom-in cursor and the hint icon, raises IS_LIFE_ON_MARS, fires the mode event and finally sets
 * zoomin.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class ZoomInPlainAction extends GraphPressedAction {

   public void action(ActionEvent p) {
      if(Graph.it().is(false)) {
         if(Graph.it().showChangeModeWarning())
            return;

         GraphicPanel pane = Graph.it().getCPane();
         pane.setCursor(Graph.it().getGraphCursor().getCursor("scale_in_cursor", 8, 8));
         pane.statusHintIcon = (Icon)getValue(Action.SMALL_ICON);
         pane.setHint();
         pane.IS_LIFE_ON_MARS = true;
         // zoomin is set only after this event, so listeners run while it still holds its earlier
         // value.
         Graph.it().getPCS().firePropertyChange("77ca372c998fb957", pane.getMMap(), pane);
         pane.zoomin = true;
      }
   }

  public void change(GraphEvent p) {
     if(p.getSig("40813318d643f26a")) {
        setIsOn(Graph.it().is(false));
        // Pressed only when id(1) is true, id(2) and id(3) are both false, and IS_LIFE_ON_MARS is
        // set. !(a ^ b) together with !a forces both to be false.
        setIsSwitched((!(Graph.it().id(3) ^ Graph.it().id(2)) & Graph.it().id(1) & !Graph.it().id(3)) && Graph.it().getCPane().IS_LIFE_ON_MARS);
     }
  }
}
