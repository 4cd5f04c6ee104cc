/*
 * Sends the graph id of the map's single active object to every registered SelectGOListener, along
 * with its signed layer id, model id and bank id; change() turns the action on only while that
 * object exists and has a positive graph id.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.interaction.listener.SelectGOListener;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class SemanticsOfSelObjAction extends GraphAbstractAction {
	public void action(ActionEvent e){
		GraphicPanel cp = Graph.it().getCPane();
		List<Object> gIds = new ArrayList<Object>(1);
		
		GraphicObject selObj = cp.getMMap().getActiveObject();
		gIds.add(new Integer(selObj.getGraphId()));
		ClientLayerValue lv = (ClientLayerValue)selObj.getParent();
		// The layer id is negated when the layer's bank id, cast to Integer, is negative: bank -3
		// and id 7 give -7.
		int layerId = ((Integer)lv.getBankId()) < 0 ? -lv.getId() : lv.getId();
		// An object bank id below 1 falls back to the layer's bank id.
		Object bankId = selObj.bankId<1 ? lv.getBankId() : selObj.bankId;
		for(int i=0;i<Graph.it().graphListener.selectGOListeners.size();++i)
			Graph.it().graphListener.selectGOListeners.get(i).selectedGOS(gIds, layerId, cp.getMMap().getModelId(),bankId);
	}
	
	public void change(GraphEvent e) {
		if(e.getId()=="7c67e291da1ba09" || e.getSig("67fd15e994f49883")){
			setIsOn(Graph.it().is(false) && e.getOld() == Graph.it().getCPane().getMMap() && Graph.it().getCPane().getMMap().getActiveObject()!=null
					&& Graph.it().getCPane().getMMap().getActiveObject().getGraphId()>0);
		}

	}

}
