/*
 * Clears the cached data and script cache of the layer named by the action's "id" value, then
 * redraws; its on state tracks Graph.it().is(false) on one signal.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class RefreshSpecificLayerAction extends GraphAbstractAction{
    
    @Override
    public void action(ActionEvent evt){        
        // Same check that change uses to switch the action on.
        if(!Graph.it().is(false)) return;
        // The action's "id" value must be a non-null Integer, or the cast or unboxing fails.
        Graph.it().getCPane().getMMap().clearCache((Integer)this.getValue("id"));
        Graph.it().getCPane().getMMap().clearScriptCache(((Integer)this.getValue("id")).intValue(), null);
        Graph.it().getCPane().draw(0);
    }
    
    @Override
    public void change(GraphEvent evt){
        // Other signals leave the on state unchanged.
        if(evt.getSig("688f28236067ba1d")){
            if(Graph.it().is(false)){
                setIsOn(true);
            }else{
                setIsOn(false);
            }
        }
    }
    
}
