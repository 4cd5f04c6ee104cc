/*
 * Toggles the shared isToPaintMeasure flag, mirrors it in the button's pressed state and repaints
 * the current panel. When is(false) fails, a click changes nothing.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class ShowScaleRulerAction extends GraphPressedAction {
   public void action(ActionEvent p) {
      if(Graph.it().is(false)) {
        Graph.it().getGen().isToPaintMeasure = !Graph.it().getGen().isToPaintMeasure;
        setIsSwitched(Graph.it().getGen().isToPaintMeasure);
        Graph.it().getCPane().repaint();
      }
   }

   public void change(GraphEvent p) {
      if(p.getSig("67fd15e994f49883")) {
         setIsOn(Graph.it().is(false) && p.getOld() == Graph.it().getCPane().getMMap());
         // The pressed state is re-read from the flag on each matching event, so a change made
         // elsewhere also shows here.
         setIsSwitched(Graph.it().getGen().isToPaintMeasure);
      }
   }
}
