/*
 * Clears the current map's object and script caches, passing -1 to clearCache and null to
 * clearScriptCache instead of a layer id, then redraws. change() enables the action on one
 * signature exactly when is(false) holds.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class RefreshAllLayersAction extends GraphAbstractAction{
    
    @Override
    public void action(ActionEvent evt){
        // Unlike the active-layer refresh, action() has no is(false) guard of its own; it depends
        // on the enabled flag set in change().
        Graph.it().getCPane().getMMap().clearCache(-1);
        Graph.it().getCPane().getMMap().clearScriptCache(null, null);
        Graph.it().getCPane().draw(0);
    }
    
    @Override
    public void change(GraphEvent evt){
        if(evt.getSig("73ed6f38749ea7b7")){
            if(Graph.it().is(false)){
                setIsOn(true);
            }else{
                setIsOn(false);
            }
        }
    }
    
}
