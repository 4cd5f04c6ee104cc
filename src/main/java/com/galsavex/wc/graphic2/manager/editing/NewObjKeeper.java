/*
 * Tracks graphic objects that are being edited or were edited but not yet written to the database,
 * using two pieces of shared state on the Graph singleton: the single active object and the list
 * of cached objects. setActiveObject picks one of four cases by whether the incoming object and
 * the current active object are null. A modified outgoing object is parked in the cache through
 * addNewObjectToCache, and an incoming one is prepared by initializeObject. Property-change events
 * are fired on the Graph change support after each switch. Save, count and clear operations group
 * the cache by MMap through getObjectsInCacheByMMaps, so each cached object's state must hold a
 * map listed by MMap.getInstances().
 */
package com.galsavex.wc.graphic2.manager.editing;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicdao.Corrector;
import com.galsavex.wc.graphicmodel.AKUndoManager;
import com.galsavex.wc.graphicmodel.GraphObjState;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**Класс. Назначение: отслеживать новые объекты - которые пока что не вошли в БД. Расчитан на использование
 * только как статический класс.
*/
public class NewObjKeeper {

	/**Номер для отрицательных идентификаторов новых объектов */
	public static int getNewObjIdx() {
		// Pre-decrements the shared counter, so starting from 0 successive calls return -1, -2,
		// -3.
		return --Graph.it().newObjIdx;
	}

	/**Номер для положительных идентификаторов */
	public static int getNewtObjIdx() {
		// Pre-increments a separate counter, so starting from 0 successive calls return 1, 2, 3.
		return ++Graph.it().newtObjIdx;
	}

	private static GraphicObject setActiveObjectNullNull(GraphicObject goAc, MMap mmIn, int int_layer_id) {
		
		// Nothing to activate and nothing active, so the result is null; the other branches also
		// end here after they have cleared the active object.
		return null;
	}

	private static GraphicObject setActiveObjectNullNotNull(GraphicObject goAc, MMap mmIn, int int_layer_id) {
		// An unmodified active object is released: it is made visible, cached only if it was
		// edited earlier, and the change is announced with its grandparent as the old value.
		if (!Graph.it().activeObject.getGOState().getAKUndoManager().isModified()) {
			GraphicObject goOut = Graph.it().activeObject;
			Graph.it().activeObject.setVisible(true);
			if(Graph.it().activeObject.isEdited()) {
				addNewObjectToCache(Graph.it().activeObject, Graph.it().activeObject.getGOState().getMMap(), Graph.it().activeObject.getGOState().getLayerId());
			}
			Graph.it().activeObject = null;
			Graph.it().getPCS().firePropertyChange("698f3d8d2af933f9", goOut.getParent().getParent(), Graph.it().activeObject);
			return NewObjKeeper.setActiveObjectNullNull(goAc, mmIn, int_layer_id);
		} else {
			// A modified active object is kept. It is added to its map's own cache unless mmIn
			// already holds it under int_layer_id, hole flags are set, and it is parked in the
			// new-object cache. The outgoing object is the result.
			GraphicObject goOut = Graph.it().activeObject;
			if(mmIn==null||int_layer_id==-1|| mmIn.getGraphicObject(int_layer_id, goOut.getGraphId())==null){
				goOut.getGOState().getMMap().addObjectToCache(goOut, goOut.getGOState().getLayerId(),true);
			}
			GraphicObject.setHoles(goOut, true);
			NewObjKeeper.addNewObjectToCache(goOut, goOut.getGOState().getMMap(), goOut.getGOState().getLayerId());
			Graph.it().activeObject = null;
			Graph.it().getPCS().firePropertyChange("698f3d8d2af933f9", goOut.getMap(), null);
			return goOut;
		}
	}

	private static GraphicObject setActiveObjectNotNullNull(GraphicObject goAc, MMap mmIn, int int_layer_id) {
		
		// The object is prepared before it becomes active, so listeners notified below already see
		// it in editing mode with its map and layer set.
		NewObjKeeper.initializeObject(goAc, mmIn, int_layer_id);
		Graph.it().activeObject = goAc;
		Graph.it().getPCS().firePropertyChange("698f3d8d2af933f9", Graph.it().activeObject.getParent()
				.getParent(), Graph.it().activeObject);
		return Graph.it().activeObject;
	}

