/*
 * Switches the map's active bank to the active object's bank and then selects that same object
 * again under the new bank. change enables it for the current map only when is(false) holds and
 * is(true) does not, an active object exists, and that object's layer bank differs from the map's
 * bank.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

public class ActivateActiveObjsBankAction extends GraphAbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {

		MMap map = Graph.it().getCPane().getMMap();

		GraphicObject activeObj = Graph.it().getCPane().getMMap().getActiveObject();
		// The layer and graph ids are read before the selection is cleared, because they are
		// needed to find the object again after the bank changes; the layer id is stored negated.
		int layerId = -((ClientLayerValue) activeObj.getParent()).getId();

		map.setActiveObject(null);
		map.selectObjects(new ArrayList(0));
		int graphId = activeObj.getGraphId();
		map.changeActiveBankById(activeObj.bankId);

		if (Graph.it().cacheObjsList != null && Graph.it().cacheObjsList.size() > 0) {
			map.changeActiveBankForUnsavedObjects(Graph.it().cacheObjsList);
		}

		// show the newly activated bank in the frame title
		Graph.it().getCPane().getMyWCInternalFrame().setTitle(map.getBankName() + " | " + map.toString());

		// The object is fetched again by layer and graph id, so the new selection uses whatever
		// instance the map returns after the bank change.
		GraphicObject name = map.getGraphicObject(layerId, graphId);

		ArrayList objList = new ArrayList(1);
		objList.add(name);

		map.selectObjects(objList);
		map.setActiveObject(name);

		Graph.it().getPCS().firePropertyChange("6bb3ca2422bd1bf4", map, Graph.it().activeObject);
		Graph.it().getCPane().draw(0);

	}


	@Override
	public void action(ActionEvent e) {
		actionPerformed(e);

	}
	@Override
	public void change(GraphEvent e) {
		if (e.getId() == "7c67e291da1ba09" || e.getSig("67fd15e994f49883")) {
			this.setIsOn(Graph.it().is(false)
					&& e.getOld() == Graph.it().getCPane().getMMap()
					&& Graph.it().getCPane().getMMap().getActiveObject() != null
					&& Graph.it().getCPane().getMMap().getExternalBankIds() != null //something is loaded
					&& !Graph.it().is(true) //only view mode
					&&  ((ClientLayerValue)Graph.it().getCPane().getMMap().getActiveObject().getParent()).getBankId() != Graph.it().getCPane().getMMap().getBankId() 
					);
		}
	}

}
