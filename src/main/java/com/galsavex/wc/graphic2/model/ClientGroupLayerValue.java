/*
 * Builds and walks a tree of layers for one map. Each group holds child groups and client layers
 * of its own. init fills the group from the aspect whose id is this group's id, keeping only
 * layers the user may read or layers served by the map's bank, and initDecorLayers fills it with
 * WMS layers. Most other methods recurse into child groups first and then handle the group's own
 * layers, merging the results: reading objects into a Conveyor, selection, search, lookup,
 * on/active switching and bound union. The shared MMap supplies the metamodel manager, session,
 * bank id and graphic source factory, and it becomes the parent of each layer added through
 * addClientLayer.
 */
package com.galsavex.wc.graphic2.model;

import com.galsavex.wc.graphic2.model.datareader.Conveyor;
import com.galsavex.wc.graphic2.model.datareader.ObjectsPortion;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.metamodel.valueobject.AspectValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.securitymodel.Rights;

import java.awt.geom.Area;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClientGroupLayerValue
implements Serializable {
	
	private static final long serialVersionUID = -8881751829026755159L;
	private int id;
	private String title;
	private boolean standalone;
	/**
	 * Child groups; most recursive methods visit these before the group's own layers, so a match
	 * in a child wins over one here.
	 */
	private List<ClientGroupLayerValue> clientGroupLayers;
	private List<ClientLayerValue> clientLayers;
	/**
	 * Shared map that every layer added through addClientLayer gets as parent; readObjects later
	 * casts that parent back to MMap to report progress.
	 */
	private MMap map;
	
	public ClientGroupLayerValue(int id, String title, MMap map) {
		this.id = id;
		this.title = title;
		this.map = map;
		clientGroupLayers = new ArrayList<ClientGroupLayerValue>();
		clientLayers = new ArrayList<ClientLayerValue>();
	}
	
	/**
	 * Rebuilds both lists, discarding earlier children. If reading the aspect, rights or bank ids
	 * fails, the group stays empty. Only the null check and size of readLayersFromOtherBank are
	 * used, never its contents: with two or more entries layers are chosen by read bank; otherwise
	 * they are chosen by READ right. The layer whose id equals currentLayerId gets setAnnul(true).
	 */
	public void init(Object userId_, List<Object> readLayersFromOtherBank, int currentLayerId) {
		clientGroupLayers = new ArrayList<ClientGroupLayerValue>(0);
		clientLayers = new ArrayList<ClientLayerValue>();

		List<LayerValue> layers_;
		Object[] layerIds = null;
		int[][] readBankIds = null;
		int[] rights;
		try {
			AspectValue aspectValue = AspectValue.getAspect(id, map.getMetaModelManager(userId_));
			layers_ = aspectValue.getLayers();
			layerIds = new Object[layers_.size()];
			for (int i = 0; i < layers_.size(); i++) {
				LayerValue layer = layers_.get(i);
				layerIds[i] = layer.getObjectId();
			}
			// The returned rights array is indexed like layerIds and layers_, so rights[i] belongs
			// to layers_.get(i).
			rights = map.getMetaModelManager(userId_).getRightsOnLayers(1, layerIds);
			if(readLayersFromOtherBank!=null) {
				// Fetched only when the list is non-null; readBankIds[i] holds the banks that
				// layer i can be read from.
				readBankIds = map.getSessionInstance().getBankIdsForReadLayers(layerIds, map.bankGroup);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}		
		//чтобы заполнить таблицу для отображения в конце добавленные слои отображаются первыми
		for (int i = layers_.size() - 1; i > -1; i--) {			
			LayerValue layer = layers_.get(i);					
			boolean isCurrent = layer.getId() == currentLayerId;			
			try {				
				// Bank branch, worked: a layer with read banks {map bank, another bank} is added
				// once for the map's bank and once more as an external-bank copy with a suffixed
				// name. A layer whose banks do not include the map's bank is skipped altogether,
				// whatever its rights.
				if(readLayersFromOtherBank!=null && readLayersFromOtherBank.size()>=2) {
					int[] readBankIds_ = readBankIds[i];
					List<Object> readBankIds__ = new ArrayList<Object>(readBankIds_.length);
					for (int j = 0; j < readBankIds_.length; j++) {
						readBankIds__.add(readBankIds_[j]);
					}
					if(readBankIds__.contains(map.getBankId())) {						
						ClientLayerValue clientLayer = new ClientLayerValue(map.getCacheGraphicSourceFactory(), layer, userId_);
						clientLayer.setAnnul(isCurrent);
						addClientLayer(clientLayer);
						readBankIds__.remove(map.getBankId());
						// Tested on the original array length, so the copy is made whenever the
						// layer has more than one read bank.
						if(readBankIds_.length>1) {
							ClientLayerValue clientLayerOtherBank = new ClientLayerValue(map.getCacheGraphicSourceFactory(), readBankIds__, layer, -1);
							clientLayerOtherBank.setAnnul(isCurrent);
							clientLayerOtherBank.setName(clientLayerOtherBank.getName() + " (Внешний банк)");
							addClientLayer(clientLayerOtherBank);
						}
					}
				} else {
					if (Rights.isRightInRightSet(rights[i], Rights.READ)) {
						ClientLayerValue clientLayer = new ClientLayerValue(map.getCacheGraphicSourceFactory(), layer, userId_);
						clientLayer.setAnnul(isCurrent);
						addClientLayer(clientLayer);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same rights filter as init but in forward order: each readable layer is wrapped as a
	 * WMSClientLayerValue, and no layer is marked current. A failure while reading rights leaves
	 * the group empty.
	 */
	public void initDecorLayers(Object userId_, List<LayerValue> layers) {
		clientGroupLayers = new ArrayList<ClientGroupLayerValue>(0);
		clientLayers = new ArrayList<ClientLayerValue>();
		Object[] layerIds = null;
		int[] rights = null;
		try {
			layerIds = new Object[layers.size()];
			for (int i = 0; i < layers.size(); i++) {
				layerIds[i] = layers.get(i).getObjectId();
			}
			rights = map.getMetaModelManager(userId_).getRightsOnLayers(1, layerIds);		
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}		
		for (int i = 0; i < layers.size(); i++) {			
			LayerValue layer = layers.get(i);					
			try {				
				if (Rights.isRightInRightSet(rights[i], Rights.READ)) {
					ClientLayerValue clientLayer = new WMSClientLayerValue(map.getCacheGraphicSourceFactory(), layer, userId_);
					addClientLayer(clientLayer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads child groups first, then own layers from last to first. For each layer that is on,
	 * objects come from getGraphicObjects(bound, true) when readFromCashOnly is set, otherwise
	 * from the layer's readObjects. A non-empty list is queued as an ObjectsPortion. An empty or
	 * null list only advances the conveyor's progress by one and reports it. tr must be non-null
	 * because it is notified after every on layer.
	 */
	public void readObjects(BoundRect bound, Conveyor conveyor, Thread tr, boolean readFromCashOnly) throws Exception {
		if (clientGroupLayers.size() != 0) {
			for (int i = clientGroupLayers.size() - 1; i >= 0; i--) {
				ClientGroupLayerValue gl = clientGroupLayers.get(i);
				gl.readObjects(bound, conveyor, tr, readFromCashOnly);
			}
		}

		for (int i = clientLayers.size() - 1; i >= 0; i--) {
			ClientLayerValue cl = clientLayers.get(i);			
			// Termination is checked before each layer. A parent whose child returned early stops
			// at the first of its own layers, after reporting progress as complete.
			if (conveyor.isTerminated()) {
				if (cl.getParent()!=null && ((MMap)cl.getParent()).getPcs()!=null) {
					((MMap) cl.getParent()).getPcs().firePropertyChange("5972885f85ad1c0e", cl, new int[] { conveyor.getProgressMax(), conveyor.getProgressMax() } );
				}
				// Relies on the parent set by addClientLayer being an MMap.
				if (((MMap) cl.getParent()).getDrawProcessListener() != null) {
					((MMap) cl.getParent()).getDrawProcessListener().setCurrentProgress(0, conveyor.getProgressMax());
				}
				return;
			}
			
			if (cl.isOn()) {				
				List<GraphicObject> list = null;					
				if(readFromCashOnly) {						
					list = cl.getGraphicObjects(bound, true);						
				} else {
					list = cl.readObjects(bound);
				}					
				if ((list != null) && (list.size() > 0)) {
					conveyor.add(new ObjectsPortion(cl, list));
				} else {
					conveyor.setCurrentProgress(conveyor.getCurrentProgress() + 1);
					if (cl.getParent()!=null && ((MMap)cl.getParent()).getPcs()!=null) {
						((MMap) cl.getParent()).getPcs().firePropertyChange("5972885f85ad1c0e", cl, new int[] { conveyor.getProgressMax(), conveyor.getCurrentProgress() } );
					}
					if (((MMap) cl.getParent()).getDrawProcessListener() != null) {
						((MMap) cl.getParent()).getDrawProcessListener().setCurrentProgress(0, conveyor.getCurrentProgress());
					}
				}					
				// notify needs tr's monitor, hence the synchronized block; it wakes one thread
				// waiting on tr after each layer is processed.
				synchronized (tr) {
					tr.notify();
				}
			}
		}
	}
	
	/**
	 * Возвращает список графических объектов из всех включенных слоев
	 */
	protected List<GraphicObject> getGraphicObjects(BoundRect bound, boolean reset) throws Exception {
		// Unlike the reading and selection methods, this walks forward: child groups' objects come
		// first, then objects of own layers that are on. reset is passed through unchanged.
		List<GraphicObject> list = new ArrayList<GraphicObject>();
		for (int i = 0; i < clientGroupLayers.size(); i++)
		{
			ClientGroupLayerValue gl = clientGroupLayers.get(i);
			List<GraphicObject> objs = gl.getGraphicObjects(bound,reset);
			if (objs != null)
			{
				list.addAll(objs);
			}
		}		
		for (int i = 0; i < clientLayers.size(); i++)
		{
			ClientLayerValue layer = clientLayers.get(i);
			if (layer.isOn())
			{
				List<GraphicObject> objs = layer.getGraphicObjects(bound, reset);
				if (objs != null)
				{
					list.addAll(objs);
				}				
			}
		}
		return list;
	}

	/**
	 * Clears every child group and every own layer, whether on or off.
	 */
	protected void clearSelection() {
		for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
			ClientGroupLayerValue darkPhantomLayer = clientGroupLayers.get(i);
			darkPhantomLayer.clearSelection();
		}

		for (int i = clientLayers.size() - 1; i > -1; i--) {
			ClientLayerValue clr = clientLayers.get(i);
			clr.clearSelection();
		}
	}

	/**
	 * Returns one list per queried layer: child results are merged in as already grouped lists.
	 * Only layers that are both on and searchable are asked; null answers are dropped, and later
	 * layers come first.
	 */
	protected List<List<GraphicObject>> selectObjects(Object bankId, double accuracy, boolean clearSelectedObject) {
		List<List<GraphicObject>> selectedObjectsByLayers = new ArrayList<List<GraphicObject>>();

		for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
			ClientGroupLayerValue darkPhantomLayer = clientGroupLayers.get(i);
			List<List<GraphicObject>> list = darkPhantomLayer.selectObjects(bankId, accuracy, clearSelectedObject);
			if (list != null) {
				selectedObjectsByLayers.addAll(list);
			}
		}

		for (int i = clientLayers.size() - 1; i > -1; i--) {
			ClientLayerValue clr = clientLayers.get(i);
			if (clr.isOn() && clr.isSearch()) {
				List<GraphicObject> list = clr.selectObjects(bankId, accuracy, clearSelectedObject);
				if (list != null) {
					selectedObjectsByLayers.add(list);
				}
			}
		}
		return selectedObjectsByLayers;
	}

	/**
	 * Same filter as selectObjects (on and searchable), but all hits are merged into one list.
	 */
	protected List<GraphicObject> findObjects(Area area, double resolution) {
		List<GraphicObject> list = new ArrayList<GraphicObject>();
		for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
			ClientGroupLayerValue darkPhantomLayer = clientGroupLayers.get(i);
			List<GraphicObject> list_ = darkPhantomLayer.findObjects(area, resolution);
			if (list_ != null) {
				list.addAll(list_);
			}
		}
		for (int i = clientLayers.size() - 1; i > -1; i--) {
			ClientLayerValue clr = clientLayers.get(i);
			if (clr.isOn() && clr.isSearch()) {
				List<GraphicObject> list_ = clr.findObjects(area, resolution);
				if (list_ != null) {
					list.addAll(list_);
				}
			}
		}
		return list;
	}

	/**
	 * Rectangle variant of selection; same on-and-searchable filter, results merged into one list.
	 */
	protected List<GraphicObject> selectObjects2(BoundRect rect, double accuracy) {
		List<GraphicObject> list = new ArrayList<GraphicObject>();
		for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
			ClientGroupLayerValue darkPhantomLayer = clientGroupLayers.get(i);
			List<GraphicObject> list_ = darkPhantomLayer.selectObjects2(rect, accuracy);
			if (list_ != null) {
				list.addAll(list_);
			}
		}
		for (int i = clientLayers.size() - 1; i > -1; i--) {
			ClientLayerValue clr = clientLayers.get(i);
			if (clr.isOn() && clr.isSearch()) {
				List<GraphicObject> list_ = clr.selectObjects2(rect, accuracy);
				if (list_ != null) {
					list.addAll(list_);
				}
			}
		}
		return list;
	}

	/**
	 * Besides on and searchable, skips the active layer and any layer with no selected objects, so
	 * each inner list is non-empty for own layers.
	 */
	protected List<List<GraphicObject>> getSelectedObjectsByLayers() {
		List<List<GraphicObject>> selectedObjectsByLayers = new ArrayList<List<GraphicObject>>();
		for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
			ClientGroupLayerValue darkPhantomLayer = clientGroupLayers.get(i);
			List<List<GraphicObject>> slist = darkPhantomLayer.getSelectedObjectsByLayers();
			if (slist != null) {
				selectedObjectsByLayers.addAll(slist);
			}
		}
		for (int i = clientLayers.size() - 1; i > -1; i--) {
			ClientLayerValue clr = clientLayers.get(i);
			if (clr.isOn() && clr.isSearch() && !clr.isActive()) {
				List<GraphicObject> list = clr.getSelectedObjects();
				if (list != null && list.size() > 0) {
					selectedObjectsByLayers.add(list);
				}
			}
		}
		return selectedObjectsByLayers;
	}

	/**
	 * Skips the active layer like getSelectedObjectsByLayers, but merges everything into one list
	 * and drops only null answers.
	 */
	protected List<GraphicObject> getSelectedObjects() {
		List<GraphicObject> list = new ArrayList<GraphicObject>();
		for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
			ClientGroupLayerValue darkPhantomLayer = clientGroupLayers.get(i);
			List<GraphicObject> list_ = darkPhantomLayer.getSelectedObjects();
			if (list_ != null) {
				list.addAll(list_);
			}
		}
		for (int i = clientLayers.size() - 1; i > -1; i--) {
			ClientLayerValue clr = clientLayers.get(i);
			if (clr.isOn() && clr.isSearch() && !clr.isActive()) {
				List<GraphicObject> list_ = clr.getSelectedObjects();
				if (list_ != null) {
					list.addAll(list_);
				}
			}
		}
		return list;
	}

	/**
	 * Unlike the selected-object queries, the active layer is included here.
	 */
	protected List<GraphicObject> getHiddenObjects() {
		List<GraphicObject> list = new ArrayList<GraphicObject>();
		for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
			ClientGroupLayerValue darkPhantomLayer = clientGroupLayers.get(i);
			List<GraphicObject> hiddenOjects = darkPhantomLayer.getHiddenObjects();
			if (hiddenOjects != null) {
				list.addAll(hiddenOjects);
			}
		}
		for (int i = clientLayers.size() - 1; i > -1; i--) {
			ClientLayerValue clr = clientLayers.get(i);
			if (clr.isOn() && clr.isSearch()) {
				List<GraphicObject> list_ = clr.getHiddenObjects();
				if (list_ != null) {
					list.addAll(list_);
				}
			}
		}
		return list;
	}

	/**
	 * Depth-first search: returns the first layer with this id, preferring child groups over own
	 * layers; null if none matches.
	 */
	protected ClientLayerValue getLayer(int layerId) {
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			ClientLayerValue layer = clientGroupLayers.get(i).getLayer(layerId);
			if (layer != null) {
				return layer;
			}
		}
		for (int i = 0; i < clientLayers.size(); i++) {
			ClientLayerValue cl = clientLayers.get(i);
			if (cl.getId() == layerId) {
				return cl;
			}
		}
		return null;
	}

	/**
	 * Name match ignores case; child groups are searched before own layers.
	 */
	protected ClientLayerValue getLayer(String layerName) {
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			ClientLayerValue layer = clientGroupLayers.get(i).getLayer(layerName);
			if (layer != null) {
				return layer;
			}
		}
		for (int i = 0; i < clientLayers.size(); i++) {
			ClientLayerValue cl = clientLayers.get(i);
			if (cl.getName().equalsIgnoreCase(layerName)) {
				return cl;
			}
		}
		return null;
	}

	/**
	 * Checks only descendants, never this group's own id; each child is tested before its subtree.
	 */
	protected ClientGroupLayerValue getGroupLayer(int layerId) {

		for (int i = 0; i < clientGroupLayers.size(); i++) {
			ClientGroupLayerValue layer = clientGroupLayers.get(i);
			if (layer.getId() == layerId) {
				return layer;
			}

			layer = layer.getGroupLayer(layerId);
			if (layer != null) {
				return layer;
			}
		}

		return null;
	}

	/**
	 * Помещаем слой на свое место (по старому идентификатору)
	 */
	protected boolean setLayer(ClientLayerValue layer) {

		// Replacement needs both id and name to match, so an external-bank copy made by init,
		// which shares the id but has a suffixed name, is kept apart. Only the first match is
		// replaced, and unlike addClientLayer the new layer's parent is not set here.
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			if (clientGroupLayers.get(i).setLayer(layer)) {
				return true;
			}
		}

		for (int i = 0; i < clientLayers.size(); i++) {
			ClientLayerValue cl = clientLayers.get(i);
			if (cl.getId() == layer.getId() && cl.getName().equals(layer.getName())) {
				clientLayers.set(i, layer);
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the group that directly holds the layer, searching deepest children first; contains
	 * uses equals.
	 */
	protected ClientGroupLayerValue getParent(ClientLayerValue clientLayer) {
		ClientGroupLayerValue parent = null;

		for (int i = 0; i < clientGroupLayers.size(); i++) {
			parent = clientGroupLayers.get(i).getParent(clientLayer);
			if (parent != null) {
				return parent;
			}
		}

		if (getClientLayers().contains(clientLayer)) {
			return this;
		}

		return null;
	}

	/**
	 * The matched layer is always switched on, even when active is false. Only the first match is
	 * changed.
	 */
	protected boolean setActiveLayer(int layerId, boolean active) {
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			if (clientGroupLayers.get(i).setActiveLayer(layerId, active)) {
				return true;
			}
		}
		for (int i = 0; i < clientLayers.size(); i++) {
			ClientLayerValue cl = clientLayers.get(i);
			if (cl.getId() == layerId) {
				cl.setOn(true);
				cl.setActive(active);
				return true;
			}
		}

		return false;
	}

	/**
	 * Changes only the first layer found with this id; false means no group in this subtree holds
	 * it.
	 */
	protected boolean onLayer(int layerId, boolean onLayer) {
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			if (clientGroupLayers.get(i).onLayer(layerId, onLayer)) {
				return true;
			}
		}
		for (int i = 0; i < clientLayers.size(); i++) {
			ClientLayerValue cl = clientLayers.get(i);
			if (cl.getId() == layerId) {
				cl.setOn(onLayer);
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the first active layer in depth-first order, so a child group's active layer hides
	 * one held here.
	 */
	protected ClientLayerValue getActiveLayer() {
		ClientLayerValue cl;

		for (int i = 0; i < clientGroupLayers.size(); i++) {
			cl = clientGroupLayers.get(i).getActiveLayer();
			if (cl != null) {
				return cl;
			}
		}

		for (int i = 0; i < clientLayers.size(); i++) {
			cl = clientLayers.get(i);
			if (cl.isActive()) {
				return cl;
			}
		}

		return null;
	}

	public void addClientGroupLayer(ClientGroupLayerValue clientGroupLayer) {
		clientGroupLayers.add(clientGroupLayer);
	}

	/**
	 * Setting the parent here is what lets readObjects cast getParent to MMap.
	 */
	public void addClientLayer(ClientLayerValue clientLayer) {
		clientLayers.add(clientLayer);
		clientLayer.setParent(map);
	}

	/**
	 * index follows List.add(int, E): it must be between 0 and the current size.
	 */
	public void addClientLayer(int index, ClientLayerValue clientLayer) {
		clientLayers.add(index, clientLayer);
		clientLayer.setParent(map);
	}

	public void removeClientLayer(int index) {
		clientLayers.remove(index);
	}
	
	/**
	 * Searches own layers only, not child groups, and removes just the first match.
	 */
	public void removeLayerById(int layerId) {
		for (int i = 0; i < clientLayers.size(); i++) {
			if (clientLayers.get(i).getId() == layerId) {
				clientLayers.remove(i);
				break;
			}
		}		
	}
	
	public void removeClientLayer(Object clientLayer) {
		clientLayers.remove(clientLayer);
	}

	/**
	 * Includes layers that are off; descendants' layers come before own layers.
	 */
	public List<ClientLayerValue> getAllLayers() {
		List<ClientLayerValue> list = new ArrayList<ClientLayerValue>();
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			list.addAll(clientGroupLayers.get(i).getAllLayers());
		}
		list.addAll(clientLayers);
		return list;
	}
	
	/**
	 * Excludes this group; descendants come before direct children, so child A with grandchild B
	 * yields [B, A].
	 */
	public List<ClientGroupLayerValue> getAllGroupLayers() {
		List<ClientGroupLayerValue> list = new ArrayList<ClientGroupLayerValue>();
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			list.addAll(clientGroupLayers.get(i).getAllGroupLayers());
		}
		list.addAll(clientGroupLayers);
		return list;
	}
	
	public int getId() {
		return id;
	}

	/**
	 * Returns the field itself, so edits through it change this group.
	 */
	public List<ClientGroupLayerValue> getClientGroupLayers() {
		return clientGroupLayers;
	}

	/**
	 * null is replaced by an empty list so that the recursive loops can still iterate.
	 */
	public void setClientGroupLayers(List<ClientGroupLayerValue> clientGroupLayers) {
		if (clientGroupLayers == null) {
			this.clientGroupLayers = new ArrayList<ClientGroupLayerValue>();
		} else {
			this.clientGroupLayers = clientGroupLayers;
		}
	}

	public List<ClientLayerValue> getClientLayers() {
		return clientLayers;
	}

	public void setClientLayers(List<ClientLayerValue> clientLayers) {
		this.clientLayers = clientLayers;
	}

	/**
	 * True only when every layer in the subtree is on; a group with no layers counts as on.
	 */
	public boolean isOn() {
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			ClientGroupLayerValue clientGroupLayer = clientGroupLayers.get(i);
			if (!clientGroupLayer.isOn()) {
				return false;
			}
		}				
		for (int i = 0; i < clientLayers.size(); i++) {
			ClientLayerValue clientLayer = clientLayers.get(i);
			if (!clientLayer.isOn()) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public String toString() {
		return title;
	}

	/**
	 * The first non-null bound becomes the accumulator and later bounds are added into it. Own
	 * layers that are off are skipped. If nothing yields a bound the result is null, and an
	 * exception returns whatever was built so far.
	 */
	public BoundRect getBound() {
		BoundRect rect = null;
		try {
			for (int i = 0; i < clientGroupLayers.size(); i++) {
				BoundRect curent = clientGroupLayers.get(i).getBound();
				if (curent != null) {
					if (rect == null) {
						rect = curent;
					} else {
						rect.add(curent);
					}
				}
			}

			for (int i = 0; i < clientLayers.size(); i++) {
				ClientLayerValue cl = clientLayers.get(i);
				if (cl.isOn()) {
					BoundRect curent = cl.getBound();
					if (rect == null) {
						rect = curent;
					} else if (curent != null) {
						rect.add(curent);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return rect;
	}

	/**
	 * Matches this group's own title first, ignoring case, then searches children from last to
	 * first, so a later child wins when names repeat.
	 */
	public ClientGroupLayerValue getGroupLayerByName(String name) {
		ClientGroupLayerValue clientGroupLayer = null;
		if (title.equalsIgnoreCase(name)) {
			return this;
		}
		for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
			ClientGroupLayerValue groupLayer = clientGroupLayers.get(i);
			clientGroupLayer = groupLayer.getGroupLayerByName(name);
			if (clientGroupLayer != null) {
				return clientGroupLayer;
			}
		}
		return null;
	}

	/**
	 * Stored only; no method in this class reads it.
	 */
	public boolean isStandalone() {
		return standalone;
	}

	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}
	
}
