/*
 * Redraws the main graphic panel with draw(3) whenever a raster coordinate moves on the panel and
 * ignores other events; setGraphicPanel must be called before the first such event.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class GraphicPanelFreshner implements PropertyChangeListener{
    private GraphicPanel graphicPanel;

    public void setGraphicPanel(GraphicPanel graphicPanel){
        this.graphicPanel = graphicPanel;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if(evt.getPropertyName() == RasterModel.MOVE_ONPANEL) {
            graphicPanel.draw(3);
        }
    }
}
