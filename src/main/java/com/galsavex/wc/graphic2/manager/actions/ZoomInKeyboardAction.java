/*
 * Zooms the current panel in by doubling its scale. It then writes the resulting real scale into
 * the status bar's zoom menu and label, redraws, and repaints the status panel.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;

import java.awt.event.ActionEvent;

public class ZoomInKeyboardAction extends GraphAbstractAction {

   public void action(ActionEvent p) {
      if(Graph.it().is(false)) {
        GraphicPanel pane = Graph.it().getCPane();
        pane.setScale(pane.getScale() * 2);
        // The image scale is converted to a real scale for the map's CRS at the panel centre and
        // rounded to the nearest integer. Example: 2500.4 becomes 2500, shown as "1:2500".
        int scale = (int)Math.rint(ProjectionTransform.imageScaleToReal(pane.getMMap().getCurrentCRS(), pane.getScale(), pane.getCenter()));
        pane.getMyWCInternalFrame().statusComponents.getZoomMenu().setValue(String.valueOf(scale));
        // The label text is read back from the zoom menu, so it shows whatever the menu holds
        // after setValue.
        pane.getMyWCInternalFrame().statusComponents.getLblZoom().setText("1:" + pane.getMyWCInternalFrame().statusComponents.getZoomMenu().getValue());

        // Uses draw(4) when is(true) holds, otherwise draw(0).
        if(Graph.it().is(true))
           pane.draw(4);
        else
           pane.draw(0);

        pane.getMyWCInternalFrame().statusPanel.repaint();
      }
   }

   public void change(GraphEvent p) {
      if(p.getSig("771bb24a7d67e481")) {
         if(Graph.it().is(false))
            setIsOn(true);
         else
            setIsOn(false);
      }
   }
}