	private static GraphicObject setActiveObjectNotNullNotNull(GraphicObject goAc, MMap mmIn,
			int int_layer_id) {
		// Reactivating the same object: if it is already editing in mmIn, nothing changes; layer
		// id 0 releases it instead; otherwise the user is warned that it is being edited in
		// another model, and it stays active.
		if (goAc.equals(Graph.it().activeObject)) {
			if (goAc.isEditingNow() && goAc.getGOState().getMMap().equals(mmIn)) {
				return Graph.it().activeObject;
				
			} 
			if(int_layer_id==0){
				Graph.it().activeObject.setVisible(true);
				Graph.it().activeObject = null;
				return null;
			}
			JOptionPane.showMessageDialog(Graph.it(),
					"Данный объект уже редактируется в другой графической модели",
					"Внимание!",
					JOptionPane.WARNING_MESSAGE);
			return Graph.it().activeObject;
		}
		
		// A different instance with the same graph id replaces the active one without touching the
		// new-object cache; both states are cleared first.
		if (goAc.getGraphId() == Graph.it().activeObject.getGraphId()) {
			goAc.getGOState().clearAll(goAc);
			if (Graph.it().activeObject.getGOState() != null) {
				Graph.it().activeObject.getGOState().clearAll(Graph.it().activeObject);
			}
			Graph.it().activeObject = goAc;
		
			// The default name comes from the layer's name script when that yields non-blank text;
			// otherwise a generated name is used and written back to the script.
			if (goAc.getGOState().getDefaultName() == null) {
				String scriptName = ((LayerSettings) (((ClientLayerValue) goAc.getParent()).getSettings(false)))
						.getScriptSettings(true).scriptValue.getNameScript(goAc);
				if (scriptName != null && scriptName.trim().length() != 0) {
					goAc.getGOState().setDefaultName(scriptName);
				} else {
					goAc.getGOState().setDefaultName(Graph.it().getGen().getDefaultObjectName(goAc));
					((LayerSettings) (((ClientLayerValue) goAc.getParent()).getSettings(false))).getScriptSettings(true).scriptValue
							.setNameScript(goAc, goAc.getGOState().getDefaultName());
				}
			}
			return goAc;
			
		}
		// When the current object is unmodified, it is released and the result is null, so goAc is
		// not activated on this path.
		if (!Graph.it().activeObject.getGOState().getAKUndoManager().isModified()) {
			GraphicObject goOut = Graph.it().activeObject;
			Graph.it().activeObject.setVisible(true);
			Graph.it().activeObject = null;
			Graph.it().getPCS().firePropertyChange("698f3d8d2af933f9", goOut.getParent().getParent(),
					Graph.it().activeObject);
			return NewObjKeeper.setActiveObjectNullNull(goAc, mmIn, int_layer_id);
		} else {
			// When the current object is modified, goAc is initialized before goOut is parked, and
			// the result is the parked goOut, not the new active object.
			GraphicObject goOut = Graph.it().activeObject;
			NewObjKeeper.initializeObject(goAc, mmIn, int_layer_id);
			GraphicObject.setHoles(goOut, true);
			NewObjKeeper.addNewObjectToCache(goOut, goOut.getGOState().getMMap(), goOut.getGOState().getLayerId()); 
			Graph.it().activeObject = goAc;
			Graph.it().getPCS().firePropertyChange("698f3d8d2af933f9", goOut.getParent().getParent(),
					Graph.it().activeObject);
			return goOut;
		}
	}

