/*
 * Toggle that starts editing the map's active object in the current panel. A click is refused with
 * a warning while NewObjKeeper already holds an active object. Otherwise it sets the cursor and
 * hint, adds the edit toolbar if it is missing, fires a notice and switches to mode 377. It then
 * registers the object with NewObjKeeper, records a clone, drops the object from the keeper's
 * cache, fires the change and queues a redraw. change recomputes enabled and pressed state from
 * the panel's map and active object.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MainEditAction extends GraphPressedAction 
{
	@Override
	public void action(ActionEvent e)
	{
		if(Graph.it().is(false))
		{
			if( NewObjKeeper.getActiveObject() != null ) 
			{
				JOptionPane.showMessageDialog(
						Graph.it().frame, 
						"Для выполнения операции необходимо \r\n" +
						"завершить редактирование в других окнах", 
						"Внимание!", 
						JOptionPane.WARNING_MESSAGE);
			}
		
			else {
				final GraphicPanel grPanel = Graph.it().getCPane();
				
				grPanel.setCursor(Graph.it().getGraphCursor().getCursor("be2411c481866e6", 
						1, 4));
				
				grPanel.statusHintIcon = (Icon)this.getValue(Action.SMALL_ICON);
				grPanel.setHint();
				
				if(!Graph.it().getGen().edCrToolBar.getIsAdded()) 
				{
					GraphicPanel.addEditToolBar(grPanel);
				}

				Graph.it().getPCS().firePropertyChange("2a0f4820317b3d92", Graph.it().getCPane().getMMap(), Graph.it().getCPane());
				grPanel.setEditingMode(377);
				
				final GraphicObject go = grPanel.getMMap().getActiveObject();

				// toAdvanced runs before registration and cloning, so the keeper and the clone
				// both get the object after that call.
				go.toAdvanced();
				// The layer id comes from casting the object's parent to ClientLayerValue; a
				// parent of another type throws ClassCastException.
				NewObjKeeper.setActiveObject(go, grPanel.getMMap(),
						((ClientLayerValue) go.getParent()).getId());
				// The clone is stored both as the snapshot paired with the object and as the
				// edit-entry copy, keeping the state from before editing apart from later changes.
				GraphicObject clGo = go.clone();
				go.getGOState().getSnapshotManager().add(go, clGo);
				go.getGOState().getSnapshotManager().setEditEntryCopy(clGo);
				
				ArrayList<GraphicObject> objectsInCache = NewObjKeeper.getObjectsInCache();
				// Cache entries are matched by graph id, and each match causes go itself to be
				// passed to removeNewObjectFromCache.
				for( GraphicObject obj : objectsInCache ) 
				{
					if( obj.getGraphId() == go.getGraphId() ) 
					{
						NewObjKeeper.removeNewObjectFromCache(go); // Убираем из кеша
					}
				}
				
				Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", grPanel.getMMap(), go);
				
				Graph.it().getCreateGPPointsAction().putValue("pressedState", Boolean.TRUE);
				// The redraw is queued on the event thread, so it runs after this handler and the
				// listeners of the events fired above have returned.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						grPanel.draw(1);
					}
				});
			}
		}
	}

	@Override
	public void change(GraphEvent e) 
	{
		if (e.getId() == "7c67e291da1ba09"
				|| e.getSig("3229a4e820164d05")
				|| e.getSig("67fd15e994f49883")
				|| e.getId() == "1726e363ec67dcb8") 
		{
			// Events whose old value is not the current panel's map are ignored; with no current
			// panel this check is skipped.
			if(Graph.it().getCPane() != null && e.getOld() != Graph.it().getCPane().getMMap()) 
			{
				return;
			}
			boolean isO = (Graph.it().is(false)
					&& e.getOld() == Graph.it().getCPane().getMMap()
					&& Graph.it().getCPane().getMMap().getActiveObject() != null
					&& Graph.it().getCPane()
							.getMMap().getActiveObject().getParent() == Graph
							.it().getCPane().getMMap().getActiveLayer()
					&& !Graph.it().is(true)
					&& (Graph.it().getCPane().getMMap()
							.getActiveLayer().canEdit() || Graph.it()
							.getCPane().getMMap().getActiveObject()
							.getGraphId() < 0)
					&& (Graph.it().getCPane().getMMap()
							.canEditObjectInCurrentCRS(Graph.it()
									.getCPane().getMMap().getActiveObject()) || Graph
							.it().getCPane().getMMap().getActiveObject()
							.getGraphId() < 0));
			if(isO && Graph.it().abris != null) isO = !Graph.it().abris.isVisible();  // To be off when abris on
			this.setIsOn(isO);
			// Pressed follows Graph.it().is(true), but only while the create-new-object action is
			// not pressed.
			this.setIsSwitched(Graph.it().is(true)
					&& !Graph.it().getCreateNewObjectAction().isPressed());
		}
	}
}
