/*
 * Reports the selected objects with a positive graph id from every layer of the current map to
 * every SelectGOListener, grouped per layer and then per bank id, with the active layer reported
 * last; change() turns the action on when any selected object has a positive graph id.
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
public class SemanticsOfSelObjsInAllLayersAction extends GraphAbstractAction {
	public void action(ActionEvent e){
		GraphicPanel cp = Graph.it().getCPane();
		// Nothing happens when there is no current graphic panel.
		if(cp!=null){
			List lvs = cp.getMMap().getLayers();
			ClientLayerValue alv = cp.getMMap().getActiveLayer();
			// non-active layers first, the active layer last
			for(int j=0;j<lvs.size();++j){
				ClientLayerValue lv = (ClientLayerValue)lvs.get(j);
				// The active layer, matched by equals, is skipped here and handled after the loop.
				if(!lv.equals(alv)){
					// A fresh map is made for each layer, so a bank id shared by two layers yields
					// two separate listener calls.
					Map<Object, List<Object>> layers = new HashMap<Object, List<Object>>();
					for(GraphicObject go : lv.getSelectedObjects())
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
							// The layer id comes from this layer and is negated when its bank id
							// is negative: bank -2 and id 4 give -4.
							int layerId = ((Integer)lv.getBankId()) < 0 ? -lv.getId() : lv.getId();
							for(int i=0;i<Graph.it().graphListener.selectGOListeners.size();++i)
								Graph.it().graphListener.selectGOListeners.get(i).selectedGOS(en.getValue(), layerId, cp.getMMap().getModelId(),en.getKey());
						}
				}
			}

			// The same grouping is applied to the active layer, whose id is read from
			// getActiveLayer() and not from lvs.
			Map<Object, List<Object>> layers = new HashMap<Object, List<Object>>();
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
					int layerId = ((Integer)cp.getMMap().getActiveLayer().getBankId()) < 0 ? -cp.getMMap().getActiveLayer().getId() : cp.getMMap().getActiveLayer().getId();
					for(int i=0;i<Graph.it().graphListener.selectGOListeners.size();++i)
						Graph.it().graphListener.selectGOListeners.get(i).selectedGOS(en.getValue(), layerId, cp.getMMap().getModelId(),en.getKey());
				}
		}
	}
	
	public void change(GraphEvent e) {
		if(e.getSig("67fd15e994f49883") || e.getId()=="7c67e291da1ba09" ||  e.getId()=="3faf4ee8b7b378e6" ||  e.getId()=="1726e363ec67dcb8"){
			boolean hasSelected = false;
			// Objects count only when the event's old value is the current map; getSelectedObjects
			// is called with true here, where the active-layer variant passes false.
			if(Graph.it().is(false)&& e.getOld() == Graph.it().getCPane().getMMap())
				for(GraphicObject go : Graph.it().getCPane().getMMap().getSelectedObjects(true))
					if(go.getGraphId()>0) hasSelected = true;
			setIsOn(hasSelected);
		}
	}

}
