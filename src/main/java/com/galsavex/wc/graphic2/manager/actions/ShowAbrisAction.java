/*
 * Opens the abris for the map's active object, or for the active layer with graph id 0 when no
 * object is active, and passes a read-only flag; change() enables the action and, while the abris
 * window is visible, retargets it when the active object changes.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class ShowAbrisAction extends GraphAbstractAction {
	/** Обработчик событий (нажатие на кнопку) */
	public void action(ActionEvent e) {
		try {
			if (!Graph.it().is(false))
				return;
			MMap map = Graph.it().getCPane().getMMap();
		    // The object is also stored in Graph.it().abrisObject.
		    GraphicObject selObj = Graph.it().abrisObject = map.getActiveObject();
		    if(selObj==null) {
				int layerId = map.getActiveLayer().getId();
			    layerId = layerId < 0 ? -layerId : layerId;
			    Graph.it().getAbris().work(map.getModelId(), map.getBankId(), layerId, 0, !map.canCreateInCurrentCRS() || !map.getActiveLayer().canCreate());
		    } else {
		    	ClientLayerValue lv = (ClientLayerValue)selObj.getParent();
			    int layerId = lv.getId();
		    	// The editing check receives the signed layer id, and only the later work() call
		    	// receives its absolute value, so -4 becomes 4.
		    	if(!Graph.it().isObjectEditing(map.getModelId(),map.getBankId(), layerId, selObj.getGraphId())) {
		    		Object bankId = selObj.bankId<1 ? map.getBankId() : selObj.bankId; 
				    layerId = layerId < 0 ? -layerId : layerId;
			    	// The abris opens read-only when the object is outside the active layer,
			    	// is(true) holds, the CRS forbids creation or the layer forbids editing.
			    	Graph.it().getAbris().work(map.getModelId(),bankId, layerId , selObj.getGraphId(), selObj.getParent() != map.getActiveLayer() || Graph.it().is(true) || !map.canCreateInCurrentCRS() || !lv.canEdit());
		    	} else
		            JOptionPane.showMessageDialog(Graph.it(), "Объект изменен, " +
		            		"Сохраните изменения.");
		    }
		} catch (Exception error) {
            // Any exception is passed to errorMe instead of propagating out of the event handler.
            Graph.it().errorMe(error, "5e1ea51ab14b8d8e", null);
		}
	}

	public void change(GraphEvent e) {
		if (e.getSig("67fd15e994f49883") || e.getId() == "7c67e291da1ba09" || e.getSig("8699a7c4ae649d6")) {
			setIsOn(Graph.it().is(false) 
				&& e.getOld()==Graph.it().getCPane().getMMap() && !Graph.it().is(true)
				 && Graph.it().getCPane().getMMap()!=null && Graph.it().getCPane().getMMap().getActiveLayer() != null);
		}
		// Retargeting reads the new active object from getNew() and the map from getOld(); a null
		// object reopens the abris on the active layer, and when is(false) fails the abris is
		// hidden instead.
		if ((e.getId() == "7c67e291da1ba09") && Graph.it().abris!=null && Graph.it().abris.isVisible()) {
	        if (Graph.it().is(false)) {
	            GraphicObject go = (GraphicObject) e.getNew();
	            MMap map = (MMap) e.getOld();
	            if (go != null) {
	    		    ClientLayerValue lv = (ClientLayerValue)go.getParent();
				    int layerId = lv.getId();
		            if(Graph.it().isObjectEditing(map.getModelId(),map.getBankId(), layerId, go.getGraphId())) {
		                JOptionPane.showMessageDialog(Graph.it(), "Объект изменен, " +
		    		            		"Сохраните изменения.");
		                return;
		            }
		    		Object bankId = go.bankId<1 ? map.getBankId() : go.bankId; 
				    layerId  = layerId < 0 ? -layerId : layerId;
			    	// Here the read-only flag checks only whether the object is in the active
			    	// layer and whether the CRS allows creation.
			    	Graph.it().getAbris().work(map.getModelId(),bankId,layerId,go.getGraphId(),go.getParent() != map.getActiveLayer() || !map.canCreateInCurrentCRS());
	    		}else {
				    int layerId = map.getActiveLayer().getId();
				    layerId = layerId < 0 ? -layerId : layerId;
				    Graph.it().getAbris().work(map.getModelId(), map.getBankId(), layerId, 0, !map.canCreateInCurrentCRS());
	    		}
	        } else Graph.it().abris.setVisible(false);
		}
	}
}
