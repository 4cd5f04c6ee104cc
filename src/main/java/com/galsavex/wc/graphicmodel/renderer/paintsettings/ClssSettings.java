/*
 * Resolves per-object line and fill styles from a classifier table that a layer's facts reference.
 * After initParams, initData finds the candidate classifiers and appends them to clssList behind
 * the "нет" entry at index 0; currentIndex picks one, and 0 turns the feature off. readClss fills
 * two per-bank caches: the classifier's style rows keyed by classifier value, and each object's
 * graph id mapped to the classifier value it references. The getters then chain object graph id to
 * classifier value to ClssLayerSettings using only these caches.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.WherePartIn;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.util.collections.DataIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;

/**
 * Класс, отвечающий за реализацию зависимости стилей от объектных атрибутов
 *
 */
public class ClssSettings {  
  /**
   * The constructor puts the "нет" placeholder at index 0, and later entries are FactDscrValue
   * items from initData, so the getters cast only after ruling out currentIndex 0.
   */
  public ArrayList clssList;
  /**
   * Position in clssList of the chosen classifier; 0 makes every getter return null and makes
   * readClss do nothing.
   */
  public int currentIndex;
  private SessionInstanceInterface sessionInstance;
  private MetaModelManager        mmm;
  private int                     modelId;	  
  private int                     layerId;  
  private Object                  bankId;
  /**
   * Maps each usable classifier's first fact description to the layer attribute that references
   * it; readClss uses that attribute to request and read the referenced value.
   */
  private Map<FactDscrValue, FactDscrAttrValue> clss;
//   кэш клссов
  private Map<Object, Map<FactDscrValue, Map <Object, ClssLayerSettings>>> bankIdCache = new HashMap<Object, Map<FactDscrValue, Map<Object, ClssLayerSettings>>>();
  //кэш значения GraphId вытащенных клссов
  private Map<Object, Map<FactDscrValue, Map<Object, Object>>> bankIdGraphIdsCache = new HashMap<Object, Map<FactDscrValue, Map<Object, Object>>>();
  /**
   * The layer's first fact description: its fact source is queried for objects and its GRAPHIC_ID
   * attribute keys the results, while the chosen classifier description only supplies style rows.
   */
  private FactDscrValue fdv;
  //кэш(bankId + factdscrId) на FactSource для уменьшения количества подключений к базе
  private Map<Object, FactSourceInterface> fsiCache = new HashMap<Object, FactSourceInterface>();
  /**
   * Set only after a layer was found; with no manager or no layer, initData leaves it false and
   * tries again on the next call.
   */
  private boolean inited = false;

  
  public ClssSettings() {
    clssList = new ArrayList();
    // Placeholder so that index 0 means no classifier is selected.
    clssList.add("нет");
    currentIndex = 0;
  }


  /**
   * инициализация данных, используемых для кэширования стилей при зависимости от клссов
   */
  public void initData() {
	  if (!inited) {
		  // Without a metadata manager the feature is forced off by resetting the selection.
		  if (mmm == null) {
			  currentIndex = 0;
			  return;
		  }
		  
		  // A negative layer id is looked up by its absolute value, so -12 and 12 resolve the same
		  // layer.
		  LayerValue layer = LayerValue.getLayer(layerId < 0 ? -layerId : layerId, mmm);
		  if (layer == null)
			  return;
		  
		  List factDscrs = layer.getFactDscrs(modelId);
		  //ограничиваемся первым НКО из списка
		  if (factDscrs.size() > 0) {
			  fdv = (FactDscrValue)factDscrs.get(0);			  		           
			  List attr = fdv.getFactDscrAttrsByLogicalType(FieldLogicalType.FK);
			  List clsFkAttr = fdv.getFactDscrAttrsByLogicalType(FieldLogicalType.CLS_FK);
			  // FK and CLS_FK attributes are both candidates; the CLS_FK ones are appended to the
			  // list returned for FK.
			  attr.addAll(clsFkAttr);			  
			  Map mainCls = new HashMap();
			  for (Iterator it = attr.iterator(); it.hasNext();) {
				  FactDscrAttrValue fav = (FactDscrAttrValue) it.next();
				  //по каждой таблице клс добавляется только 1 раз:
				  //ключом служит id-шник таблицы, на которую ссылается атрибут
				  TableFieldValue tfv = fav.getTableField();
				  if (tfv == null)
					  //атрибуты без поля таблицы пропускаем
					  continue;
				  // Keyed by referenced table id, so when two attributes point to the same table
				  // the later one in iteration replaces the earlier one.
				  mainCls.put(tfv.getFkTableId(), fav);
			  }

			  //вытащим сами возможные классы и запомним их
			  clss = new HashMap();
			  for (Iterator it = mainCls.entrySet().iterator(); it.hasNext();) {
				  Map.Entry entry = (Map.Entry) it.next();
				  TableValue tv = TableValue.getTable(entry.getKey(), mmm);
				  if (tv == null)
					  continue;
				  // Only tables that have all four style columns, LineStyle, LineColor, FillStyle
				  // and FillColor, qualify as style classifiers.
				  if (tv.getTableFieldIdByName("LineStyle") == null || tv.getTableFieldIdByName("LineColor") == null
					 || tv.getTableFieldIdByName("FillStyle") == null || tv.getTableFieldIdByName("FillColor") == null)
					  continue;
				  List nsis = tv.getFactDscrs(modelId);
				  //ограничемся первым НСИ
				  if (nsis.size() > 0) {
					  ((Map) clss).put(nsis.get(0), entry.getValue());
					  // The order of appended entries follows HashMap iteration over mainCls,
					  // which is unspecified; clssList is never cleared here, so running again
					  // after setInited(false) appends the entries again.
					  clssList.add(nsis.get(0));
				  }						  
			  }			  			  
		  }
		  
		  inited = true;
	  }
  }

