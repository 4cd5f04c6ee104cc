/*
 * Undo command with two back ends: the object's AKUndoManager while it is being edited, and the
 * global UndoManager otherwise. change() picks the manager on object events and enables the action
 * when that manager has something to undo. action() undoes one step and redraws. A snapshot
 * selection at the head of the object's undo list is undone, after confirmation, by swapping the
 * stored object back in.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.UndoManager;
import com.galsavex.wc.graphicmodel.AKUndoManager;
import com.galsavex.wc.graphicmodel.AKUndoOp;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.SnapshotManager;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class UndoPlainAction extends GraphAbstractAction {
  /**
   * Holds whichever manager change() last picked. It stays null until a matching event arrives,
   * and until then action() only prints a message.
   */
  Object undoManager = null;

  public void action(ActionEvent p) {
      if(undoManager instanceof AKUndoManager) {
    	  AKUndoOp first = null;
    	  // An operation typed "выбор снимка" at the head of the list takes the snapshot branch
    	  // instead of a plain undo.
    	  if(((AKUndoManager)undoManager).getFirst() != null &&
    			(first = ((AKUndoManager)undoManager).getFirst()).getType() == "выбор снимка") {
              // Any answer other than Yes, including closing the dialog, leaves everything
              // unchanged.
              if(JOptionPane.showConfirmDialog(Graph.it().frame, "Отменить выбор снимка?",
                                      "Выбор снимка", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
            	  return;
              Graph.it().historyPanel.lockUndoRedo(false);
              // The undo data is an array with the earlier GraphicObject at index 0 and the
              // snapshot index, as an Integer, at index 1.
              Object[] swapData = ((Object[])first.undoData);
              GraphicObject g = Graph.it().getCPane().getCurGraphObj();
              // The snapshot manager is taken from the stored object before the swap, and its
              // index is then restored to the saved value.
              SnapshotManager snm = ((GraphicObject)swapData[0]).getGOState().getSnapshotManager();
              g.swapTheGuts((GraphicObject)swapData[0], null);
              snm.setIndex((Integer)swapData[1]);
              // The selected point, selected contour and coordinate index (-1) are reset after the
              // swap.
              g.getGOState().setSelectedPoint(null);
              g.getGOState().setSelectedContour(null);
              g.getGOState().setCoordIx(-1);
              ((GraphicObject)swapData[0]).getGOState().getAKUndoManager().setIsSnapshotSwappedTrue();
              Graph.it().historyPanel.rebuildSnapshots(g);
              // The new value carries six flags: hasUndo, hasRedo and isModified, then true,
              // false, false. change() reacts to this same event id.
              Graph.it().getPCS().firePropertyChange("68d96505fdc09916", Graph.it().getCPane().getCurGraphObj(),
                             new boolean[] {((AKUndoManager)undoManager).hasUndo(), ((AKUndoManager)undoManager).hasRedo(),
                                              ((AKUndoManager)undoManager).isModified(), true, false, false});
              // The object's grandparent is passed as the map here.
              Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", Graph.it().getCPane().getCurGraphObj().getParent().getParent(), Graph.it().getCPane().getCurGraphObj());
              Graph.it().getCPane().draw(3);
         	  return;
    	  }
          ((AKUndoManager)undoManager).undo();
          // If the undo left no contours, editing is cancelled instead of redrawn.
          if(Graph.it().getCPane().getCurGraphObj().numContours() == 0)
             Graph.it().getCancelEditingObjectAction().actionPerformed(null);
          else {
             Graph.it().getCPane().draw(3);
             // The new value is a freshly generated random Double, not the object.
             Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", Graph.it().getCPane().getMMap(), new Double(Math.random()));
          }
      } else if(undoManager instanceof UndoManager) {
          Graph.it().getGen().undoManager.undo();

          // At index 0 there is nothing left to undo, so the action disables itself.
          if(Graph.it().getGen().undoManager.getCurrentIndex() == 0)
             setIsOn(false);
          // Redo is enabled whenever the current index differs from the command count.
          if(Graph.it().getGen().undoManager.getCurrentIndex() != Graph.it().getGen().undoManager.getNumCommands())
             Graph.it().getRedoPlainAction().setEnabled(true);

          Graph.it().getPCS().firePropertyChange("6bb3ca2422bd1bf4", Graph.it().getCPane().getMMap(), Graph.it().activeObject);

          if(Graph.it().getCPane() != null)
             Graph.it().getCPane().draw(0);
      } else {
          System.out.print("MenuToolbarActions.actionPerformed :  : This can't be!!!");
      }
  }

  public void change(GraphEvent p) {
     if(p.getId() == "7c67e291da1ba09" || p.getId() == "698f3d8d2af933f9") {
        // The event's new value is cast to GraphicObject, so these events must carry one or null.
        GraphicObject g = (GraphicObject)p.getNew();

        // An object being edited selects its own AKUndoManager. Otherwise the global manager is
        // used, and the action is enabled whenever it holds any commands.
        if(g != null && g.isEditingNow()) {
           undoManager = g.getGOState().getAKUndoManager();
           setIsOn( ((AKUndoManager)undoManager).hasUndo() );
        } else {
            undoManager = Graph.it().getGen().undoManager;
            setIsOn( (Graph.it().getGen().undoManager.getNumCommands() > 0) );
        }
     } else if(p.getSig("67fd15e994f49883")) {
        // Events for other maps leave the state alone, and when is(false) fails the action is
        // disabled.
        if(Graph.it().is(false)) {
           if(p.getOld() == Graph.it().getCPane().getMMap())  {
              if(undoManager instanceof AKUndoManager)
            	  setIsOn( ((AKUndoManager)undoManager).hasUndo() );
              else
            	  setIsOn(Graph.it().getGen().undoManager.getNumCommands() > 0);
           }
        } else
           setIsOn(false);
     }

     // This check runs separately from the branches above. It disables the action when the new
     // value is null or the old value's grandparent is not the current map.
     if(p.getId() == "68d96505fdc09916") {
        if( p.getNew() == null || ((GraphicObject)p.getOld()).getParent().getParent() != Graph.it().getCPane().getMMap())
           setIsOn(false);
        else {
            if(undoManager instanceof AKUndoManager)
          	  setIsOn( ((AKUndoManager)undoManager).hasUndo() );
            else
          	  setIsOn(Graph.it().getGen().undoManager.getNumCommands() > 0);
        }
     }
  }
}
