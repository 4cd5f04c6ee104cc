/*
 * Saves the cached new objects of every map and announces each save through the property change
 * support. It then restores the cursors captured at the start and clears the current and active
 * object. The save step runs only if there is an active object or a non-empty cache. Clearing
 * NewObjKeeper's active object and redrawing happen in every case. change enables the action while
 * any unsaved object exists.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Iterator;

public class SaveAllPlainAction extends GraphAbstractAction
{      
    public void action(ActionEvent e)
    {
        Cursor oldCursorCPane = null;
        // The panel cursor is captured only when is(false) holds, which matches the guarded
        // restore below.
        if (Graph.it().is(false))
            oldCursorCPane = Graph.it().getCPane().getCursor();
        Cursor oldGraphCursor = Graph.it().getCursor();
        Cursor oldGPCursor = Graph.it().getContentPane().getCursor();

        if (NewObjKeeper.getActiveObject() != null || NewObjKeeper.getObjectsInCache().size() > 0)
        {
            for (Iterator<MMap> iter = MMap.getInstances().iterator(); iter.hasNext(); )
            {
                MMap mmap = iter.next();
                NewObjKeeper.saveObjsInCacheByMMap(mmap);
                Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", mmap, null);
            }

            // The active object gets its own event, with its grandparent as the old value and the
            // object itself as the new value.
            if (NewObjKeeper.getActiveObject() != null)
            {
                GraphicObject go = NewObjKeeper.getActiveObject();
                Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", go.getParent().getParent(), go);
            }

            Graph.it().setCursor(oldGraphCursor);
            Graph.it().getContentPane().setCursor(oldGPCursor);

            if (Graph.it().is(false))
            {
                if (oldCursorCPane != null)
                    Graph.it().getCPane().setCursor(oldCursorCPane);
                Graph.it().getCPane().setCurGraphObj(null);
                Graph.it().getCPane().getMMap().setActiveObject(null);
                Graph.it().getPCS().firePropertyChange("5ee29288a0ac189e", Graph.it().getCPane().getMMap(), Graph.it().getCPane());
            }
        }

        NewObjKeeper.setActiveObject(null, Graph.it().getCPane().getMMap(), -1);
        Graph.it().getCPane().draw(0);
    }    

    public void change(GraphEvent ge)
    {
        if (ge.getSig("2f0114a88895b649"))
        {
            setIsOn(NewObjKeeper.getAllUnsavedObjsCount() > 0);
        }
    }
}