  /**
   * Must run before initData or readClss, since it supplies the session, manager, model, default
   * bank and layer they read.
   */
  public void initParams(SessionInstanceInterface sessionInstance, MetaModelManager mmm, int modelId, Object bankId, int layerId) {
	  this.sessionInstance = sessionInstance;
      this.modelId = modelId;
      this.mmm = mmm;
      this.bankId = bankId;
      this.layerId = layerId;
  }

  /**
   * Возвращает тип линии, если он применен класс стилей
   * @param graphId - графический идентификатор
   */
  public Integer getLineType(int graphId) {
    if (currentIndex == 0)
      return null;
    // Two-step lookup: object graph id to classifier value through the graph-id cache, then that
    // value to a ClssLayerSettings in the bank's style cache; both are filled by readClss, and an
    // object it never resolved yields null.
    FactDscrValue fdv = (FactDscrValue)clssList.get(currentIndex);
    Object bankId = this.bankId;
    // Creates empty per-bank maps when they are absent, so even a lookup leaves entries for the
    // current bank.
    Object clsGraphId = getGraphIdsCache(bankId, fdv).get(graphId);
    Map cache = (Map)getMainCache(bankId).get(fdv);
    if (cache == null)
      return null;
    LayerSettings ls = (LayerSettings)cache.get(clsGraphId);
    return ls == null ? null : ls.getLineType(false);
  }

  /**
   * Возвращает цвет линии, если он применен класс стилей
   * @param graphId - графический идентификатор
   */
  public Integer getLineColor(int graphId) {
    if (currentIndex == 0)
      return null;
    FactDscrValue fdv = (FactDscrValue)clssList.get(currentIndex);
    Object bankId = this.bankId;
    Object clsGraphId = getGraphIdsCache(bankId, fdv).get(graphId);
    Map cache = (Map)getMainCache(bankId).get(fdv);
    if (cache == null)
      return null;
    LayerSettings ls = (LayerSettings)cache.get(clsGraphId);
    return ls == null ? null : ls.getLineColor(false);
  }

  /**
   * Возвращает тип заливки, если он применен класс стилей
   * @param graphId - графический идентификатор
   */
  public Integer getFillType(int graphId) {
	 if (currentIndex == 0)
		return null;
	 FactDscrValue fdv = (FactDscrValue)clssList.get(currentIndex);
	 Object bankId = this.bankId;
	 Object clsGraphId = getGraphIdsCache(bankId, fdv).get(graphId);
	 Map cache = (Map)getMainCache(bankId).get(fdv);
	 if (cache == null)
		return null;
	 LayerSettings ls = (LayerSettings)cache.get(clsGraphId);
         return ls == null ? null : ls.getFillType(false);
  }

