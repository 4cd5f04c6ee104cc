/*
 * Applies one affine transform to graphic objects, one object per call, drawn from an iterator the
 * caller supplies. Each run() moves one object, resets its bound, refreshes it in the map cache
 * and saves it. If that object is the active one, run() then fetches it again from the map.
 * Callers poll hasNext() between runs. Each hasNext() call that finds the iterator empty issues a
 * MoveObjsCommand with the collected objects and the transform.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.commands.MoveObjsCommand;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Iterator;

class MoveThreadForCoordTransformation
  implements Runnable
{
  private Iterator it;
  private AffineTransform affineTrans;
  private MMap mmap;
  private boolean isUndoable;
  /**
   * Holds the moved objects for undo. It stays null when the instance is not undoable, and in that
   * case it reaches MoveObjsCommand as null.
   */
  ArrayList objsToUndoMoveOn = null;
  
  public MoveThreadForCoordTransformation(Iterator i, AffineTransform at, MMap mmp, boolean undoable)
  {
    this.it = i;
    this.affineTrans = at;
    this.mmap = mmp;
    this.isUndoable = undoable;
    if (undoable) {
      this.objsToUndoMoveOn = new ArrayList();
    }
  }
  
  public void run()
  {
    // With an empty iterator, run returns at once, so extra runs after the last object change
    // nothing.
    if (!this.it.hasNext()) {
      return;
    }
    GraphicObject go = (GraphicObject)this.it.next();
    if (this.isUndoable) {
      this.objsToUndoMoveOn.add(go);
    }
    go.moveAffine(this.affineTrans);
    go.resetBound();
    
    // The parent must be a ClientLayerValue, and its id keys both the cache refresh and the save.
    // A save failure is shown to the user and does not stop the active-object check below.
    this.mmap.changeObjectInCache(go, ((ClientLayerValue)go.getParent()).getId(), true);
    
    try
    {
      this.mmap.saveObject(((ClientLayerValue)go.getParent()).getId(), go, null);
    } catch (Exception ex) {
      Graph.it().showError(
        ex, 
        "Ошибка преобразования координат");
    }
    // Graph ids are compared, not references. The active object is then replaced by whatever the
    // map returns for that layer id and graph id after the move.
    if ((this.mmap.getActiveObject() != null) && (go.getGraphId() == this.mmap.getActiveObject().getGraphId())) {
      this.mmap.setActiveObject(this.mmap.getGraphicObject(((ClientLayerValue)go.getParent()).getId(), go.getGraphId()));
    }
  }
  
  public boolean hasNext()
  {
    boolean result = this.it.hasNext();
    if (!result)
    {
      // When undo is off, both the undo manager and the object list passed here are null.
      new MoveObjsCommand(this.isUndoable ? Graph.it().getGen().undoManager : null, this.objsToUndoMoveOn, this.affineTrans).actionPerformed(null);
      if (this.isUndoable) {
        Graph.it().getUndoPlainAction().setEnabled(true);
      }
    }
    return result;
  }
}
