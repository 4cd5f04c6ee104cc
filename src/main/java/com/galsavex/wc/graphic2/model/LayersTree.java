/*
 * Holds the client-side tree of layer groups for one model and bank of an MMap and passes reading,
 * drawing, lookup and selection calls on to its root groups. init builds one root group per aspect
 * of the model plus a decor group from the metamodel. readObjects fills the shared Conveyor with
 * object portions, and draw later uses them up, advancing progress and firing property-change
 * events on the map. Lookups, activation and on/off switching walk the root groups in list order.
 * saveTree writes the tree as XML, and loadTree parses such XML, checks that it names the same
 * groups and layers as the live tree, and reuses the live layer objects with the saved settings.
 */
package com.galsavex.wc.graphic2.model;

import com.galsavex.wc.factmodel.Filter;
import com.galsavex.wc.graphic2.model.datareader.Conveyor;
import com.galsavex.wc.graphic2.model.datareader.ObjectsPortion;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.SettingsXmlRW;
import com.galsavex.wc.graphicmodel.script.StrongScriptValue;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.jdbc.importexport.FileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.dxf.AutoCadDxfFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.geocadtxt.GalsavexTxtFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.mapinfodif.MapInfoMifFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.mapinforaster.MapInfoRasterFileGraphicDAO;
import com.galsavex.wc.jdbc.importexport.shapefile.ArcInfoShapeFileGraphicDAO;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;
import com.galsavex.wc.kernel.graphic.StandaloneStrongCacheGraphicSource;
import com.galsavex.wc.metamodel.valueobject.AspectValue;
import com.galsavex.wc.metamodel.valueobject.BankGroupValue;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.report.element.parser.RGPWriter;
import com.galsavex.wc.swing.ProcessListener;
import com.galsavex.wc.util.WCStack;

