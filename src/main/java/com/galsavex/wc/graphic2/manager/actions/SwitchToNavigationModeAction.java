/*
 * Puts the current panel into navigation mode. It fires the mode event, sets the navigation cursor
 * and shows this action's own icon as the status hint.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class SwitchToNavigationModeAction extends GraphPressedAction {

   public void action(ActionEvent p) {
     // A true result aborts before the event, cursor or hint change.
     if(Graph.it().showChangeModeWarning())
        return;

     GraphicPanel pane = Graph.it().getCPane();
     Graph.it().getPCS().firePropertyChange("1bfccd0c19d9e47c", pane.getMMap(), pane);
     pane.setCursor(Graph.it().getGraphCursor().getCursor("navigation_cursor", 9, 9));
     pane.statusHintIcon = (Icon)getValue(Action.SMALL_ICON);
     pane.setHint();
   }

   public void change(GraphEvent p) {
      if(p.getSig("6622395c8287b339")) {
         setIsOn(Graph.it().is(false));
         // With a = id(3), b = id(2) and c = id(1), this is true exactly when a and b are both
         // true and c is false. The non-short-circuit & calls all three.
         setIsSwitched(!(Graph.it().id(3) ^ Graph.it().id(2)) & !Graph.it().id(1) & Graph.it().id(2));
      }
   }
}
