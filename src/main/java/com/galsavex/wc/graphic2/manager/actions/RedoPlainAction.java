/*
 * Redoes the last undone change using one of two undo managers held in undoManager: the edited
 * object's AKUndoManager while an object is being edited, or the global UndoManager otherwise.
 * change() swaps the manager when the edited object changes. It also recomputes whether redo is
 * possible on map switches and on a third event, so action() uses the manager picked last.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.UndoManager;
import com.galsavex.wc.graphicmodel.AKUndoManager;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.awt.event.ActionEvent;

public class RedoPlainAction extends GraphAbstractAction{
    
    /**
     * Typed as Object because it holds either kind of manager. It stays null until the first
     * matching change event, and until then action() matches neither branch and does nothing.
     */
    Object undoManager = null;
    
    @Override
    public void action(ActionEvent evt){
        if(undoManager instanceof AKUndoManager){
            ((AKUndoManager)undoManager).redo();
            // After a redo on the object's manager, a panel change is fired before the redraw.
            Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", 
                    Graph.it().getCPane(), null);
            Graph.it().getCPane().draw(3);
        }else if(undoManager instanceof UndoManager){
            // The redo goes to the global manager fetched again from getGen(); the stored field
            // only decides which branch runs.
            Graph.it().getGen().undoManager.redo();
            // Undo is enabled once the index moves past zero. Redo turns off when the index
            // reaches the command count, for example at index 5 of 5 commands.
            if(Graph.it().getGen().undoManager.getCurrentIndex() != 0){Graph.it().getUndoPlainAction().setEnabled(true);}
            if(Graph.it().getGen().undoManager.getCurrentIndex() == Graph.it().getGen().undoManager.getNumCommands())
                setIsOn(false);
            Graph.it().getGen().desktopPane.getAllFrames();
            Graph.it().getPCS().firePropertyChange("6bb3ca2422bd1bf4", Graph.it().getCPane().getMMap(), Graph.it().activeObject);
            
            if(Graph.it().getCPane() != null)
                Graph.it().getCPane().draw(0);
        }
    }
    
    @Override
    public void change(GraphEvent evt){
        // switches between the edited object's own undo manager and the global one
        if(evt.getId() == "7c67e291da1ba09" || evt.getId() == "698f3d8d2af933f9"){
            GraphicObject tmp = (GraphicObject)evt.getNew();
            // A non-null object that is being edited supplies its own manager; any other value,
            // including null, falls back to the global one.
            if(tmp != null && tmp.isEditingNow()){
                undoManager = tmp.getGOState().getAKUndoManager();
                setIsOn(((AKUndoManager)undoManager).hasRedo());
            }else if(tmp == null || !tmp.isEditingNow()){
                undoManager = Graph.it().getGen().undoManager;
                // Here redo is enabled whenever the global manager holds any command, rather than
                // comparing the index with the count.
                setIsOn(Graph.it().getGen().undoManager.getNumCommands() > 0);
            }
        }
        else if(evt.getSig("67fd15e994f49883")){           
            // Redo is recomputed only when is(false) holds and the event's old value is the
            // current map. If is(false) holds but the map differs, the flag is left as it was.
            if(Graph.it().is(false)){
                if(evt.getOld() == Graph.it().getCPane().getMMap()){                    
                    if(undoManager instanceof AKUndoManager){
                        setIsOn(((AKUndoManager)undoManager).hasRedo());
                    }else{
                        setIsOn(Graph.it().getGen().undoManager.getCurrentIndex() != Graph.it().getGen().undoManager.getNumCommands());
                    }
                }
            }else{
                setIsOn(false);
            }
        }
        // This check is separate from the chain above, so it also runs after either branch there.
        if (evt.getId() == "68d96505fdc09916")
        {
            // The action is disabled when the new value is null or the old object's grandparent is
            // not the current map. Otherwise redo follows whichever manager is active, as above.
            if ((evt.getNew() == null)
                    || ((GraphicObject) evt.getOld()).getParent().getParent() != Graph.it().getCPane().getMMap())
            {
                setIsOn(false);
            }
            else
            {
                if (undoManager instanceof AKUndoManager)
                {
                    setIsOn(((AKUndoManager) undoManager).hasRedo());
                }
                else
                {
                    setIsOn(Graph.it().getGen().undoManager.getCurrentIndex() != Graph.it().getGen().undoManager.getNumCommands());
                }
            }
        }
    }
    
}