import java.awt.Color;
import java.awt.geom.Area;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class LayersTree implements Serializable{

	private static final long serialVersionUID = -2796191195228143292L;
	/**
	 * Shared by every group's readObjects. It collects the portions that draw uses and holds the
	 * progress counters and the terminated flag.
	 */
	public Conveyor conveyor;
	/**
	 * Supplies the metamodel manager per bank, the property-change support and the draw progress
	 * listener used throughout.
	 */
	private MMap map;
	private int modelId;
	private Object bankId;
	/**
	 * Root groups, where every traversal starts. init, setGroupLayers and loadTree each replace
	 * the whole list.
	 */
	private List<ClientGroupLayerValue> clientGroupLayers;

	public LayersTree(int modelId, Object bankId, MMap map) {
		super();
		this.modelId = modelId;
		this.bankId = bankId;
		this.map = map;
		clientGroupLayers = new ArrayList<ClientGroupLayerValue>();
		conveyor = new Conveyor();
	}

	/**
	 * Rebuilds the root groups from scratch: one group per aspect, then the decor group, keeping
	 * only groups that end up with a layer, and finally marks an active layer. If loading the
	 * aspects throws, the stack trace is printed and the tree is left empty. currentProgress is
	 * where the listener's bar starts.
	 */
	public void init(int activeLayerId, ProcessListener processListener, int currentProgress) {
		clientGroupLayers = new ArrayList<ClientGroupLayerValue>();
		List<AspectValue> listAspects = null;
		try {
			listAspects = ModelValue.getModel(modelId, map.getMetaModelManager(bankId)).getAspects();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		ClientGroupLayerValue cglv;
		List auxBanks = null;
		BankValue bank = BankValue.getBank(bankId, map.getMetaModelManager(bankId));
		// The bank's group id is stored on the map. A positive id makes the group's member banks
		// the external bank list given to every aspect group.
		map.bankGroup = (Integer) bank.getBankGroupId();
		if (map.bankGroup > 0) {
			BankGroupValue bankGroup = BankGroupValue.getBankGroup(map.bankGroup,
					map.getMetaModelManager(bankId));
			auxBanks = bankGroup.getBankIds();
		}
		map.setExternalBankIds(auxBanks);
		// Progress budget is 80 units for all aspects, or 40 when external banks exist, split
		// evenly by integer division. For example, 40 over 3 aspects gives 13 each, so aspect i
		// starts at currentProgress + 13 * i.
		int numProgressPerAspec = 80;
		if (auxBanks != null) {
			numProgressPerAspec = 40;
		}
		if (listAspects.size() > 0) {
			numProgressPerAspec = numProgressPerAspec / listAspects.size();
		}
		// The id of the first layer of the model's Annul-type table is passed to every aspect
		// group; -1 means there is none.
		int annulId = -1;
		TableValue annulTableValue = TableValue.getTableByLogicalType(TableLogicalType.Annul, map.getMetaModelManager(bankId));
		if (annulTableValue != null) {
			List listLayers = annulTableValue.getLayers(modelId);
			if (listLayers.size() > 0) {
				annulId = ((LayerValue) listLayers.get(0)).getId();
			}
		}

		for (int i = 0; i < listAspects.size(); i++) {
			AspectValue aspect = listAspects.get(i);
			processListener.setCurrentProgress(0, currentProgress + i * numProgressPerAspec);
			processListener.setMessage(0, "Загрузка слоев:" + aspect.getName() + "...");
			cglv = new ClientGroupLayerValue(aspect.getId(), aspect.getName(), map);
			cglv.init(bankId, auxBanks, annulId);
			// Aspects that produce no layers are dropped, so no empty root group appears.
			if (cglv.getClientLayers().size()>0) {
				clientGroupLayers.add(cglv);
			}
		}
		
		// подложка
		List listLayers = bank.getDecorLayers();
		// Decor layers go into a separate root group with id -1, added after all aspects.
		cglv = new ClientGroupLayerValue(-1, "Подложка", map);
		cglv.initDecorLayers(bankId, listLayers);
		if (cglv.getClientLayers().size()>0) {
			clientGroupLayers.add(cglv);
		}
		// This bank stays in the external id list while the groups are built and is removed only
		// after all of them are initialised.
		if (auxBanks != null) {
			map.getExternalBankIds().remove(bankId);
		}

		// установим активный слой
		if (activeLayerId > 0) {
			setActiveLayer(activeLayerId, true);
		}
		else {
			setActiveLayer(getLayers().get(0).getId(), true);
		}
	}

	/**
	 * Читает объекты всех групп слоев в пределах rect
	 * 
	 * @param rect
	 * @param linearGraphicReaderThread
	 * @param forService
	 * @throws Exception
	 */
	public void readObjects(BoundRect rect, Thread linearGraphicReaderThread, boolean forService) throws Exception {
		// The progress maximum is the number of switched-on layers, one unit per layer. Listeners
		// receive the [max, current] pair before and after reading.
		conveyor.setProgressMax(getOnLayers().size());
		conveyor.setCurrentProgress(0);
		if (map!=null && map.getPcs()!=null) {
			map.getPcs().firePropertyChange("5972885f85ad1c0e", map, new int[] { conveyor.getProgressMax(),
					conveyor.getCurrentProgress() });
		}
		if (map.getDrawProcessListener()!=null) {
			map.getDrawProcessListener().setCurrentProgress(0, 0);
			map.getDrawProcessListener().setProgressMaximum(0, conveyor.getProgressMax());
		}
		// Root groups are read from last to first, the same reverse order the selection methods
		// use.
		for (int i = clientGroupLayers.size() - 1; i >= 0; i--) {
			clientGroupLayers.get(i).readObjects(rect, conveyor, linearGraphicReaderThread, forService);
		}
		if (map!=null && map.getPcs()!=null) {
			map.getPcs().firePropertyChange("5972885f85ad1c0e", map, new int[] { conveyor.getProgressMax(),
					conveyor.getCurrentProgress() });
		}
		// The draw listener is set to the maximum here, while the conveyor counter keeps its
		// value; draw advances that counter as it uses up portions.
		if (map.getDrawProcessListener()!=null) {
			map.getDrawProcessListener().setCurrentProgress(0, conveyor.getProgressMax());
		}
	}

	public void addGroupLayer(ClientGroupLayerValue clientGroupLayer) {
		clientGroupLayers.add(clientGroupLayer);
	}

	/**
	 * With all set, objects from every root group are joined in list order. Otherwise only the
	 * active layer's objects are returned, which needs an active layer to exist.
	 */
	protected List<GraphicObject> getGraphicObjects(BoundRect rect, boolean all, boolean freshData) throws Exception {
		List<GraphicObject> objects = new ArrayList<GraphicObject>();
		if (all) {
			for (int i = 0; i < clientGroupLayers.size(); i++) {
				objects.addAll(clientGroupLayers.get(i).getGraphicObjects(rect, freshData));
			}
		}
		else {
			objects = getActiveLayer().getGraphicObjects(rect, freshData);
		}
		return objects;
	}

	/**
	 * Filters the flattened layer list to switched-on layers and keeps tree order. readObjects
	 * uses its size as the progress maximum.
	 */
	public List<ClientLayerValue> getOnLayers() {
		List<ClientLayerValue> layers = getLayers();
		List<ClientLayerValue> onLayers = new ArrayList<ClientLayerValue>();
		ClientLayerValue layer;
		for (int i = 0; i < layers.size(); i++) {
			layer = layers.get(i);
			if (layer.isOn()) {
				onLayers.add(layer);
			}
		}
		
		return onLayers;
	}

	/**
	 * Reports progress as max over max to both the property-change listeners and the draw
	 * listener, used when drawing stops early or fails.
	 */
	public void progressToMaximum() {
		if (map!=null && map.getPcs()!=null) {
			map.getPcs().firePropertyChange("5972885f85ad1c0e", map, new int[] { conveyor.getProgressMax(),
					conveyor.getProgressMax() });
		}
		if (map.getDrawProcessListener()!=null) {
			map.getDrawProcessListener().setCurrentProgress(0, conveyor.getProgressMax());
		}
	}

	/**
	 * Paints the whole target white and then marks progress complete, so listeners are not left
	 * waiting after a failed draw.
	 */
	public void drawCleanOnError(DrawParameters dp) {
		dp.g.setColor(Color.WHITE);
		dp.g.fillRect(0, 0, dp.width, dp.height);
		progressToMaximum();
	}

	/**
	 * Draws each fresh portion from the conveyor in the order returned, clears its fresh flag and
	 * advances progress by one. If the conveyor is terminated, it returns at once with progress
	 * forced to the maximum. The second property event fires only when the loop ends without
	 * termination.
	 */
	public void draw(DrawParameters dp) throws Exception {
		ObjectsPortion op;
		List<ObjectsPortion> list = conveyor.getFreshElements();
		for (int i = 0; i < list.size(); i++) {
			op = list.get(i);
			if (conveyor.isTerminated()) {
				progressToMaximum();
				return;
			}
			// Each portion is drawn by the layer it carries.
			op.layer.draw(op.objects, dp);
			op.freshData = false;
			conveyor.setCurrentProgress(conveyor.getCurrentProgress() + 1);
			if (map!=null && map.getPcs()!=null) {
				map.getPcs().firePropertyChange("5972885f85ad1c0e", op.layer, new int[] {
						conveyor.getProgressMax(), conveyor.getCurrentProgress() });
			}
			if (map.getDrawProcessListener()!=null) {
				map.getDrawProcessListener().setCurrentProgress(0, conveyor.getCurrentProgress());
			}
		}
		if (map!=null && map.getPcs()!=null && (!conveyor.isTerminated())) {
			map.getPcs().firePropertyChange("6be80fb90e23c6e9", map, "");
		}
	}

	/**
	 * Asks each root group in order and returns the first non-null layer. If ids repeat, the layer
	 * in the earlier root group wins.
	 */
	protected ClientLayerValue getLayer(int layerId) {
		ClientLayerValue lv;
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			lv = clientGroupLayers.get(i).getLayer(layerId);
			if (lv != null) {
				return lv;
			}
		}
		return null;
	}

	/**
	 * Same first-match search, keyed by a string id.
	 */
	protected ClientLayerValue getLayer(String layerId) {
		ClientLayerValue lv;
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			lv = clientGroupLayers.get(i).getLayer(layerId);
			if (lv != null) {
				return lv;
			}
		}
		return null;
	}

	/**
	 * First-match search for a group id across the root groups; null when no group has it.
	 */
	protected ClientGroupLayerValue getGroupLayer(int groupId) {
		ClientGroupLayerValue cglv;
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			cglv = clientGroupLayers.get(i).getGroupLayer(groupId);
			if (cglv != null)
				return cglv;
		}
		return null;
	}

	/**
	 * Returns the first active layer found across root groups, or null when none is active.
	 */
	public ClientLayerValue getActiveLayer() {
		ClientLayerValue layer = null;
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			layer = clientGroupLayers.get(i).getActiveLayer();
			if (layer != null) {
				return layer;
			}
		}
		return null;
	}

	/**
	 * Offers the layer to each root group in order and stops at the first that accepts it; returns
	 * false if none does.
	 */
	public boolean setLayer(ClientLayerValue clientLayerValue) {
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			if (clientGroupLayers.get(i).setLayer(clientLayerValue)) {
				return true;
			}
		}
		return false;
	}

	public ClientGroupLayerValue getParent(ClientLayerValue layer) {
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			ClientGroupLayerValue tmp = clientGroupLayers.get(i).getParent(layer);
			if (tmp != null) {
				return tmp;
			}
		}
		return null;
	}

	/**
	 * Unlike the lookups, the call goes to every root group rather than stopping at a match.
	 */
	public void setActiveLayer(int id, boolean value) {
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			clientGroupLayers.get(i).setActiveLayer(id, value);
		}
	}

	/**
	 * Applies to every layer in the flattened tree returned by getLayers.
	 */
	public void setAllLayersOn(boolean value) {
		List<ClientLayerValue> layers = getLayers();
		for (int i = 0; i < layers.size(); i++) {
			layers.get(i).setOn(value);
		}
	}

	/**
	 * layerId must exist in the tree, because the lookup result is used without a null check.
	 */
	public GraphicObject getGraphicObject(int layerId, int gobjId) {
		ClientLayerValue layer = getLayer(layerId);
		return layer.getGraphicObject(gobjId);
	}

	public void onLayer(int layerId, boolean value) {
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			clientGroupLayers.get(i).onLayer(layerId, value);
		}
	}

	/**
	 * Returns the live list itself, so a caller's changes alter the tree.
	 */
	protected List<ClientGroupLayerValue> getRootGroupLayers() {
		return clientGroupLayers;
	}

	/**
	 * Lists each root group followed by whatever its getClientGroupLayers returns, in root order,
	 * as a new list.
	 */
	public List<ClientGroupLayerValue> getGroupLayers() {
		List<ClientGroupLayerValue> groups = new ArrayList<ClientGroupLayerValue>();
		for (int i = 0; i < clientGroupLayers.size(); i++) {
			groups.add(clientGroupLayers.get(i));
			groups.addAll(clientGroupLayers.get(i).getClientGroupLayers());
		}
		return groups;
	}

	/**
	 * Concatenates getAllLayers of each root group in order into a new list each call.
	 */
	public List<ClientLayerValue> getLayers() {
		List<ClientLayerValue> layers = new ArrayList<ClientLayerValue>();
		for (int j = 0; j < clientGroupLayers.size(); j++) {
			layers.addAll(clientGroupLayers.get(j).getAllLayers());
		}
		return layers;
	}

	/**
	 * Joins the root groups' bounds and skips null ones; returns null when no group has a bound.
	 * If an exception occurs, it is printed and the bound gathered so far is returned.
	 */
	public BoundRect getBound() {
		BoundRect boundRect = null;
		try {
			for (int i = 0; i < clientGroupLayers.size(); i++) {
				BoundRect br = clientGroupLayers.get(i).getBound();
				if (br != null) {
					if (boundRect == null) {
						boundRect = br;
					}
					else {
						boundRect.add(br);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return boundRect;
	}

	/**
	 * Clears selection in reverse root order, like the selection queries.
	 */
	protected void clearSelection() {
		for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
			clientGroupLayers.get(i).clearSelection();
		}
	}

	/**
	 * Collects per-layer object lists from the last root group to the first and skips null
	 * results. An exception ends the loop, is printed, and the lists gathered so far are returned.
	 * shape is passed through as given.
	 */
	protected List<List<GraphicObject>> selectObjects(
			Object shape,
			double scale,
			boolean linesAndPoints
			) {
		List<List<GraphicObject>> objects = new ArrayList<List<GraphicObject>>();
		List<List<GraphicObject>> sublist;
		try {
			for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
				sublist = clientGroupLayers.get(i).selectObjects(shape, scale, linesAndPoints);
				if (sublist != null)
					objects.addAll(sublist);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return objects;
	}
	
	/**
	 * Same reverse traversal and error handling, collecting objects found within area at the given
	 * scale.
	 */
	protected List<GraphicObject> findObjects(
			Area area, 
			double scale
			) {
		List<GraphicObject> objects = new ArrayList<GraphicObject>();
		List<GraphicObject> sublist;
		try {
			for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
				sublist = clientGroupLayers.get(i).findObjects(area, scale);
				if (sublist != null)
					objects.addAll(sublist);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return objects;
	}

	/**
	 * Same reverse traversal and error handling, selecting by rectangle into one flat list.
	 */
	protected List<GraphicObject> selectObjects2(BoundRect boundRect, double scale) {
		List<GraphicObject> objects = new ArrayList<GraphicObject>();
		List<GraphicObject> sublist;
		try {
			for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
				sublist = clientGroupLayers.get(i).selectObjects2(boundRect, scale);
				if (sublist != null)
					objects.addAll(sublist);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return objects;
	}

	/**
	 * Per-layer selected-object lists, joined from the last root group to the first.
	 */
	protected List<List<GraphicObject>> getSelectedObjectsByLayers() {
		List<List<GraphicObject>> objectsByLayers = new ArrayList<List<GraphicObject>>();
		List<List<GraphicObject>> sublist;
		try {
			for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
				sublist = clientGroupLayers.get(i).getSelectedObjectsByLayers();
				if (sublist != null) {
					objectsByLayers.addAll(sublist);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return objectsByLayers;
	}

	/**
	 * Flat list of selected objects, in the same reverse root order.
	 */
	protected List<GraphicObject> getSelectedObjects() {
		List<GraphicObject> sou = new ArrayList<GraphicObject>();
		List<GraphicObject> sublist;
		try {
			for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
				sublist = clientGroupLayers.get(i).getSelectedObjects();
				if (sublist != null) {
					sou.addAll(sublist);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return sou;
	}

	/**
	 * Flat list of hidden objects, in the same reverse root order.
	 */
	protected List<GraphicObject> getHiddenObjects() {
		List<GraphicObject> sou = new ArrayList<GraphicObject>();
		List<GraphicObject> sublist;
		try {
			for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
				sublist = clientGroupLayers.get(i).getHiddenObjects();
				if (sublist != null) {
					sou.addAll(sublist);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return sou;
	}

	/**
	 * Searches from the last root group back, so a later group with the name wins, unlike the
	 * forward id searches.
	 */
	public ClientGroupLayerValue getGroupLayerByName(String name) {
		ClientGroupLayerValue cglv;
		for (int i = clientGroupLayers.size() - 1; i > -1; i--) {
			cglv = clientGroupLayers.get(i).getGroupLayerByName(name);
			if (cglv != null) {
				return cglv;
			}
		}
		return null;
	}

	public Object getBankId() {
		return bankId;
	}

	public void setBankId(Object bankId) {
		this.bankId = bankId;
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	/**
	 * null becomes an empty list so traversals need no null check. A non-null list is stored as
	 * given, not copied.
	 */
	protected void setGroupLayers(List<ClientGroupLayerValue> groupLayers) {
		if (groupLayers == null) {
			clientGroupLayers = new ArrayList<ClientGroupLayerValue>();
		}
		else {
			clientGroupLayers = groupLayers;
		}
	}

	/**
	 * Compares the parsed tree root1 with the live tree root2 as sets. Groups compare by toString,
	 * and standalone groups in root1 are skipped. Layers compare by id, and standalone and filter
	 * layers in root1 are skipped. Example: parsed groups {A, B, standalone S} match live {A, B},
	 * but parsed layer ids {1, 2} do not match live {1, 2, 3}. Order and duplicates are ignored.
	 */
	private boolean testTrees(ClientGroupLayerValue root1, ClientGroupLayerValue root2) {
		Set<Object> s1 = new HashSet<Object>();
		Set<Object> s2 = new HashSet<Object>();
		List<ClientGroupLayerValue> groups1 = root1.getAllGroupLayers();
		for (int i = 0; i < groups1.size(); i++) {
			if (!groups1.get(i).isStandalone())
				s1.add(groups1.get(i).toString());
		}
		groups1 = root2.getAllGroupLayers();
		for (int i = 0; i < groups1.size(); i++) {
			s2.add(groups1.get(i).toString());
		}
		if (!s1.equals(s2))
			return false;
		s1.clear();
		s2.clear();
		List<ClientLayerValue> layers1 = root1.getAllLayers();
		for (int i = 0; i < layers1.size(); i++) {
			if (layers1.get(i) instanceof StandaloneClientLayerValue) {
				continue;
			}
			if (layers1.get(i) instanceof FilterClientLayerValue) {
				continue;
			}
			s1.add(layers1.get(i).getId());
		}
		layers1 = root2.getAllLayers();
		for (int i = 0; i < layers1.size(); i++) {
			s2.add(layers1.get(i).getId());
		}
		return s1.equals(s2);
	}

	/**
	 * Restores a tree written by saveTree. It returns false without changing the tree if the XML
	 * fails to parse or does not match the live tree. On success, the parsed root's child groups
	 * become the root groups, with live layers put in place of matching parsed ones.
	 */
	protected boolean loadTree(String mapInfo) {
		ClientGroupLayerValue root1 = parseTree(mapInfo);
		if (root1 == null)
			return false;
		// Wrapper root with id -1 and no map, so the live roots can be compared as one tree.
		ClientGroupLayerValue root2 = new ClientGroupLayerValue(-1, "", null);
		root2.setClientGroupLayers(this.clientGroupLayers);
		if (!testTrees(root1, root2))
			return false;

		List<ClientGroupLayerValue> groups = root1.getClientGroupLayers();
		for (int i = 0; i < groups.size(); i++) {
			makeGroup(groups.get(i));
		}
		// Replaced only after makeGroup has run, because makeGroup looks layers up in the old live
		// list.
		clientGroupLayers = groups;
		return true;
	}

	/**
	 * Wraps the live roots in an id -1 group and writes it. The top element is therefore GROUP,
	 * not MAP, and parseTree accepts either as the root.
	 */
	protected String saveTree() {
		ClientGroupLayerValue root = new ClientGroupLayerValue(-1, "", null);
		root.setClientGroupLayers(clientGroupLayers);
		return deparseTree(root);
	}

	/**
	 * For each parsed layer whose id exists in the live tree, the live object takes that list slot
	 * and receives the saved settings, name and visibility (on unless the settings mark it
	 * hidden). Parsed layers without a live match stay as parsed. Child groups are then handled
	 * recursively.
	 */
	private void makeGroup(ClientGroupLayerValue group) {
		List<ClientLayerValue> layers = group.getClientLayers();
		for (int i = 0; i < layers.size(); i++) {
			ClientLayerValue layer = layers.get(i);
			ClientLayerValue newLayer = getLayer(layer.getId());
			if (newLayer != null) {
				LayerSettings ls = (LayerSettings) layer.getSettings(false);
				newLayer.setUserLayerSettings(ls);
				newLayer.setOn(!ls.getHid(true));
				newLayer.setName(layer.getName());
				layers.set(i, newLayer);
			}
		}
		List<ClientGroupLayerValue> groups = group.getClientGroupLayers();
		for (int i = 0; i < groups.size(); i++) {
			makeGroup(groups.get(i));
		}
	}

	/**
	 * Parses with a SAX parser that loads no external general or parameter entities, and
	 * MapHandler builds the tree. Any error is printed and null is returned.
	 */
	public ClientGroupLayerValue parseTree(String mapInfo) {
		InputSource is = new InputSource(new StringReader(mapInfo));
		MapHandler handler = new MapHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// внешние сущности не загружаются
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxp = factory.newSAXParser();
			saxp.parse(is, handler);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return handler.getRoot();
	}

	/**
	 * Writes the tree as indented XML with a two-space indent and a UTF-16 declaration into a
	 * string. Returns null on any error.
	 */
	private String deparseTree(ClientGroupLayerValue root) {
		try {
			StringWriter stringWriter = new StringWriter();
			SAXTransformerFactory saxTransformerFactory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
			TransformerHandler transformerHandler = saxTransformerFactory.newTransformerHandler();
			Transformer transformer = transformerHandler.getTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformerHandler.setResult(new StreamResult(stringWriter));
			transformerHandler.startDocument();
			deparseGroup(root, transformerHandler);
			transformerHandler.endDocument();
			return stringWriter.toString();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes a GROUP element with id, name taken from toString, and a standalone flag. It then
	 * writes its child groups recursively, then its layers, so inside each group nested groups
	 * come before layers.
	 */
	private void deparseGroup(ClientGroupLayerValue group, TransformerHandler th) throws SAXException {
		AttributesImpl ai;
		ai = new AttributesImpl();
		ai.addAttribute("", "", "id", "CDATA", Integer.toString(group.getId()));
		ai.addAttribute("", "", "name", "CDATA", group.toString());
		ai.addAttribute("", "", "gsa", "CDATA", Boolean.toString(group.isStandalone()));
		th.startElement("", "", "GROUP", ai);
		List<ClientGroupLayerValue> groups = group.getClientGroupLayers();
		StandaloneClientLayerValue sl;
		for (int i = 0; i < groups.size(); i++) {
			deparseGroup(groups.get(i), th);
		}
		List<ClientLayerValue> layers = group.getClientLayers();
		for (int i = 0; i < layers.size(); i++) {
			ClientLayerValue currentLayer = layers.get(i);
			ai = new AttributesImpl();
			// Standalone layers record their file path and source type, which MapHandler maps back
			// to a file reader, and a cached source may add its own attributes.
			boolean isSA = currentLayer instanceof StandaloneClientLayerValue;
			if (isSA) {
				sl = (StandaloneClientLayerValue) currentLayer;
				ai.addAttribute("", "", "sa", "CDATA", Boolean.toString(isSA));
				ai.addAttribute("", "", "filepath", "CDATA", sl.getPath());
				ai.addAttribute("", "", "sourceType", "CDATA", Integer.toString(sl.getSourceType()));
				GraphicSourceInterface gsi = sl.getGraphicSource(false);
				if (gsi != null && gsi instanceof StandaloneStrongCacheGraphicSource)
					((StandaloneStrongCacheGraphicSource) gsi).writeAttrs(ai);
			}
			// Filter layers record their filter's string form and the id of the layer they filter.
			if (currentLayer instanceof FilterClientLayerValue) {
				ai.addAttribute("", "", "semanticFilter", "CDATA",
						((Object) ((FilterClientLayerValue) currentLayer).getSemanticFilter()).toString());
				ai.addAttribute("", "", "realLayerId", "CDATA",
						Integer.toString(((FilterClientLayerValue) currentLayer).getRealLayerId()));
			}
			ai.addAttribute("", "", "id", "CDATA", Integer.toString(currentLayer.getId()));
			ai.addAttribute("", "", "name", "CDATA", currentLayer.getName());
			th.startElement("", "", "LAYER", ai);
			RGPWriter rgpWriter = new RGPWriter(null);
			((LayerSettings) currentLayer.getSettings(false)).setHid(!currentLayer.isOn());
			((LayerSettings) currentLayer.getSettings(false)).setAct(currentLayer.isActive());
			rgpWriter.writeLayerAttributes(th, currentLayer.getSettings(true), null);
			th.endElement("", "", "LAYER");

		}

		th.endElement("", "", "GROUP");
	}

	/**
	 * SAX handler that rebuilds a group tree. The stack holds the open MAP, GROUP and LAYER nodes.
	 * GROUP and LAYER attach to the node on top, and ATTRIBUTES applies settings to the layer on
	 * top. Element names match case-insensitively.
	 */
	private class MapHandler extends DefaultHandler {
		private WCStack stack = new WCStack();
		private ClientGroupLayerValue root;

		public ClientGroupLayerValue getRoot() {
			return root;
		}

		@Override
		public void startDocument() throws SAXException {
			// Cleared so a reused handler starts each document empty.
			stack.clear();
			root = null;
		}

		@Override
		public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) {
			// A MAP root gets id 0 and no map reference.
			if (qName.equalsIgnoreCase("MAP")) {// верхний уровень - ставим корень
				root = new ClientGroupLayerValue(0, attrs.getValue("name"), null);
				stack.push(root);
			}
			else if (qName.equalsIgnoreCase("GROUP")) {// группа
				ClientGroupLayerValue group = new ClientGroupLayerValue(Integer.parseInt(attrs.getValue("id")),
						attrs.getValue("name"), map);
				String v = attrs.getValue("gsa");
				if (v != null) {
					if (v.equalsIgnoreCase("true")) {
						group.setStandalone(true);
					}
				}
				// A GROUP with nothing open becomes the root, which is how saveTree output is
				// read.
				if (!stack.isEmpty()) {
					((ClientGroupLayerValue) stack.peek()).addClientGroupLayer(group);
				}
				else {
					root = group;
				}
				stack.push(group);
			}
			else if (qName.equalsIgnoreCase("LAYER")) {// слой
				ClientLayerValue currentLayer = null;
				// sourceType selects the file reader. The layer's objects are read into a strong
				// cache at once, and a read failure is printed while the layer keeps the source.
				if (attrs.getValue("sa") != null) {
					Object sourceDAO = null;
					int sourceType = Integer.parseInt(attrs.getValue("sourceType"));
					switch (sourceType) {
						case 0:
							sourceDAO = new GalsavexTxtFileGraphicDAO();
							break;
						case 3:
							sourceDAO = new MapInfoMifFileGraphicDAO();
							break;
						case 4:
							sourceDAO = new MapInfoRasterFileGraphicDAO();
							break;
						case 5:
							sourceDAO = new ArcInfoShapeFileGraphicDAO();
							break;
						case 6:
							sourceDAO = new AutoCadDxfFileGraphicDAO();
							break;
						default:
					}
					if (sourceDAO != null) {
						currentLayer = new StandaloneClientLayerValue();
						((StandaloneClientLayerValue) currentLayer).setSourceType(sourceType);
						currentLayer.setId(Integer.parseInt(attrs.getValue("id")));
						currentLayer.setName(attrs.getValue("name"));
						((StandaloneClientLayerValue) currentLayer).setPath(attrs.getValue("filepath"));
						((FileGraphicDAO) sourceDAO).setPath(attrs.getValue("filepath"));
						((FileGraphicDAO) sourceDAO).readAttrs(attrs);
						StandaloneStrongCacheGraphicSource g = new StandaloneStrongCacheGraphicSource(
								(FileGraphicDAO) sourceDAO, -1);
						try {
							g.readAllObjectsToCache();
						}
						catch (GraphicException ge) {
							ge.printStackTrace();
						}
						currentLayer.setGraphicSource(g);
					}
				}
				else {
					// Filter layers are rebuilt from the id, the real layer id and the name, with
					// a new Filter and this tree's bank id.
					if (attrs.getValue("semanticFilter") != null) {
						currentLayer = new FilterClientLayerValue(map.getCacheGraphicSourceFactory(), Integer
								.parseInt(attrs.getValue("id")), Integer.parseInt(attrs.getValue("realLayerId")), attrs
								.getValue("name"), bankId, new Filter());
					}
					else {
						// A uniqueName attribute takes precedence over id: the layer id is looked
						// up in the metamodel by that name for this model.
						String uniqueName = attrs.getValue("uniqueName");
						if (uniqueName != null) {
							LayerValue layerValue = LayerValue.getLayerByPKTableFieldNameAndInnerType(uniqueName,
									modelId, map.getMetaModelManager(bankId));
							currentLayer = new ClientLayerValue(layerValue.getId(), attrs.getValue("name"));
						}
						else {
							currentLayer = new ClientLayerValue(Integer.parseInt(attrs.getValue("id")), attrs
									.getValue("name"));
						}
					}
				}
				((ClientGroupLayerValue) stack.peek()).addClientLayer(currentLayer);
				// Layers are pushed too, so a nested ATTRIBUTES element finds its layer on top;
				// endElement pops it.
				stack.push(currentLayer);
			}
			else if (qName.equalsIgnoreCase("ATTRIBUTES")) {// настройки слоя
				// The layer is shown unless the settings say hidden. Standalone layers also get a
				// script value built from their cached source's fields and scripts, keeping the
				// saved selection template.
				LayerSettings ls = new LayerSettings();
				SettingsXmlRW.parseLayerAttributes(attrs, ls);
				// The top of the stack must be a layer, so ATTRIBUTES may appear only inside
				// LAYER.
				ClientLayerValue clv = ((ClientLayerValue) stack.peek());
				clv.setOn(!ls.getHid(true));
				clv.setSettings(ls);
				if (clv instanceof StandaloneClientLayerValue) {
					StandaloneStrongCacheGraphicSource c = (StandaloneStrongCacheGraphicSource) ((StandaloneClientLayerValue) clv)
							.getGraphicSource(false);
					try {
						StrongScriptValue ssv = new StrongScriptValue(c.getFields(), c.getScripts());
						ssv.setSelectionTemp(ls.getScriptSettings(true).selectionTemp);
						ls.getScriptSettings(true).scriptValue = ssv;
					}
					catch (GraphicException ge) {
						ge.printStackTrace();
					}
				}
			}
		}

		/**
		 * Pops only for the three element kinds that pushed a node; ATTRIBUTES pushed nothing.
		 */
		@Override
		public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
			if (qName.equalsIgnoreCase("MAP")) {
				stack.pop();
			}
			else if (qName.equalsIgnoreCase("GROUP")) {
				stack.pop();
			}
			else if (qName.equalsIgnoreCase("LAYER")) {
				stack.pop();
			}
		}
	}

}