	/**
	 * Смена активного (редактируемого) объекта. Изменённый прежний активный
	 * объект помещается в кэш новых объектов.
	 */
	public static GraphicObject setActiveObject(GraphicObject goAc, MMap mmIn , int int_layer_id) {
		// Each branch returns the new active object, the parked previous one, or null.
		Graph wg = Graph.it();
		GraphicObject goRet = null;
		if (goAc == null) {
			if (wg.activeObject == null) {
				Log.xprint(4,"NewObjKeeper.setActiveObject : 1-й случай: активируемый - null, бывший активный - null : ");
				goRet = NewObjKeeper.setActiveObjectNullNull(goAc, mmIn, int_layer_id);
			} else {
				Log.xprint(4,"NewObjKeeper.setActiveObject : 2-й случай: активируемый - null, бывший активный - не null : ");
				// Editing mode is switched off before the branch runs, so the object leaves
				// editing state whether it is then cached or released.
				Graph.it().activeObject.getGOState().setEditingNow(false, Graph.it().editingSettingsObj.getSettings(false));
				goRet = NewObjKeeper.setActiveObjectNullNotNull(goAc, mmIn, int_layer_id);
			}
		} else if ((wg).activeObject == null) {
			Log.xprint(4,"NewObjKeeper.setActiveObject : 3-й случай: активируемый - не null, бывший активный - null : ");
			goRet = NewObjKeeper.setActiveObjectNotNullNull(goAc,mmIn, int_layer_id);
		} else {
			Log.xprint(4,"NewObjKeeper.setActiveObject : 4-й случай: активируемый - не null, бывший активный - не null : ");
			goRet = NewObjKeeper.setActiveObjectNotNullNotNull(goAc, mmIn, int_layer_id);
		}
		// Only an object still in editing mode is wired to the history panel and change support; a
		// parked result is not editing, because addNewObjectToCache turned that off.
		if (goRet != null && goRet.isEditingNow() && goRet.getGOState().getAKUndoManager()!=null) {
			if(Graph.it().historyPanel!=null){
				goRet.getGOState().getAKUndoManager()
				.addUndoListener(Graph.it().historyPanel);
			}
			goRet.getGOState().getAKUndoManager().setPropertyChangeSupport(Graph.it().getPCS().getPropertyChangeSupport());
		}
		// Any returned object with pending undo history is flagged as edited, and its script
		// coordinates are reset.
		if(goRet!=null && goRet.getGOState()!=null){
			if(goRet.getGOState().getAKUndoManager().isModified()) {
				goRet.setEdited(true);
				goRet.setScriptCoords(null);
			}
		}
		return goRet;
	}

	public static void initializeObject(GraphicObject goAc, MMap mmIn, int int_layer_id) {
		// Gives goAc a fresh state from GraphObjState.getInstance, bound to mmIn and int_layer_id.
		// An object that reports editing-now is first taken out of the new-object cache.
		if (goAc.isEditingNow()) {
			NewObjKeeper.removeNewObjectFromCache(goAc);
		}
		goAc.setGOState(GraphObjState.getInstance(goAc));
		goAc.getGOState().getAKUndoManager();
		// The undo limit is set through a static call, taking maxUndoNumber from the general
		// settings.
		AKUndoManager.setMaxUndoNumber(Graph.it().getGen().maxUndoNumber);
		goAc.getGOState().setPropertyChangeSupport(Graph.it().getPCS().getPropertyChangeSupport());
		goAc.getGOState().setMMap(mmIn);
		goAc.getGOState().setLayerId(int_layer_id);
		goAc.getGOState().setEditingNow(true, Graph.it().editingSettingsObj.getSettings(false));

		if (goAc.getGOState().getDefaultName() == null) {
			String scriptName = ((LayerSettings) (((ClientLayerValue) goAc.getParent()).getSettings(false)))
					.getScriptSettings(true).scriptValue.getNameScript(goAc);
			if (scriptName != null && scriptName.trim().length() != 0) {
				goAc.getGOState().setDefaultName(scriptName);
			} else {
				goAc.getGOState().setDefaultName(Graph.it().getGen().getDefaultObjectName(goAc));
				((LayerSettings) (((ClientLayerValue) goAc.getParent()).getSettings(false))).getScriptSettings(true).scriptValue
						.setNameScript(goAc, goAc.getGOState().getDefaultName());
			}
		}

	}
		public static ArrayList getObjectsInCache() {
		// Returns a shallow copy of the shared cache list, so callers can iterate over it while
		// the cache itself changes.
		return (ArrayList) ((ArrayList) Graph.it().cacheObjsList).clone();
	
	}

	public static GraphicObject getActiveObject() {
		return Graph.it().activeObject;
	}

