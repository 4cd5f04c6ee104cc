/*
 * Calls Graph.zoomAll for the current panel and redraws it with draw(0). change() enables the
 * action whenever is(false) holds on a matching event.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

public class ZoomAllAction extends GraphAbstractAction {

   public void action(ActionEvent p) {
      if(Graph.it().is(false)) {
        GraphicPanel pane = Graph.it().getCPane();
        Graph.it().zoomAll(pane);
        pane.draw(0);
      }
   }

   public void change(GraphEvent p) {
    	if (p.getSig("1dd0f3a713e93708")) 
    		setIsOn(Graph.it().is(false));
   }
}
