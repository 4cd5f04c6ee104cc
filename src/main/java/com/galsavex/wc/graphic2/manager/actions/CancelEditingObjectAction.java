/*
 * Cancels the current object edit. In mode 378 a newly created object is discarded: its undo
 * history and state are cleared, and its snapshots are removed from the map cache. In mode 377 the
 * edited object is restored from its edit-entry copy and its editing state is reset. Each branch
 * fires change events and redraws. Any call that gets past the mode check ends by running the
 * points-choice action.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.awt.event.ActionEvent;
import java.util.Iterator;

public class CancelEditingObjectAction extends GraphAbstractAction {

	@Override
	public void action(ActionEvent e) {

		GraphicPanel cPane = Graph.it().getCPane();

		// When the pane is the current one and is(true) is false, a message is printed and nothing
		// is undone.
		if (Graph.it().isCPane(cPane) && !Graph.it().is(true)) {
			System.out.print("Error : EditAndCreateActions.actionPerformed : incorret mode! : ");

			return;
		}

		if (Graph.it().historyPanel != null) {
			Graph.it().historyPanel.lockUndoRedo(false);
		}

		if (cPane.getEditingMode() == 378) {

			GraphicObject o = NewObjKeeper.getActiveObject();

			// The map's active object and the pane's current object are cleared first, so neither
			// still points to the discarded object.
			cPane.getMMap().setActiveObject(null);

			cPane.setCurGraphObj(null);

			o.getGOState().getAKUndoManager().clear(true);

			o.getGOState().clearAll(o);

			// Each snapshot kept for the new object is removed from the map's cache.
			Iterator cacheEntry = o.getGOState().getSnapshotManager().iterator();

			while (cacheEntry.hasNext()) {
				GraphicObject curEntry = (GraphicObject) cacheEntry.next();
				cPane.getMMap().removeObjectFromCache(curEntry, true);

			}

			NewObjKeeper.setActiveObject(NewObjKeeper.getActiveObject(), null, 0);

			Graph.it().getPCS().firePropertyChange("5ee29288a0ac189e", cPane.getMMap(), cPane);

			Graph.it().getPCS().firePropertyChange("698f3d8d2af933f9", o.getParent().getParent(), null);

			cPane.draw(10);

		}
		else if (cPane.getEditingMode() == 377) {

			// restore the object from the copy taken when editing started
			cPane.getCurGraphObj().swapTheGuts(cPane.getCurGraphObj().getGOState().getSnapshotManager().getEditEntryCopy(), null);

			cPane.getCurGraphObj().getGOState().clearAll(cPane.getCurGraphObj());
			cPane.getCurGraphObj().getGOState().getSnapshotManager().clear();
			cPane.getCurGraphObj().getGOState().getAKUndoManager().clear(true);
			cPane.getCurGraphObj().getGOState().setEditingNow(false, null);

			Graph.it().getPCS().firePropertyChange("5ee29288a0ac189e", cPane.getMMap(), cPane);

			cPane.draw(2);

			Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", cPane.getMMap(), cPane.getCurGraphObj());

		}
		Graph.it().getPointsChoiceAction().actionPerformed(null);
	}


	public void change(GraphEvent e) {
		if (e.getSig("139408085b7b01ca")) {
			this.setIsOn(Graph.it().is(false) && Graph.it().getCPane().getCurGraphObj() != null && (Graph.it().getCPane().getEditingMode() == 377 || Graph.it().getCPane().getEditingMode() == 378));
		}

	}

}
