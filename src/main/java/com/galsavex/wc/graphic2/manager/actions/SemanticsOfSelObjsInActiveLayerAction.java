/*
 * Reports the active layer's selected objects that have a positive graph id to every
 * SelectGOListener, with one call per bank id; change() turns the action on when such an object is
 * selected.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.interaction.listener.SelectGOListener;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class SemanticsOfSelObjsInActiveLayerAction extends GraphAbstractAction {
	public void action(ActionEvent e){
		if(!Graph.it().is(false)) return;		
		GraphicPanel cp = Graph.it().getCPane();
		Map<Object, List<Object>> layers = new HashMap<Object, List<Object>>();
		// Groups graph ids by bank id, using the object's own bank id when it is at least 1 and
		// its parent layer's otherwise: A with bank 0 in a layer of bank 5 and B with bank 9 give
		// {5:[A], 9:[B]}, so the listeners are called twice.
		for(GraphicObject go : cp.getMMap().getActiveLayer().getSelectedObjects())
			if(go.getGraphId()>0){
				Object bankId = go.bankId< 1 ? ((ClientLayerValue)go.getParent()).getBankId() : go.bankId; 
				List<Object> gIds = layers.get(bankId);
				if(gIds==null){
					gIds = new ArrayList<Object>();
					layers.put(bankId, gIds);
				}gIds.add(new Integer(go.getGraphId()));
			}
		
		for(Map.Entry<Object, List<Object>> en : layers.entrySet())
			if(en.getValue().size() > 0){
				// Every group uses the active layer's id, negated when that layer's bank id is
				// negative; because the map is a HashMap, the groups arrive in no fixed order.
				int layerId = ((Integer)cp.getMMap().getActiveLayer().getBankId()) < 0 ? -cp.getMMap().getActiveLayer().getId() : cp.getMMap().getActiveLayer().getId();
				for(int i=0;i<Graph.it().graphListener.selectGOListeners.size();++i)
					Graph.it().graphListener.selectGOListeners.get(i).selectedGOS(en.getValue(), layerId, cp.getMMap().getModelId(),en.getKey());
			}
	}
	
	public void change(GraphEvent e) {
		if(e.getSig("67fd15e994f49883") || e.getId()=="7c67e291da1ba09" || e.getId() == "3faf4ee8b7b378e6"||  e.getId()=="1726e363ec67dcb8"){
			boolean hasSelected = false;
			if(Graph.it().is(false)&& e.getOld() == Graph.it().getCPane().getMMap())
				for(GraphicObject go : Graph.it().getCPane().getMMap().getSelectedObjects(false))
					if(go.getGraphId()>0) hasSelected = true;
			setIsOn(hasSelected);
		}
	}

}
