/*
 * Saves the unsaved new objects of the current panel's map. It then empties the undo command list,
 * clears the active and current object, and disables the undo and redo actions. Nothing runs
 * unless is(false) holds and showChangeModeWarning returns false.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

public class SavePlainAction extends GraphAbstractAction {

	public void action(ActionEvent e) {
		if (!Graph.it().is(false))
			return;
		if (Graph.it().showChangeModeWarning())
			return;

		GraphicPanel gp = Graph.it().getCPane();
		Cursor oldGPCursor = gp.getCursor();
		Cursor oldGraphCursor = Graph.it().getCursor();
		Cursor oldGPCursor1 = Graph.it().getContentPane().getCursor();

		// Recorded before the object is cleared: a full draw follows only if an object was
		// current, otherwise only repaint is called.
		boolean weHadToRedraw = gp.getCurGraphObj() != null;

		// With no unsaved objects for this map, no save or save event occurs, but the rest of the
		// reset still runs.
		if (NewObjKeeper.getUnsavedObjsCountByMMap(gp.getMMap()) > 0) {
			NewObjKeeper.saveObjsInCacheByMMap(gp.getMMap());
			Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e",
					gp.getMMap(), gp.getCurGraphObj());
		}
		Graph.it().getCPane().setCursor(oldGPCursor);
		Graph.it().setCursor(oldGraphCursor);
		Graph.it().getContentPane().setCursor(oldGPCursor1);

		Graph.it().getGen().undoManager.clearCommandList();

		Graph.it().getPCS().firePropertyChange("5ee29288a0ac189e",
				gp.getMMap(), gp);

		NewObjKeeper.setActiveObject(null, gp.getMMap(), -1);
		Graph.it().getCPane().setCurGraphObj(null);
		Graph.it().getCPane().getMMap().setActiveObject(null);

		if (weHadToRedraw)
			Graph.it().getCPane().draw(0);
		else
			Graph.it().getCPane().repaint();

		Graph.it().getUndoPlainAction().setEnabled(false);
		Graph.it().getRedoPlainAction().setEnabled(false);
	}

	public void change(GraphEvent ge) {
		if (ge.getSig("1c3af690ee5d734f")) {
			setIsOn(Graph.it().is(false)
					&& NewObjKeeper.getUnsavedObjsCountByMMap(Graph.it()
							.getCPane().getMMap()) > 0);
		}
	}
}