  /**
   * Возвращает цвет заливки, если он применен класс стилей
   * @param graphId - графический идентификатор
   */
  public Integer getFillColor(int graphId) {
	if (currentIndex == 0)
		return null;
	FactDscrValue fdv = (FactDscrValue)clssList.get(currentIndex);
	Object bankId = this.bankId;
	Object clsGraphId = getGraphIdsCache(bankId, fdv).get(graphId);
	Map cache = (Map)getMainCache(bankId).get(fdv);
	if (cache == null)
		return null;
	LayerSettings ls = (LayerSettings)cache.get(clsGraphId);
	// Only the first fill colour of the classifier style is reported.
	return ls == null ? null : ls.getFillColor1(false);
  }

  /**
   * Name of the classifier row the object maps to, or null when the feature is off or the object
   * is unresolved.
   */
  public String getClssName(int graphId) {
	  if (currentIndex == 0)
		  return null;
	  FactDscrValue fdv = (FactDscrValue)clssList.get(currentIndex);
	  Object bankId = this.bankId;
	  Object clsGraphId = getGraphIdsCache(bankId, fdv).get(graphId);
	  Map cache = (Map)getMainCache(bankId).get(fdv);
	  if (cache == null)
		  return null;
	  ClssLayerSettings cls = (ClssLayerSettings)cache.get(clsGraphId);

	  return cls != null ? cls.getName() : null;
  }
  
  /**
   * получение всех стилей по конкретному объектному атрибуту у объектов с заданными graphid
   * @param objects - список объектов
   */
  public void readClss(List<GraphicObject> objects, Object bankId) {
	  // Lazy initialisation, so callers need only initParams before the first read.
	  if (!inited) {
		  initData();
	  }
	  
	  //отключаем если ничего не выбрано из списка клссов - нет
	  if (currentIndex == 0 || objects == null || objects.size() == 0)
		  return;

	  // при bankId < 1 используем текущий банк
	  if ((Integer)bankId < 1) {
		  // A bankId below 1 selects the bank from initParams; the argument is cast to Integer
		  // first, so a null or non-Integer value throws before the try block.
		  bankId = this.bankId;
	  }
	  
	  // Without a layer fact description there is no source to query graph ids from.
	  if (fdv == null || fdv.getId() <= 0)
		  return;
	  
	  FactDscrValue fdv1 = null;   
	  try {
			// доходим до выбранного клсс    
			fdv1 = (FactDscrValue)clssList.get(currentIndex);
			// получаем из кэша если уже прочитаны стили для данного факта
			Map t = (Map)getMainCache(bankId).get(fdv1);
			// Style rows for a classifier are fetched once per bank and then reused.
			if (t == null) {
				// получаем из базы все актуальные стили данного слоя, из которых потом выберем нужные для текущих объектов
				Map layerSettings = getFactSource(fdv1.getId(), bankId).getClsLayerSettings();
				Map cache = getMainCache(bankId);
				cache.put(fdv1, layerSettings);
			} 
			Map graphCache = getGraphIdsCache(bankId, fdv1);
			List allFids = new ArrayList();
			for (int i = 0; i < objects.size(); i++) {
				GraphicObject go = objects.get(i);
				// Graph ids already resolved are skipped, so repeated calls query only new
				// objects; ids for which no fact came back stay absent and are queried again next
				// time.
				if (graphCache.containsKey(go.getGraphId()))
					continue;
				allFids.add(new Integer(go.getGraphId()));
			}
			allFids = Collections.unmodifiableList(allFids);
			int idAttr = getGraphicAttr();
			AddSqlValue addSql = new AddSqlValue();
			// Each query returns the classifier reference and the graphic id, which is enough to
			// build the graph-id cache.
			addSql.addFactDscrAttrId(clss.get(fdv1).getObjectId());
			addSql.addFactDscrAttrId(idAttr);
			// бьем на группы по 100
			int step = 100;
			int start = 0;
			// Facts come from the layer's description fdv, not from the classifier fdv1.
			FactSourceInterface fs = getFactSource(fdv.getId(), bankId);
			while (start < allFids.size()) {
				// Batches of at most 100 ids per query: 250 ids run as [0,100), [100,200) and
				// [200,250).
				int end = (start + step) < allFids.size()
						? start + step : allFids.size();
				ArrayList curIds = new ArrayList(allFids.subList(start, end));
				addSql.setWherePart(new WherePartIn(idAttr, curIds));								
				fs.readFacts(addSql);								
				DataIterator it = new DataIterator(fs);
				while (it.hasNext()) {
					Fact fact = (Fact) it.next();
					// Maps the object's graph id to its classifier value, the key that the getters
					// later look up in the style cache.
					graphCache.put(fact.getFactAttrValue(idAttr), fact.getFactAttrValue(clss.get(fdv1).getId()));
				}
				start += step;
			}
		} catch (Exception e) {
			// Any failure is printed and swallowed; the caches keep whatever was stored before it.
			e.printStackTrace();			
		}		
   	  
  }
  