	@SuppressWarnings("unchecked")
	public static synchronized HashMap<MMap, List<GraphicObject>> getObjectsInCacheByMMaps() {
		ArrayList arrOfGO = NewObjKeeper.getObjectsInCache();
		List<MMap> allMMaps = MMap.getInstances();
		// An empty cache or no known maps yields an empty map; otherwise every known MMap gets a
		// list, possibly empty, before the cached objects are distributed by the map in their
		// state.
		HashMap<MMap, List<GraphicObject>> hmOut = new HashMap<MMap, List<GraphicObject>>();
		if (arrOfGO.size() == 0) {
			return hmOut;
		}
		for (MMap mm_ : allMMaps) {
			hmOut.put(mm_, new ArrayList<GraphicObject>());
		}
		if (hmOut.size() == 0) {
			return hmOut;
		}
		for (GraphicObject go_ : (ArrayList<GraphicObject>) arrOfGO) {
			hmOut.get(go_.getGOState().getMMap()).add(go_);
		}
		return hmOut;
	}

	/**
	 * Количество отредактированных объектов со всех моделей и кэша новых.
	 */
	public static int getAllUnsavedObjsCount() {
		// Counts the cached objects plus one for an active object with undo changes or an edited
		// flag; a null cache counts only the active one. Example: three cached objects and a
		// modified active object give 4.
		if (Graph.it().cacheObjsList == null) {
			return (Graph.it().activeObject != null && (Graph.it().activeObject.getGOState().getAKUndoManager().isModified()|| Graph.it().activeObject.isEdited())) ? 1 : 0;
		} else {
			return Graph.it().cacheObjsList.size()+ (Graph.it().activeObject != null && (Graph.it().activeObject.getGOState().getAKUndoManager().isModified()|| Graph.it().activeObject.isEdited())? 1 : 0);
		}
	}

	/**
	 * Количество отредактированных объектов для графической модели из кэша
	 * новых и активного - если для данной.
	 * 
	 * @param mapToSaveFromCache
	 *            - редактируемая сейчас модель
	 */
	public static int getUnsavedObjsCountByMMap(MMap mapToSaveFromCache) {
		int totalCount = 0;
		if (Graph.it().activeObject != null	&& Graph.it().activeObject.getGOState().getMMap().equals(mapToSaveFromCache)
						&& (Graph.it().activeObject.getGOState().getAKUndoManager().isModified()|| Graph.it().activeObject.isEdited())) {
			totalCount++;
		}
		HashMap<MMap, List<GraphicObject>> hmOfDataCache = NewObjKeeper.getObjectsInCacheByMMaps();
		// The grouped map is empty when the cache is empty, so the lookup is skipped then;
		// otherwise mapToSaveFromCache is expected among MMap.getInstances().
		if (hmOfDataCache.size() != 0) {
			totalCount = totalCount + hmOfDataCache.get(mapToSaveFromCache).size();
		}
		return totalCount;
	}

	/**
	 * Сохранить все объекты из кэша для данной модели (поданное значение имеет
	 * тип MMap)
	 */
	public static ArrayList saveObjsInCacheByMMap(MMap mmIn) {
		// An active object in this map is released first, so a modified one lands in the cache and
		// is saved with the rest.
		if(Graph.it().activeObject!=null && Graph.it().activeObject.getGOState().getMMap().equals(mmIn)) {
			 NewObjKeeper.setActiveObject(null, null,-1);
		}
		HashMap<MMap, List<GraphicObject>> hmOfCachedObjs =  NewObjKeeper.getObjectsInCacheByMMaps();
		ArrayList listWithObjs = (ArrayList) hmOfCachedObjs.get(mmIn);
		if(listWithObjs!=null) {
			Iterator<GraphicObject> it = listWithObjs.iterator();
			while(it.hasNext()){
				GraphicObject go = it.next();
				// Invalid objects are skipped after a dialog but stay in listWithObjs, so the
				// removeAll below drops them from the cache unsaved.
				if(!Corrector.isObjectCorrect(go)) {
					JOptionPane.showConfirmDialog(Graph.it(),
							"Некорректный объект. Есть контура с недостаточным количеством точек! Объект не будет сохранен.",
							"Внимание!",
							JOptionPane.OK_OPTION);
					continue;
				}
				// Marked saved only after the save call succeeds; a failing object stays in the
				// cache.
				go.roundCoords(((ClientLayerValue) go.getParent()).getPat());
				// Coordinates are rounded with the value from the layer's getPat before saving.
				try {
					mmIn.saveObject(go.getGOState().getLayerId(),go,null);
					go.getGOState().getAKUndoManager().saved();
				} catch (Exception e) {
					// Removing the failed object from listWithObjs keeps it out of the removeAll
					// below, so the returned list holds only objects that were saved or skipped as
					// invalid.
					Graph.it().errorMe(e, "662dedc39494209b", null);
					it.remove();
				}
				// Visibility is reset from the deleted flag for saved and failed objects alike.
				go.setVisible(!go.isDeleted());
			}
			Graph.it().cacheObjsList.removeAll(listWithObjs);//удалить объекты из кэша
		}
		// Null when the grouped map lacks mmIn, as happens when the cache was empty.
		return listWithObjs;
	}
	
