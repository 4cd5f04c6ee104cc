/*
 * When is(false) holds, drops the cached objects and cached scripts of the active layer of the
 * current map and redraws the panel. change() ties the enabled flag to is(false) on one event
 * signature.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class RefreshActiveLayerAction extends GraphAbstractAction{
    
    @Override
    public void action(ActionEvent evt){
        if(!Graph.it().is(false)) return;
        // Both caches are keyed by the active layer's id as returned, without the absolute value
        // used for report lists.
        Graph.it().getCPane().getMMap().clearCache(Graph.it().getCPane().getMMap().getActiveLayer().getId());
        Graph.it().getCPane().getMMap().clearScriptCache(Graph.it().getCPane().getMMap().getActiveLayer().getId(), null);
        Graph.it().getCPane().draw(0);
    }
    
    @Override
    public void change(GraphEvent evt){
        if(evt.getSig("1b5d06723fe7a36b")){
            
            if(Graph.it().is(false)){
                setIsOn(true);
            }else{
                setIsOn(false);
            }
        }
    }
    
}
