/*
 * Makes a plain copy of the map's active object in the active layer. The clone gets a new id from
 * NewObjKeeper, is initialised and cached both by NewObjKeeper and by the map, and becomes the
 * active object. Two property changes and a redraw follow. change enables the action when there is
 * an active object and the layer allows creation in the current coordinate system.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.awt.event.ActionEvent;

/**
 * Создание простой копии объекта
 * 
 */
public class CopyPlainAction extends GraphAbstractAction
{

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAbstractAction#action(java.awt.event.ActionEvent)
	 */
	@Override
	public void action(ActionEvent e)
	{
		if (Graph.it().is(false) && Graph.it().getCPane().getMMap().getActiveObject() != null)
		{
			// The copy is made only if the active layer allows editing, a condition that differs
			// from the canCreate check in change.
			if (!Graph.it().is(true) && Graph.it().getCPane().getMMap().getActiveLayer().canEdit())
			{
				GraphicObject newObj = Graph.it().getCPane().getMMap().getActiveObject().clone();
				// A fresh id keeps the copy from sharing the source object's id.
				newObj.setGraphId(NewObjKeeper.getNewObjIdx());
				// The cloned state is dropped. initializeObject must then supply a new state,
				// because the next calls read the map and the layer id from it.
				newObj.setGOState(null);
				newObj.setEdited(true);
				// The parent must be set first, because the next call casts it to ClientLayerValue
				// to get the layer id.
				newObj.setParent(Graph.it().getCPane().getMMap().getActiveLayer());
				NewObjKeeper.initializeObject(newObj, Graph.it().getCPane().getMMap(), ((ClientLayerValue)newObj
						.getParent())
						.getId());

				NewObjKeeper.addNewObjectToCache(newObj, newObj.getGOState().getMMap(), newObj
						.getGOState()
						.getLayerId());
				newObj.getGOState().getMMap().addObjectToCache(newObj, true);

				Graph.it().getCPane().getMMap().setActiveObject(newObj);

				// Both events carry the map as the old value and the copy as the new value.
				Graph.it().getPCS()
						.firePropertyChange("61ffc64d5e8f8d8e", Graph.it().getCPane().getMMap(), newObj);
				Graph.it().getPCS()
						.firePropertyChange("6bb3ca2422bd1bf4", Graph.it().getCPane().getMMap(), newObj);

				// The draw(4) redraw runs only when a current panel exists.
				if (Graph.it().getCPane() != null)
					Graph.it().getCPane().draw(4);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAbstractAction#change(com.galsavex.wc.graphic2.manager.actions.GraphEvent)
	 */
	@Override
	public void change(GraphEvent evt)
	{
		// The action reacts to three different event keys.
		if (evt.getSig("67fd15e994f49883") || evt.getId() == "7c67e291da1ba09" ||
				evt.getId() == "1726e363ec67dcb8")
			setIsOn(Graph.it().is(false) && evt.getOld() == Graph.it().getCPane().getMMap() && Graph
					.it()
					.getCPane().getMMap().getActiveObject() != null && !Graph.it().is(true) &&
					Graph.it().getCPane().getMMap().getActiveLayer().canCreate()
					&& Graph.it().getCPane().getMMap().canCreateInCurrentCRS());
	}
}