	/**Очистить объекты из кэша для модели*/
	public static void clearObjInCacheByMMap(MMap mmIn) {
		// An active object in this map is released first, so a modified one is included in the
		// clear.
		if(Graph.it().activeObject!=null && Graph.it().activeObject.getGOState().getMMap().equals(mmIn)) {
			NewObjKeeper.setActiveObject(null,null,-1);
		}
		ArrayList lst = (ArrayList) NewObjKeeper.getObjectsInCacheByMMaps().get(mmIn);
		if (lst == null) {
			return;
		}
		Iterator it;
		GraphicObject go;
		// The first pass restores visibility and drops each object from the map's own cache; the
		// second pass removes each from the new-object cache, which also updates its edited and
		// visible flags.
		it = lst.iterator();
		while(it.hasNext()){
			go = (GraphicObject) it.next();
			go.setVisible(true);//Восстановлен удаленный объект
			System.out.print("NewObjKeeper.clearObjInCacheByMMap: " + go);
			mmIn.removeObjectFromCache(go,true);
		}
		it = lst.iterator();
		while(it.hasNext()){
			go = (GraphicObject) it.next();
			NewObjKeeper.removeNewObjectFromCache(go);
		}
	} 
	

	public static void addNewObjectToCache(GraphicObject goIn, MMap mmIn,int int_layer_id) {
		Log.xprint(4,"NewObjKeeper.addNewObjectToCache : goIn : "+goIn);
		// A duplicate entry is removed and then added again at the end, so each object appears
		// once in the cache.
		if (Graph.it().cacheObjsList.contains(goIn)) {
			System.out.print("Warning : addNewObjectToCache(..) : object "
					+ goIn + " is already in cache!\r\n");
			Graph.it().cacheObjsList.remove(goIn);
		}
		// An object without a state gets one, created the same way as in initializeObject.
		if(goIn.getGOState()==null){
			goIn.setGOState(GraphObjState.getInstance(goIn));
			goIn.getGOState().getAKUndoManager();
			AKUndoManager.setMaxUndoNumber(Graph.it().getGen().maxUndoNumber);
		}
		goIn.getGOState().setEditingNow(false, Graph.it().editingSettingsObj.getSettings(false));
		goIn.getGOState().setPropertyChangeSupport(Graph.it().getPCS().getPropertyChangeSupport());
		goIn.getGOState().setMMap(mmIn);
		goIn.getGOState().setLayerId(int_layer_id);
	
		// The time stamp records when the object was parked.
		goIn.setTimeStamp(new Date());
		
		Graph.it().cacheObjsList.add(goIn);
	}

	public static void removeNewObjectFromCache(GraphicObject goIn) {
		// An absent object only produces a console message. A present one is marked edited if it
		// has pending undo history, has its script coordinates reset, and is shown unless it is
		// deleted.
		if (!Graph.it().cacheObjsList.contains(goIn)) {
			System.out.print("NewObjKeeper.removeNewObjectFromCache : object : "+ goIn + "is not in cache!");
		} else {
			Graph.it().cacheObjsList.remove(goIn);
			if(goIn.getGOState().getAKUndoManager().isModified()){
				goIn.setEdited(true);
			}
			goIn.setScriptCoords(null);
			if(!goIn.isDeleted()){
				goIn.setVisible(true);
			}
		}
	}

}