  /**
   * Returns the graph-id map for one bank and classifier, creating and storing empty maps on first
   * access so callers can put into the result directly.
   */
  private Map<Object, Object> getGraphIdsCache(Object bankId, FactDscrValue fdv) {
	  Map cache1 = bankIdGraphIdsCache.get(bankId);
	  if (cache1 == null) {
		  cache1 = new HashMap();
		  bankIdGraphIdsCache.put(bankId, cache1);
	  }
	  Map cache2 = (Map) cache1.get(fdv);
	  if (cache2 == null) {
		  cache2 = new HashMap();
		  cache1.put(fdv, cache2);		  
	  }
	  return cache2;
  }
  
  /**
   * Same get-or-create pattern for the per-bank style cache.
   */
  private Map<FactDscrValue, Map<Object, ClssLayerSettings>> getMainCache(Object bankId) {
	  Map<FactDscrValue, Map<Object, ClssLayerSettings>> bankClsCache = bankIdCache.get(bankId);
	  if (bankClsCache == null){
		  bankClsCache = new HashMap<FactDscrValue, Map<Object, ClssLayerSettings>>();
		  bankIdCache.put(bankId, bankClsCache);
	  }
	  return bankClsCache;
  }
  
  /**
   * получение значения атрибута, ответственного за отображение графики
   */
  private int getGraphicAttr() {
	  // -1 signals that the layer has no GRAPHIC_ID attribute.
	  Object idAttr = fdv.getFactDscrAttrIdByLogicalType(FieldLogicalType.GRAPHIC_ID);
	  return idAttr != null ? ((Number)idAttr).intValue() : -1;
  }
  
  /**
   * получение источника фактов из кэша или с сервера
   */
  private FactSourceInterface getFactSource(int fdvId, Object bankId) throws CreateException {
	  // A two-element list is the cache key; List equality compares contents, so the same bank and
	  // id pair reuses one remote source.
	  List list = new ArrayList(2);
	  list.add(bankId);
	  list.add(fdvId);
	  FactSourceInterface fs = fsiCache.get(list);
	  if (fs == null) {		  
		  // Only a cache miss opens a server connection.
		  fs = sessionInstance.getFactSourceRemote(bankId, fdvId);
		  fsiCache.put(list, fs);
	  }
	  return fs;	 
  }
  
  /**
   * Устанавливает ид банка данных
   * @param bankId ид банка
   */
  public void setBankId(Object bankId) {
	  this.bankId = bankId;
  }
  
  /**
   * @return the bankId
   */
  public Object getBankId() {
	  return bankId;
  }

  public Map<Object, Map<FactDscrValue, Map<Object, ClssLayerSettings>>> getBankIdToClssMap() {
	  // Returns the field itself, and the setters below install a given map, so several instances
	  // can share caches.
	  return bankIdCache;
  }
  
  public void setBankIdToClssMap(Map<Object, Map<FactDscrValue, Map<Object, ClssLayerSettings>>> bankIdCache) {
	  this.bankIdCache = bankIdCache;
  }
  
  public Map<Object, Map<FactDscrValue, Map<Object, Object>>> getBankIdToGraphIdMap() {
	  return bankIdGraphIdsCache;
  }

  public void setBankIdToGraphIdMap(Map<Object, Map<FactDscrValue, Map<Object, Object>>> bankIdGraphIdsCache) {
	  this.bankIdGraphIdsCache = bankIdGraphIdsCache;
  }
  
  /**
   * Очистка ресурсов
   */
  public void clearResources() {
	  // Keys are copied to an array first; each close is tried separately so that one failure does
	  // not stop the rest.
	  Object keys[] = fsiCache.keySet().toArray();
	  for (int i = 0; i < keys.length; i++) {
		  FactSourceInterface fs = fsiCache.get(keys[i]); 
		  try {
			  if (fs != null)
				  sessionInstance.closeFactSource(fs);
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
	  }
	  // Only fact sources are dropped; the style and graph-id caches remain, and a later
	  // getFactSource reconnects.
	  fsiCache.clear();
  }

  
  /**
   * Ставит флаг инициализации
   * @param inited значение инициализации для установки
   */
  public void setInited(boolean inited) {
	  // Passing false makes the next readClss run initData again.
	  this.inited = inited;
  }
}
