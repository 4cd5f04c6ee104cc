/*
 * Redraws the current panel, or calls escapeDraw instead when its painter reports a custom paint
 * in progress. change() enables the action on the map-switch signature only when is(false) holds
 * and the event's old value is the current map.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class RefreshPlainAction extends GraphAbstractAction{
    
    @Override
    public void action(ActionEvent evt){
        if(!Graph.it().getCPane().getPainter().isCustomPaintNow()){
            Graph.it().getCPane().draw(0);
        }else{
            Graph.it().getCPane().escapeDraw();
        }
    }
    
    @Override
    public void change(GraphEvent evt){
        if(evt.getSig("67fd15e994f49883")){
            if(Graph.it().is(false) && evt.getOld() == Graph.it().getCPane().getMMap()){
                setIsOn(true);
            }else{
                setIsOn(false);
            }
        }
    }
    
}
