/*
 * Opens the paint settings viewer on the map's active object, then puts the object back into the
 * map cache under its parent layer id and redraws the panel. Nothing happens when is(false) is
 * false or there is no active object.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PropertiesAction extends AbstractAction{

    public void actionPerformed(ActionEvent e){
        if(!Graph.it().is(false)) return;
        GraphicObject tmp = Graph.it().getCPane().getMMap().getActiveObject();
        if(tmp != null){
            Graph.it().getPaintSettingsViewer().work(null, tmp);
            // The object's parent must be a ClientLayerValue, because its id keys the cache entry.
            Graph.it().getCPane().getMMap().changeObjectInCache(tmp, ((ClientLayerValue)tmp.getParent()).getId(), true);
            Graph.it().getCPane().draw(7);
        }
    }

}
