/*
 * Client-side map layer that holds a layer's identity (bank id, signed layer id, title), its
 * display and search flags, and its selection. It reads graphic objects from a CacheGraphicSource
 * that it obtains lazily from a factory. When externalBankIds is null every read goes to the
 * single main source; otherwise each read loops over one source per external bank and merges the
 * results in bank order. Visibility, generalization and drawing settings come from LayerSettings,
 * which getSettings builds lazily from the layer's stored XML. Scale, CRS and model id come from
 * the parent when it is an MMap. The selection is a map keyed by a [graphId, bankId] pair, and the
 * object lists returned from it are ordered by graph id.
 */
package com.galsavex.wc.graphic2.model;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.filter.GraphIdsFilter;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ScriptSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.SettingsXmlRW;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;
import com.galsavex.wc.graphicmodel.script.ScriptValueFactory;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.simple.SimpleLayerRenderer;
import com.galsavex.wc.kernel.graphic.CacheGraphicSource;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.collections.DataIterator;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Layers compare by title. clone keeps the caches it does not reset, and serialization writes the
 * transient main source by hand.
 */
public class ClientLayerValue implements Settingsable, Serializable, Comparable<ClientLayerValue>, Cloneable {
    private static final long serialVersionUID = 5963763744203703277L;
    /** Обычный режим отображения */
    public static final int NORMAL_MODE = 0;
    /**
     * Only stored and returned through setDrawMode/getDrawMode; selectObjects2 compares against
     * DrawParameters.SYMBOL_MODE, not against this constant.
     */
    public static final int SYMBOL_MODE = 1;
    private int drawMode = NORMAL_MODE;
    /** ИД банка */
    protected Object bankId;
    /** идентификатор слоя */
    protected int id;
    /** Права пользователя на слой */
    private int rights;
    /**
     * Caches whether rights have been fetched. setGraphicSource clears it;
     * setExternalGraphicSource and a successful readRights set it.
     */
    private boolean rightsReaded = false;
    /** Наименование слоя */
    protected String title;
    /** Активен ли слой */
    private boolean active;
    /** Отображение слоя */
    protected boolean on;
    /** Разрешен ли поиск по слою */
    protected boolean search;
    /** Габарит слоя */
    private BoundRect bound;
    /** Прозрачность слоя */
    private float alpha = 0.25f;
    public boolean empty = false;
    public boolean viewIfEmpty;
    /** Ссылка на источник данных */
    protected transient CacheGraphicSource gsi;
    /**
     * Lazily created map from bank id to that bank's source. It is filled by
     * getExternalGraphicSource and emptied by clearExternalGraphicSources.
     */
    protected transient Map<Object, CacheGraphicSource> externalGSI;
    /**
     * A non-null value switches every read, bound, rights and settings lookup into multi-bank
     * mode, even when the list is empty.
     */
    private transient List<Object> externalBankIds;
    /** Фильтр графических объектов */
    private GraphIdsFilter filter;
    /** Выделенные объекты. Ключ - Список целочисленных идентификаторов: 0 - gId, 1 - bankId */
    protected Map<List<Object>, GraphicObject> selectedObjects;
    /** Спрятанные объекты */
    private List<GraphicObject> hiddenObjects = new ArrayList<GraphicObject>();
    /** свойства слоя */
    public Map prop = new HashMap();
    /** Настройки отображения слоя */
    protected LayerSettings settings;
    /**
     * When set, getSettings uses this instance as-is instead of parsing the stored XML, but only
     * while settings is still null.
     */
    private LayerSettings userLayerSettings;
    public ArrayList<ArrayList<Object>> painterCache;
    /**
     * Expected to be an MMap in normal use; getMMap returns null for any other parent, which
     * leaves scale, CRS and model id unavailable.
     */
    private transient Settingsable parent;
    /** фабрика источников графических данных */
    protected transient CacheGraphicSourceFactory gsf;
    /**
     * Lazily cached maximum object size from the main source: [0] is compared as width and [1] as
     * height. Clearing it on a source change forces a re-read.
     */
    private double[] viewSize = null;
    /** флаг аннулированности слоя */
    private boolean isAnnul;

    /**
     * Конструктор пустого слоя
     */
    public ClientLayerValue() {
        // Settings are created eagerly here, so getSettings never loads them from the metamodel
        // for a layer built this way.
        selectedObjects = new HashMap<List<Object>, GraphicObject>();
        settings = new LayerSettings();
        settings.setOwner((Settingsable) this);
    }

    /**
     * Конструктор слоя
     *
     * @param id - идентификатор
     * @param title - наименование слоя
     */
    public ClientLayerValue(int id, String title) {
        this.id = id;
        this.title = title;
        selectedObjects = new HashMap<List<Object>, GraphicObject>();
        settings = new LayerSettings();
        settings.setOwner((Settingsable) this);
    }

    /**
     * Конструктор слоя 
     *
     * @param gsf - фабрика ресурса данных
     * @param lv - описание слоя
     * @param bankId - ИД банка
     */
    public ClientLayerValue(CacheGraphicSourceFactory gsf, LayerValue lv, Object bankId) {
        this.gsf = gsf;
        this.bankId = bankId;
        // A real bank gives a positive id and a null or -1 bank gives the negated id; for example,
        // layer 15 in bank 3 becomes 15, and with bank -1 it becomes -15. A non-null bankId must
        // be an Integer because of the cast. getExternalGraphicSource and getSettings negate the
        // id back.
        id = (bankId != null && ((Integer)bankId).intValue() != -1) ? lv.getId() : -lv.getId();
        title = lv.getName();
        // Search is enabled by default only in this constructor.
        search = true;
        // settings stays null here, so getSettings fills it from the metamodel the first time it
        // is called with an MMap parent.
        selectedObjects = new HashMap<List<Object>, GraphicObject>();
    }

    public ClientLayerValue(CacheGraphicSourceFactory gsf, List<Object> externalBankIds, LayerValue lv, int bankId) {
        // The int bank id is boxed so that the cast in the delegated constructor holds.
        this(gsf, lv, Integer.valueOf(bankId));
        // The ids are copied into a new list, so later changes to the caller's list do not affect
        // this layer.
        this.externalBankIds = new ArrayList<Object>(externalBankIds);
    }

    /**
     * Возвращает наименование слоя
     *
     * @return наименование
     */
    public String getName() {
        return title;
    }

    /**
     * Отрисовывает объекты слоя
     *
     * @param objectList - список объектов для отрисовки
     * @param drawParams - параметры отрисовки
     * @exception Exception - ошибка при отрисовке
     */
    public void draw(List<GraphicObject> objectList, DrawParameters drawParams) throws Exception {
        // A null or empty list returns before any source is created or the map is touched.
        if (objectList==null || objectList.size()==0)
            return;
        // The first object of the batch is recorded on the map as the last one painted.
        if (getMMap()!=null)
            getMMap().setLastPaintedGO(objectList.get(0));
        // The first call may create the source; the second call below returns the same cached
        // instance.
        drawParams.gsi = getGraphicSource(getModelId(), true, null);
        // The renderer receives a clone of the layer's settings, not the layer's own instance.
        drawParams.settings = (LayerSettings)((LayerSettings)getSettings(false)).clone();
        SimpleLayerRenderer layerRenderer = new SimpleLayerRenderer();
        layerRenderer.draw(objectList, filter, drawParams, getGraphicSource(getModelId(), true, null));
    }

    /**
     * Uses only the main source, even for a layer in multi-bank mode.
     */
    public void addPointsScriptContours(GraphicObject go, DrawParameters drawParams) {
        SimpleLayerRenderer layerRenderer = new SimpleLayerRenderer();
        layerRenderer.addPointsScriptContours(go, drawParams, getGraphicSource(getModelId(), true, null));
    }

    /**
     * Возвращает графический объект по идентификатору
     *
     * @param id - идентификатор
     * @return графический объект
     */
    public GraphicObject getGraphicObject(int id) {
        // In single-source mode the source's answer is returned as-is, possibly null; an exception
        // is printed and yields null.
        GraphicObject object = null;
        if (externalBankIds == null) {
            try {
                object = this.getGraphicSource(this.getModelId(), true, null).getGraphicObject(id);
                // A parent is attached only when the object has none, so an object that already
                // has an owner keeps it.
                if (object != null && object.getParent() == null) {
                    object.setParent(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }
        // Banks are tried in list order and the first non-null hit wins; a bank that throws is
        // skipped.
        for (int i = 0; i < externalBankIds.size(); ++i) {
            try {
                object = this.getExternalGraphicSource(this.getModelId(), externalBankIds.get(i), true).getGraphicObject(id);
                if (object == null) continue;
                if (object.getParent() == null) {
                    object.setParent(this);
                }
                return object;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when no bank has the id or the list is empty, so the result is null.
        return object;
    }

    /**
     * Возвращает графические объекты - все
     *
     * @return список графических объектов
     */
    public List<GraphicObject> getAllGraphicObjects() {
        // Reads only what is already cached. The filter is applied per bank before the results are
        // merged.
        if (externalBankIds == null) {
            List<GraphicObject> list =  this.getGraphicSource(this.getModelId(), true, null).getAllObjectsFromCache();
            if (filter != null) {
                list = filter.filter(list);
            }
            return list;
        }
        List<GraphicObject> allObjects = new ArrayList<GraphicObject>();
        for (int i = 0; i < externalBankIds.size(); ++i) {
            List<GraphicObject> objects = this.getExternalGraphicSource(this.getModelId(), externalBankIds.get(i), true).getAllObjectsFromCache();
            if (filter != null) {
                objects = filter.filter(objects);
            }
            allObjects.addAll(objects);
        }
        return allObjects;
    }

    /**
     * Возвращает графические объекты исходя из видимой части карты, сразу
     * решается, прорисовывать ли этот слой вообще.
     *
     * @param bound - Габарит видимой части изображения, мм
     * @param fromCache - читать объект из кэша
     * @return массив графических объектов
     * @exception Exception - ошибка при извлечении
     */
    public List<GraphicObject> getGraphicObjects(BoundRect bound, boolean fromCache) throws Exception {
        // Returns an empty list when the scale rules hide the layer. Otherwise the objects come
        // from the cache or a live read, get this layer as parent, and have scripts and
        // classifiers applied. Without an MMap parent this method fails.
        List<GraphicObject> list = null;
        int layerViewScaleType = ((LayerSettings)this.getSettings(false)).getLayerViewScaleType(true);
        int viewScale = ((LayerSettings)this.getSettings(false)).getViewScale(true);
        boolean enableSymbolMode = ((LayerSettings)this.getSettings(false)).getEnableSymbolMode(true);
        // viewSize is fetched once, from the main source, and only for scale type 0, which is the
        // only rule that reads it.
        if (this.viewSize == null && layerViewScaleType == 0) {
            this.viewSize = this.getGraphicSource(getModelId(), true, null).getMaximumObjectsSize();
        }
        // scaleOfView is the image scale; currentScale is the real scale at the map centre in the
        // current CRS.
        double scaleOfView = this.getMMap().getScale();
        double currentScale = ProjectionTransform.imageScaleToReal(getMMap().getCurrentCRS(), scaleOfView, getMMap().getCenter());
        // Symbol mode drops the generalization limit to 0, which makes scaleLimit 0.
        int scaleLevel = enableSymbolMode ? 0 : ((LayerSettings)this.getSettings(false)).getGeneralizationLimit(true).intValue();
        // The int limit is divided by the double scale; for example, a limit of 2 at scale 0.5
        // gives a scaleLimit of 4.0.
        double scaleLimit = scaleLevel / this.getMMap().getScale();
        // zeroBound is true while the zero-bound scale setting is greater than the real scale.
        boolean zeroBound = ((LayerSettings)this.getSettings(false)).getZeroBoundScale(true).intValue() > currentScale;
        // Type 0 shows the layer when the widest or tallest object exceeds 2.0/scaleOfView (at
        // scale 0.01 the threshold is 200). Type 2 shows it while viewScale exceeds the real
        // scale. Type 1 always shows it. Any other type hides it.
        boolean bl = layerViewScaleType == 0 && (this.viewSize[0]>2.0 / scaleOfView || this.viewSize[1]>2.0 / scaleOfView) ||
                                layerViewScaleType==2 && viewScale > currentScale ||
                                layerViewScaleType==1;
        if (bl) {
            if (this.externalBankIds == null) {
                // fromCache queries only what is already cached. Otherwise the source runs a read
                // whose results are drained through DataIterator.
                if (fromCache) {
                    list = this.getGraphicSource(getModelId(), true, null).getObjectsFromCacheByBound(bound, scaleLimit, zeroBound);
                } else {
                    CacheGraphicSource cgs = this.getGraphicSource(getModelId(), true, null);
                    // This call prepares the source's read cursor, which DataIterator consumes.
                    // closeRead sits in finally so the cursor is released even if iteration
                    // throws.
                    cgs.getGraphicObjects(bound, scaleLimit, zeroBound);
                    list = new ArrayList<GraphicObject>();
                    try {
                        DataIterator iterator = new DataIterator((GraphicSourceInterface)cgs);
                        while (iterator.hasNext()) {
                            list.add((GraphicObject)iterator.next());
                        }
                    }
                    finally {
                        cgs.closeRead();
                    }
                }
                // Null entries are skipped, and existing parents are kept.
                for (int i=0; i<list.size(); ++i) {
                    if (list.get(i) != null && list.get(i).getParent() == null) {
                        list.get(i).setParent(this);
                    }
                }
                // Scripts are read only when a script value exists and text display is on; -1
                // stands for the main source's bank.
                if (((LayerSettings)this.getSettings(false)).getScriptSettings(true).scriptValue != null && ((LayerSettings)this.getSettings(false)).getShowText(true)) {
                    ((LayerSettings)this.getSettings(false)).getScriptSettings(true).scriptValue.readScripts(list, -1);
                }
                // Classifier data is read only when a classifier is selected (currentIndex above
                // 0).
                if (((LayerSettings)this.getSettings(false)).getClssSettings().currentIndex > 0) {
                    ((LayerSettings)this.getSettings(false)).getClssSettings().readClss(list, -1);
                }
                return list;
            }
            // Each bank is processed like the single source, with scripts and classifiers keyed by
            // that bank's id, and the lists are concatenated in bank order.
            List<GraphicObject> allObjects = new ArrayList<GraphicObject>();
            for (int i = 0; i < this.externalBankIds.size(); ++i) {
                List<GraphicObject> objects = null;
                if (fromCache) {
                    objects = this.getExternalGraphicSource(this.getModelId(), this.externalBankIds.get(i), true).getObjectsFromCacheByBound(bound, scaleLimit, zeroBound);
                } else {
                    CacheGraphicSource cgs = this.getExternalGraphicSource(this.getModelId(), this.externalBankIds.get(i), true);
                    cgs.getGraphicObjects(bound, scaleLimit, zeroBound);
                    objects = new ArrayList<GraphicObject>();
                    try {
                        DataIterator iterator = new DataIterator((GraphicSourceInterface)cgs);
                        while (iterator.hasNext()) {
                            objects.add((GraphicObject)iterator.next());
                        }
                    }
                    finally {
                        cgs.closeRead();
                    }
                }
                for (int j=0; j<objects.size(); ++j) {
                    if (objects.get(j) != null && objects.get(j).getParent() == null) {
                        objects.get(j).setParent(this);
                    }
                }
                if (((LayerSettings)this.getSettings(false)).getScriptSettings(true).scriptValue != null && ((LayerSettings)this.getSettings(false)).getShowText(true)) {
                    ((LayerSettings)this.getSettings(false)).getScriptSettings(true).scriptValue.readScripts(objects, this.externalBankIds.get(i));
                }
                if (((LayerSettings)this.getSettings(false)).getClssSettings().currentIndex > 0) {
                    ((LayerSettings)this.getSettings(false)).getClssSettings().readClss(objects, this.externalBankIds.get(i));
                }
                allObjects.addAll(objects);
            }
            return allObjects;
        }
        // A hidden layer gets a new empty list, never null.
        return new ArrayList<GraphicObject>(0);
    }

    /**
     * Читает графические объекты исходя из видимой части карты напрямую из источника данных.
     *
     * @param bound - Габарит видимой части изображения, мм
     * @return массив графических объектов
     * @exception Exception - ошибка при извлечении
     */
    public List<GraphicObject> readObjects(BoundRect bound) throws Exception {
        // Same scale rules as getGraphicObjects, but it always performs a live read and never uses
        // the cache. It returns null, not an empty list, when the layer is hidden or the external
        // bank list is empty.
        List<GraphicObject> list = null;
        int layerViewScaleType = ((LayerSettings)this.getSettings(false)).getLayerViewScaleType(true);
        int viewScale = ((LayerSettings)this.getSettings(false)).getViewScale(true);
        boolean enableSymbolMode = ((LayerSettings)this.getSettings(false)).getEnableSymbolMode(true);
        if (this.viewSize == null && layerViewScaleType == 0) {
            this.viewSize = this.getGraphicSource(getModelId(), true, null).getMaximumObjectsSize();
        }
        double scaleOfView = this.getMMap().getScale();
        double currentScale = ProjectionTransform.imageScaleToReal(getMMap().getCurrentCRS(), scaleOfView, getMMap().getCenter());
        int scaleLevel = enableSymbolMode ? 0 : ((LayerSettings)this.getSettings(false)).getGeneralizationLimit(true).intValue();
        double scaleLimit = scaleLevel / this.getMMap().getScale();
        boolean zeroBound = ((LayerSettings)this.getSettings(false)).getZeroBoundScale(true).intValue() > currentScale;
        boolean bl = layerViewScaleType == 0 && (this.viewSize[0]>2.0 / scaleOfView || this.viewSize[1]>2.0 / scaleOfView) ||
                                layerViewScaleType==2 && viewScale > currentScale ||
                                layerViewScaleType==1;
        if (bl) {
            if (this.externalBankIds == null) {
                CacheGraphicSource cgs = this.getGraphicSource(getModelId(), true, null);
                cgs.getGraphicObjects(bound, scaleLimit, zeroBound);
                list = new ArrayList<GraphicObject>();
                try {
                    DataIterator iterator = new DataIterator((GraphicSourceInterface)cgs);
                    while (iterator.hasNext()) {
                        list.add((GraphicObject)iterator.next());
                    }
                }
                finally {
                    cgs.closeRead();
                }
                for (int i=0; i<list.size(); ++i) {
                    if (list.get(i) != null && list.get(i).getParent() == null) {
                        list.get(i).setParent(this);
                    }
                }
                if (((LayerSettings)this.getSettings(false)).getScriptSettings(true).scriptValue != null && ((LayerSettings)this.getSettings(false)).getShowText(true)) {
                    ((LayerSettings)this.getSettings(false)).getScriptSettings(true).scriptValue.readScripts(list, -1);
                }
                if (((LayerSettings)this.getSettings(false)).getClssSettings().currentIndex > 0) {
                    ((LayerSettings)this.getSettings(false)).getClssSettings().readClss(list, -1);
                }
                return list;
            }
            for (int i = 0; i < this.externalBankIds.size(); ++i) {
                // Unboxing requires every external bank id to be an Integer.
                int bankId = (Integer)this.externalBankIds.get(i);
                CacheGraphicSource cgs = this.getExternalGraphicSource(this.getModelId(), bankId, true);
                cgs.getGraphicObjects(bound, scaleLimit, zeroBound);
                List<GraphicObject> objects = new ArrayList<GraphicObject>();
                try {
                    DataIterator iterator = new DataIterator((GraphicSourceInterface)cgs);
                    while (iterator.hasNext()) {
                        objects.add((GraphicObject)iterator.next());
                    }
                }
                finally {
                    cgs.closeRead();
                }
                // objects is always freshly created above, so the body always runs.
                if (objects != null) {
                    for (int j = 0; j < objects.size(); ++j) {
                        GraphicObject object = objects.get(j);
                        if (object == null || object.getParent() != null) continue;
                        object.setParent(this);
                    }
                }
                if (((LayerSettings)this.getSettings(false)).getScriptSettings(true).scriptValue != null && ((LayerSettings)this.getSettings(false)).getShowText(true)) {
                    ((LayerSettings)this.getSettings(false)).getScriptSettings(true).scriptValue.readScripts(objects, bankId);
                }
                if (((LayerSettings)this.getSettings(false)).getClssSettings().currentIndex > 0) {
                    ((LayerSettings)this.getSettings(false)).getClssSettings().readClss(objects, this.externalBankIds.get(i));
                }
                // The result list is created only when at least one bank has been processed.
                if (list == null) {
                    list = new ArrayList<GraphicObject>();
                }
                list.addAll(objects);
            }
            return list;
        }
        return list;
    }

    /**
     * Клонирование слоя
     * Габарит и источник данных не копируются
     *
     * @return ссылку на клонируемый объект
     * @exception CloneNotSupportedException - клонирование не поддерживается
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone is shallow, so settings, prop, painterCache, externalGSI and externalBankIds
        // stay shared with the original. The bound and main source are cleared so the clone
        // recomputes them. The filter is cloned, and the selection map and hidden list get new
        // containers that hold the same objects.
        ClientLayerValue layer =  (ClientLayerValue)super.clone();
        layer.bound = null;
        layer.gsi = null;
        layer.filter = this.filter != null ? (GraphIdsFilter) this.filter.clone() : null;
        layer.selectedObjects = new HashMap<List<Object>, GraphicObject>(this.selectedObjects);
        layer.hiddenObjects = new ArrayList<GraphicObject>(this.hiddenObjects);
        layer.setAnnul(this.isAnnul());
        return layer;
    }

    /**
     * Устанавливает источник графических данных.
     * gsi может быть и null, при этом слой не отображается
     *
     * @param gsi - источник графических данных
     */
    public void setGraphicSource(CacheGraphicSource gsi) {
        // The cached rights, bound and viewSize belong to the previous source, so all three are
        // reset. A null gsi is accepted.
        this.gsi = gsi;
        this.rightsReaded = false;
        this.bound = null;
        this.viewSize = null;
    }

    /**
     * The map is created on first use. Rights are set to 0 and marked as read, so readRights will
     * not query the metamodel afterwards.
     */
    public void setExternalGraphicSource(CacheGraphicSource externalGSI, Object bankId) {
        if (this.externalGSI == null) {
            this.externalGSI = new HashMap<Object, CacheGraphicSource>();
        }
        this.externalGSI.put(bankId, externalGSI);
        this.rights = 0;
        this.rightsReaded = true;
        this.bound = null;
        this.viewSize = null;
    }

    /**
     * Возвращает источник графических данных
     *
     * @return источник графических данных
     */
    public CacheGraphicSource getGraphicSource(int modelId, boolean canNew, SC_CrsId sc_crid) {
        // A source is created only when none is cached, creation is allowed and a factory exists;
        // otherwise the current value, possibly null, is returned.
        if (this.gsi == null && canNew && this.gsf != null) {
            try {
                // Without an explicit CRS id, the map's current CRS is used when one is available.
                if (sc_crid == null) {
                    SC_CRS crs = this.getMMap() != null ? (SC_CRS)this.getMMap().getCurrentCRS() : null;
                    if (crs != null) {
                        sc_crid = crs.getId();
                    }
                }
                // Going through setGraphicSource also resets the rights, bound and viewSize
                // caches.
                this.setGraphicSource(this.gsf.getGraphicSource(modelId, this.bankId, this.id, sc_crid));
            }
            catch (Exception e) {
                e.printStackTrace();
                // On failure gsi stays null, so the next call tries again.
                return null;
            }
        }
        return this.gsi;
    }

    public List<Object> getExternalBankIds() {
        return this.externalBankIds;
    }

    /**
     * Returns the cached source for a bank, creating it on demand. A missing entry with canNew
     * false or no factory yields null.
     */
    public CacheGraphicSource getExternalGraphicSource(int modelId, Object bankId, boolean canNew) {
        if (this.externalGSI == null) {
            this.externalGSI = new HashMap<Object, CacheGraphicSource>();
        }
        if (!this.externalGSI.containsKey(bankId) && canNew && this.gsf != null) {
            try {
                SC_CrsId crsId = null;
                SC_CRS crs = this.getMMap() != null ? (SC_CRS)this.getMMap().getCurrentCRS() : null;
                if (crs != null) {
                    crsId = crs.getId();
                }
                // In multi-bank mode id is negative (see the constructor), so -id is the real
                // layer id; for example, -15 becomes 15.
                CacheGraphicSource gSource = this.gsf.getGraphicSource(modelId, bankId, -this.id, crsId);
                // The editable flag comes from the parent's MapSettings, so creation needs a
                // parent whose settings are MapSettings.
                gSource.setEditableObjects(((MapSettings)this.getParent().getSettings(false)).getCanEditBaseObjects());
                if (this.gsi != null) {
                    // The main source's advanced setting is copied when a main source exists.
                    gSource.setToAdvanced(this.gsi.getToAdvanced());
                }
                this.setExternalGraphicSource(gSource, bankId);
            }
            catch (Exception e) {
                e.printStackTrace();
                // No entry is stored on failure, so a later call retries.
                return null;
            }
        }
        return this.externalGSI.get(bankId);
    }

    /**
     * Each cached source is cleared with clearCache(false) before the map is emptied; later reads
     * recreate the sources.
     */
    public void clearExternalGraphicSources() {
        if (this.externalGSI != null) {
            // Keys are copied to an array before the loop instead of iterating the key set
            // directly.
            Object[] keysO = this.externalGSI.keySet().toArray();
            for (int i = 0; i < keysO.length; ++i) {
                CacheGraphicSource externalConnection = this.externalGSI.get(keysO[i]);
                if (externalConnection == null) continue;
                externalConnection.clearCache(false);
            }
            this.externalGSI.clear();
        }
    }

    public void removeExternalGraphicSource(Object bankId) {
        // Drops the entry without clearing its cache; externalGSI must already exist.
        this.externalGSI.remove(bankId);
    }

    /**
     * Every selected object is unmarked with setSelected(false, true) before the map is emptied.
     */
    protected void clearSelection() {
        for (Map.Entry<List<Object>, GraphicObject>  me:selectedObjects.entrySet()) {
            me.getValue().setSelected(false, true);
        }
        this.selectedObjects.clear();
    }

    /**
     * Выделяет графический объект
     *
     * @param obj - графический объект
     */
    protected void selectObject(GraphicObject obj) {
        // Two-element keys compare by content under List equality, so a newly built [graphId,
        // bankId] list finds an existing entry.
        List<Object> key = new ArrayList<Object>(2);
        key.add(obj.getGraphId());
        key.add(obj.bankId);
        this.selectedObjects.put(key, obj);
    }

    /**
     * Возвращает объекты которые находятся в определенной области
     *
     * @param area - область
     * @param thickLine - ширина выбора
     * @return массив графических объектов
     */
    protected List<GraphicObject> findObjects(Area area, double thickLine) {
        // Finds objects in an area without changing the selection. Candidates come from the cache
        // by the area's bounding box and generalization limit, then each is kept only if its
        // editor reports an exact intersection. A failure while fetching gives an empty result; a
        // failure on one object skips only that object.
        List<GraphicObject> list = null;
        try {
            BoundRect rectBound;
            if (this.externalBankIds == null) {
                Rectangle2D rect = area.getBounds2D();
                rectBound = new BoundRect(rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMaxY());
                int generalizationValue = ((LayerSettings)this.getSettings(false)).getEnableSymbolMode(true) != false ? 0 : ((LayerSettings)this.getSettings(false)).getGeneralizationLimit(true).intValue();
                list = this.getGraphicSource(getModelId(), true, null).getObjectsFromCacheByBound(rectBound, (double)generalizationValue/ this.getMMap().getScale(), true);
            } else {
                for (int i = 0; i < this.externalBankIds.size(); ++i) {
                    // The bounding box is the same for every bank; it is recomputed on each pass.
                    Rectangle2D rect = area.getBounds2D();
                    rectBound = new BoundRect(rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMaxY());
                    int generalizationValue = ((LayerSettings)this.getSettings(false)).getEnableSymbolMode(true) != false ? 0 : ((LayerSettings)this.getSettings(false)).getGeneralizationLimit(true).intValue();
                    List<GraphicObject> foundObjects = this.getExternalGraphicSource(getModelId(), this.externalBankIds.get(i), true).getObjectsFromCacheByBound(rectBound, (double)generalizationValue/ this.getMMap().getScale(), true);
                    if (list == null) {
                        list = new ArrayList<GraphicObject>();
                    }
                    list.addAll(foundObjects);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        List<GraphicObject> objs = new ArrayList<GraphicObject>();
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                GraphicObject o = list.get(i);
                try {
                    // The coordinate type and size come from the layer's settings, not the
                    // object's, and symbol mode is off.
                    if (!o.getEditor().intersects(area, thickLine, ((LayerSettings)this.getSettings(false)).getCoordType(true), ((LayerSettings)this.getSettings(false)).getCoordSize(true), false)) continue;
                    objs.add(o);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return objs;
    }

    /**
     * Выделяет объекты которые находятся в определенной области
     *
     * @param region - область
     * @param thickLine - ширина выбора
     * @param append - дополняем выбор
     * @return массив графических объектов
     */
    protected List<GraphicObject> selectObjects(Object region, double thickLine, boolean append) {
        // region is either a BoundRect or a Shape. For the exact test a non-BoundRect region is
        // cast to Area, so it must be an Area.
        BoundRect rectBound;
        List<GraphicObject> list = null;
        try {
            if (region instanceof BoundRect) {
                rectBound = (BoundRect)region;
            } else {
                Rectangle2D rect = ((Shape)region).getBounds2D();
                rectBound = new BoundRect(rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMaxY());
            }
            if (this.externalBankIds == null) {
                int generalizationValue = ((LayerSettings)this.getSettings(false)).getEnableSymbolMode(true) != false ? 0 : ((LayerSettings)this.getSettings(false)).getGeneralizationLimit(true).intValue();
                list = this.getGraphicSource(getModelId(), true, null).getObjectsFromCacheByBound(rectBound, (double)generalizationValue/ this.getMMap().getScale(), true);
            } else {
                for (int i = 0; i < this.externalBankIds.size(); ++i) {
                    int generalizationValue = ((LayerSettings)this.getSettings(false)).getEnableSymbolMode(true) != false ? 0 : ((LayerSettings)this.getSettings(false)).getGeneralizationLimit(true).intValue();
                    List<GraphicObject> objects = this.getExternalGraphicSource(getModelId(), this.externalBankIds.get(i), true).getObjectsFromCacheByBound(rectBound, (double)generalizationValue/ this.getMMap().getScale(), true);
                    if (list == null) {
                        list = new ArrayList<GraphicObject>();
                    }
                    list.addAll(objects);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Without append, the old selection is cleared, and each selected object is unmarked,
        // before the new hits are added.
        if (!append) {
            this.clearSelection();
        }
        List<GraphicObject> objs = new ArrayList<GraphicObject>();
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                boolean b;
                GraphicObject o = list.get(i);
                // The parent is assigned before the intersection test, including for objects that
                // then fail it.
                if (o.getParent() == null) {
                    o.setParent(this);
                }
                try {
                    b = region instanceof BoundRect ? o.getEditor().intersects((BoundRect)region, thickLine, ((LayerSettings)this.getSettings(false)).getCoordType(true), ((LayerSettings)this.getSettings(false)).getCoordSize(true), false) : o.getEditor().intersects((Area)region, thickLine, ((LayerSettings)this.getSettings(false)).getCoordType(true), ((LayerSettings)this.getSettings(false)).getCoordSize(true), false);
                    // Invisible objects and objects that do not intersect are never selected.
                    if (!o.isVisible() || !b) continue;
                    // In replace mode hits go straight into the selection map, and objs stays
                    // empty.
                    if (!append) {
                        List<Object> key = new ArrayList<Object>(2);
                        key.add(o.getGraphId());
                        key.add(o.bankId);
                        this.selectedObjects.put(key, o);
                        continue;
                    }
                    objs.add(o);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Append mode toggles. If every hit is already selected, all hits are removed; otherwise
        // each hit is flipped on its own. For example, with {A} selected and hits {A, B}, the
        // result is {B}.
        if (append) {
            if (this.selectedObjects.values().containsAll(objs)) {
                for (int i = 0; i < objs.size(); ++i) {
                    List<Object> key = new ArrayList<Object>(2);
                    key.add(objs.get(i).getGraphId());
                    key.add(objs.get(i).bankId);
                    this.selectedObjects.remove(key);
                    // Only this branch calls setSelected(false); the per-object toggle below
                    // changes only the map.
                    objs.get(i).setSelected(false, true);
                }
            } else {
                for (int i = 0; i < objs.size(); ++i) {
                    GraphicObject obj = objs.get(i);
                    List<Object> key = new ArrayList<Object>(2);
                    key.add(objs.get(i).getGraphId());
                    key.add(objs.get(i).bankId);
                    if (this.selectedObjects.containsKey(key)) {
                        this.selectedObjects.remove(key);
                        continue;
                    }
                    this.selectedObjects.put(key, obj);
                }
            }
        }
        // Returns the whole selection ordered by graph id, not just the hits.
        return this.getSelectedObjects();
    }

    /**
     * Replaces the selection with the visible objects found in the rectangle. It uses each
     * object's own coordinate settings and tests in symbol mode when testDrawMode returns SYMBOL_MODE.
     * Candidates are fetched with -1.0 instead of the layer's generalization limit.
     */
    protected List<GraphicObject> selectObjects2(BoundRect rectBound, double thickLine) {
        // Replaces the selection with the visible objects in the rectangle and returns them after
        // filtering and sorting.
        List<GraphicObject> objs = new ArrayList<GraphicObject>();
        this.selectedObjects.clear();
        CacheGraphicSource cgs = null;
        try {
            Iterator iterator = null;
            if (this.externalBankIds == null) {
                cgs = this.getGraphicSource(getModelId(), true, null);
                // -1.0 is passed as the scale limit here instead of the layer's generalization
                // limit.
                cgs.getGraphicObjects(rectBound, -1.0, true);
                // The main source is iterated straight from its read cursor; the finally block
                // below closes it.
                iterator = new DataIterator((GraphicSourceInterface)cgs);
            } else {
                ArrayList<GraphicObject> allObjects = null;
                for (Object externalBankId : this.externalBankIds) {
                    // External banks are read from their caches, so no cursor is opened and cgs
                    // stays null.
                    List<GraphicObject> foundObjects = this.getExternalGraphicSource(this.getModelId(), externalBankId, true).getObjectsFromCacheByBound(rectBound, -1.0, true);
                    if (allObjects == null) {
                        allObjects = new ArrayList();
                    }
                    allObjects.addAll(foundObjects);
                }
                if (allObjects != null) {
                    iterator = allObjects.iterator();
                }
            }
            if (iterator != null) {
                while (iterator.hasNext()) {
                    boolean b;
                    GraphicObject o = (GraphicObject)iterator.next();
                    if (!o.isVisible()) continue;
                    try {
                        // The test uses the object's own coordinate settings and runs in symbol
                        // mode when testDrawMode picks SYMBOL_MODE for this object.
                        b = o.getEditor().intersects(rectBound, thickLine, o.getSettings(true).getCoordType(true), o.getSettings(true).getCoordSize(true), this.testDrawMode(o, this.getMMap().getDrawParameters()) == DrawParameters.SYMBOL_MODE);
                        if (!b) continue;
                        List<Object> key = new ArrayList<Object>(2);
                        key.add(o.getGraphId());
                        key.add(o.bankId);
                        this.selectedObjects.put(key, o);
                        objs.add(o);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cgs != null) {
                try {
                    cgs.closeRead();
                }
                catch (GraphicException e) {
                    e.printStackTrace();
                }
            }
        }
        // The filter applies only to the returned list; selectedObjects already holds every hit,
        // including objects the filter removes.
        if (this.filter != null) {
            objs = this.filter.filter(objs);
        }
        return this.sortSelection(objs);
    }

    /**
     * XOR with 0xF0F0F0 flips the upper four bits of each RGB channel and keeps the lower four
     * bits and the alpha byte; for example, 0x102030 becomes 0xE0D0C0.
     */
    public static int inverseColor(int color) {
        return 0xF0F0F0 ^ color;
    }

    public static Paint inversePaint(Paint paint) {
        if (paint instanceof Color) {
            // Black is special-cased to grey; XOR alone would turn it into the light grey
            // 240,240,240.
            if (paint.equals(Color.black)) {
                return Color.gray;
            }
            // Color(int) ignores the alpha byte, so the inverted colour is always opaque.
            return new Color(0xF0F0F0 ^ ((Color)paint).getRGB());
        }
        if (paint instanceof GradientPaint) {
            GradientPaint gp = (GradientPaint)paint;
            // Both end colours are inverted and the points are kept. The four-argument constructor
            // yields an acyclic gradient whatever the original setting.
            return new GradientPaint(gp.getPoint1(), new Color(0xF0F0F0 ^ gp.getColor1().getRGB()), gp.getPoint2(), new Color(0xF0F0F0 ^ gp.getColor2().getRGB()));
        }
        // Any other Paint type is returned unchanged.
        return paint;
    }

    /**
     * выбор режима отображения на основе межмасштабии
     */
    public int testDrawMode(GraphicFeature o, DrawParameters drawParams) {
        // A new renderer is created on every call.
        return new SimpleLayerRenderer().testDrawMode(o, drawParams);
    }
    
    public int compareTo(ClientLayerValue arg) {
        // Orders layers by title using case-sensitive String comparison.
        return this.title.compareTo(arg.title);
    }

    /**
     * Устанавливает идентификатор
     *
     * @param id - идентификатор
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Устанавливает имя
     *
     * @param name - наименование слоя
     */
    public void setName(String name) {
        this.title = name;
    }

    /**
     * Возвращает идентификатор слоя
     *
     * @return идентификатор
     */
    public int getId() {
        return this.id;
    }

    /**
     * In multi-bank mode the rights are forced to 0 and marked as read, which also skips the query
     * below. Otherwise the bank's metamodel manager is queried once. A MetaException leaves the
     * flag false so the next check retries, and without an MMap nothing is fetched.
     */
    private void readRights() {
        if (this.externalBankIds != null) {
            this.rights = 0;
            this.rightsReaded = true;
        }
        if (!this.rightsReaded && this.getMMap() != null) {
            MetaModelClientManager mm = this.getMMap().getMetaModelManager(this.bankId);
            if (mm != null) {
                try {
                    this.rights = mm.getRightsOnLayer(78095, new Integer(this.id));
                    this.rightsReaded = true;
                }
                catch (MetaException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Право на редактирование
     *
     * @return boolean
     */
    public boolean canEdit() {
        // An annulled layer is never editable, whatever its rights.
        this.readRights();
        return !this.isAnnul() && Rights.isRightInRightSet(this.rights, Rights.CHANGE);
    }

    /**
     * Право на добавление только
     *
     * @return boolean
     */
    public boolean canCreate() {
        this.readRights();
        return !this.isAnnul() && Rights.isRightInRightSet(this.rights, Rights.CREATE);
    }

    /**
     * Право на удаление
     *
     * @return boolean
     */
    public boolean canDelete() {
        this.readRights();
        return !this.isAnnul() && Rights.isRightInRightSet(this.rights, Rights.DELETE);
    }

    /**
     * Возвращает ИД банка
     *
     * @return ИД банка
     */
    public Object getBankId() {
        return this.bankId;
    }

    /**
     * Only the field changes; cached sources, rights and settings remain those of the previous
     * bank.
     */
    public void changeBankId(Object bankId) {
        this.bankId = bankId;
    }

    /**
     * Задаёт фильтр графических объектов
     *
     * @param filter - фильтр графических объектов
     */
    public void setFilter(GraphIdsFilter filter) {
        this.filter = filter;
    }

    /**
     * Возвращает фильтр графических объектов
     *
     * @return фильтр графических объектов
     */
    public GraphIdsFilter getFilter() {
        return this.filter;
    }

    /**
     * Устанавливает активность
     *
     * @param active - активность
     */
    public void setActive(boolean active) {
        // The property change event is fired only when the layer is activated, never when it is
        // deactivated.
        this.active = active;
        if (active && this.getMMap() != null && this.getMMap().getPcs() != null) {
            this.getMMap().getPcs().firePropertyChange("1726e363ec67dcb8", this.getParent(), active);
        }
    }

    /**
     * Возвращает активность
     *
     * @return активность
     */
    public boolean isActive() {
        return this.active;
    }

    /**
     * Устанавливает на отображение
     *
     * @param on - true - на отображение, false - не на отображение
     */
    public void setOn(boolean on) {
        // An active layer cannot be switched off; the call is ignored and no event is fired.
        if (!on && this.active) {
            return;

        }
        this.on = on;
        // Switching off drops the main source when a factory can recreate it, so the next read
        // builds a new one.
        if (!on && this.gsf != null) {
            this.gsi = null;
        }
        // Fired for every accepted change, both on and off.
        if (this.getMMap() != null && this.getMMap().getPcs() != null) {
            this.getMMap().getPcs().firePropertyChange("f7c9af19fdd5838", this, on);
        }
    }

    /**
     * Возвращает флаг отображения
     *
     * @return boolean
     */
    public boolean isOn() {
        return this.on;
    }

    /**
     * Устанавливает прозрачность слоя
     *
     * @param alpha
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Возвращает прозрачность слоя
     *
     * @return прозрачность
     */
    public float getAlpha() {
        return this.alpha;
    }

    /**
     * Устанавливает флаг поиска по слою
     *
     * @param search
     */
    public void setSearch(boolean search) {
        this.search = search;
    }

    /**
     * Возвращает флаг поиска по слою
     *
     * @return флаг поиска
     */
    public boolean isSearch() {
        return this.search;
    }

    /**
     * Возвращает наименование как строку
     *
     * @return наименование
     */
    public String toString() {
        return this.title;
    }

    /**
     * Возвращает наименование слоя конкретного объекта как строку
     * Если явно не указано другое значение, то идентично методу toString
     *
     * @return наименование
     */
    public String getNameForObject(GraphicObject o) {
        String bankName;
        // For an object from a positive external bank, the part of the title from the marker
        // onward is replaced by the bank name in parentheses; for example, "Roads (Внешний банк)"
        // with bank "North" gives "Roads (North)".
        if (this.externalBankIds != null && o.bankId>0 && this.getMMap() != null) {
            bankName = BankValue.getBank(o.bankId, this.getMMap().getMetaModelManager(Integer.valueOf(o.bankId))).getName();
            int pos = this.title.indexOf("(Внешний банк)");
            return this.title.substring(0, pos) + '(' + bankName + ')';
        }
        return this.title;
    }

    public String getObjectName(GraphicObject o) {
        // The boolean passed to getSettings is not used by it. The name script's result is used,
        // with a fixed fallback text when it is missing or empty.
        ScriptSettings scriptSettings = ((LayerSettings)this.getSettings(true)).getScriptSettings(true);
        String nameScript = scriptSettings.scriptValue != null ? scriptSettings.scriptValue.getNameScript(o) : null;
        if (nameScript == null || nameScript.length()==0) {
            nameScript = "объект без названия";
        }
        return nameScript;
    }

    /**
     * возвращает габарит слоя
     * реализован кэш
     *
     * @return габарит слоя
     */
    public BoundRect getBound() {
        // The bound is computed once and cached until the source changes. With a filter it is the
        // union of the bounds of the filtered object ids; without one it is the source's layer
        // bound. In multi-bank mode the first bank's bound is taken and the others are added to
        // it. Failures are printed and may leave the bound partial or null.
        if (this.bound == null) {
            if (this.externalBankIds == null) {
                try {
                    if (this.filter != null) {
                        this.bound = new BoundRect(2);
                        for (Integer objectId : (List<Integer>) (List) this.filter.getFilterMask()) {
                            this.bound.add(this.getGraphicSource(getModelId(), true, null).getGraphicObject(objectId).getBound());
                        }
                    } else {
                        this.bound = this.getGraphicSource(getModelId(), true, null).getLayerBound();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                for (int i = 0; i < this.externalBankIds.size(); ++i) {
                    try {
                        if (this.bound == null) {
                            this.bound = this.getExternalGraphicSource(getModelId(), this.externalBankIds.get(i), true).getLayerBound();
                            continue;
                        }
                        this.bound.add(this.getExternalGraphicSource(getModelId(), this.externalBankIds.get(i), true).getLayerBound());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A clone is returned so that callers cannot change the cached bound.
        return this.bound==null ? this.bound : this.bound.clone();
    }

    /**
     * убрать из списка выбранных объектов
     *
     * @param obj объект который нужно убрать
     */
    public void removeFromSelection(GraphicObject obj) {
        // Unlike clearSelection, the object is unmarked with false as the second argument.
        List<Object> key = new ArrayList<Object>(2);
        key.add(obj.getGraphId());
        key.add(obj.bankId);
        this.selectedObjects.remove(key);
        obj.setSelected(false, false);
    }

    /**
     * возвращает список выделенных объектов
     *
     * @return список выделенных объектов
     */
    public List<GraphicObject> getSelectedObjects() {
        // Insertion sort by ascending graph id: each object goes before the first entry with a
        // larger id, so equal ids stay in map order. For example, ids 5, 2, 9 give [2, 5, 9].
        List<GraphicObject> objects = new ArrayList<GraphicObject>();
        Iterator<Map.Entry<List<Object>, GraphicObject>> iterator = this.selectedObjects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<List<Object>, GraphicObject> me = iterator.next();
            boolean inserted = false;
            GraphicObject go = me.getValue();
            for (int i = 0; i < objects.size(); ++i) {
                if (objects.get(i).getGraphId() <= go.getGraphId()) continue;
                inserted = true;
                objects.add(i, go);
                break;
            }
            if (inserted) continue;
            objects.add(go);
        }
        return objects;
    }

    /**
     * Same ordering as getSelectedObjects, applied to the ids alone.
     */
    public List<Object> getSelectedObjectIds() {
        List<Object> objects = new ArrayList<Object>();
        Iterator<Map.Entry<List<Object>, GraphicObject>> iterator = this.selectedObjects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<List<Object>, GraphicObject> me = iterator.next();
            boolean inserted = false;
            Integer goId = me.getValue().getGraphId();
            for (int i = 0; i < objects.size(); ++i) {
                if ((Integer)objects.get(i) <= goId) continue;
                inserted = true;
                objects.add(i, goId);
                break;
            }
            if (inserted) continue;
            objects.add(goId);
        }
        return objects;
    }

    /**
     * Возвращает спрятанные объекты
     *
     * @return список спрятанных объектов
     */
    public List<GraphicObject> getHiddenObjects() {
        // Returns the live list, not a copy.
        return this.hiddenObjects;
    }

    /**
     * Устанавливает спрятанные объекты
     *
     * @param v
     */
    public void setHiddenObjects(List<GraphicObject> v) {
        this.hiddenObjects = v;
    }

    /**
     * gsi is transient but written explicitly after the default fields, so the main source must be
     * serializable. externalGSI, externalBankIds, parent and gsf are not written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(this.gsi);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Must read in the same order that writeObject wrote.
        this.gsi = (CacheGraphicSource)in.readObject();
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    public int getDrawMode() {
        return this.drawMode;
    }

    /**
     * Objects with positive ids go to a forward list and the others to a reverse list, and the
     * forward list comes first in the result.
     */
    private List<GraphicObject> sortSelection(List<GraphicObject> list) {
        List<GraphicObject> result = new ArrayList<GraphicObject>(list.size());
        List<GraphicObject> forwardList = new ArrayList<GraphicObject>();
        List<GraphicObject> reverseList = new ArrayList<GraphicObject>();
        for (int i = 0; i < list.size(); ++i) {
            GraphicObject object = list.get(i);
            // Ids of zero and below go to the reverse list.
            if (object.getGraphId() > 0) {
                forwardList = this.addToSortedList(forwardList, object, true);
                continue;
            }
            reverseList = this.addToSortedList(reverseList, object, false);
        }
        result.addAll(forwardList);
        result.addAll(reverseList);
        return result;
    }

    /**
     * Forward mode inserts the object right after the first entry with a smaller id, and reverse
     * mode right after the first entry with a larger id; with no such entry it is appended. For
     * example, ids 5, 3, 7 arriving in that order give [5, 7, 3] in forward mode.
     */
    private List<GraphicObject> addToSortedList(List<GraphicObject> list, GraphicObject object, boolean forward) {
        boolean inserted = false;
        // An empty list just takes the object.
        if (list.size() == 0) {
            list.add(object);
            return list;
        }
        for (int i = 0; i < list.size(); ++i) {
            if (forward) {
                if (object.getGraphId() <= (list.get(i)).getGraphId()) continue;
                list.add(i + 1, object);
                inserted = true;
                break;
            }
            if (object.getGraphId() >= (list.get(i)).getGraphId()) continue;
            list.add(i + 1, object);
            inserted = true;
            break;
        }
        if (!inserted) {
            list.add(object);
        }
        return list;
    }

    /**
     * Takes effect only while settings is null, that is, before getSettings first loads them.
     */
    public void setUserLayerSettings(LayerSettings layerSettings) {
        this.userLayerSettings = layerSettings;
    }

    /**
     * Settings are loaded lazily, only while settings is null and the parent is an MMap;
     * onlyCurrentLayer is not used. A positive bank and id use those values. Multi-bank mode with
     * a negative id uses the first external bank and -id. Any other case returns null without
     * loading.
     */
    public PaintSettings getSettings(boolean onlyCurrentLayer) {
        ScriptSettings scriptSettings;
        if (this.settings == null && this.getMMap() != null) {
            Object bankId = null;
            int layerId = 0;
            // bankId must be an Integer here.
            if (this.bankId != null && ((Integer)this.bankId).intValue() > 0 && this.id > 0) {
                bankId = this.bankId;
                layerId = this.id;
            } else if (this.externalBankIds != null && this.id < 0) {
                bankId = this.externalBankIds.get(0);
                layerId = -this.id;
            } else {
                return this.settings;
            }
            // userLayerSettings is taken as-is; otherwise a fresh LayerSettings is filled from the
            // layer's stored XML.
            if (this.userLayerSettings != null) {
                this.settings = this.userLayerSettings;
            } else {
                this.settings = new LayerSettings();
                LayerValue layer = LayerValue.getLayer(layerId, this.getMMap().getMetaModelManager(bankId));
                String settingsStr = layer.getSettings();
                if (settingsStr != null) {
                    ClientLayerValue.parseSettings(settingsStr, this.settings);
                }
            }
            // The owner is set, and a missing script value is created, on both paths.
            this.settings.setOwner(this);
            scriptSettings = this.settings.getScriptSettings(true);
            if (scriptSettings.scriptValue == null) {
                scriptSettings.scriptValue = ScriptValueFactory.createScriptValue(this.getMMap().getSessionInstance(), this.getMMap().getClientManagerFactory(), this.getMMap().getModelId(), bankId, layerId, null, this.getMMap().getType());
                scriptSettings.scriptValue.setSelectionTemp(scriptSettings.selectionTemp);
            }
            // The classifier settings are initialized for the same bank and layer on every lazy
            // load.
            this.settings.getClssSettings().initParams(this.getMMap().getSessionInstance(), this.getMMap().getMetaModelManager(bankId), this.getMMap().getModelId(), bankId, layerId);
        }
        return this.settings;
    }

    /**
     * An empty string leaves the settings untouched. Only elements named ATTRIBUTES, in any letter
     * case, are applied. A parse error is printed and keeps whatever was applied before it.
     */
    public static void parseSettings(String settingsXML, final LayerSettings layerSettings) {
        if (settingsXML.length() > 0) {
            try {
                InputSource is = new InputSource(new StringReader(settingsXML));
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                // внешние сущности и DTD не загружаются
                parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                SAXParser saxParser = parserFactory.newSAXParser();
                DefaultHandler handler = new DefaultHandler(){

                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes attributes) {
                        // Every ATTRIBUTES element is applied in document order, so later ones can
                        // overwrite earlier values.
                        if (qName.equalsIgnoreCase("ATTRIBUTES")) {
                            SettingsXmlRW.parseLayerAttributes(attributes, layerSettings);
                        }
                    }
                };
                saxParser.parse(is, handler);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the precision of the main source, or of the first external bank's source, into
     * decimal digits. Any exception yields 2.
     */
    public int getPat() {
        try {
            GraphicSourceInterface gsi = this.externalBankIds == null ? this.getGraphicSource(getModelId(), true, null) : this.getExternalGraphicSource(getModelId(), this.externalBankIds.get(0), true);
            return Math2.precisionToDecimalDigits(gsi.getPrecision());
        }
        catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * A null argument is allowed; with an MMap parent, getSettings then reloads the settings
     * lazily.
     */
    public void setSettings(PaintSettings settings) {
        this.settings = (LayerSettings)settings;
        if (settings != null) {
            settings.setOwner((Settingsable) this);
        }
    }

    /**
     * With recursive set, the layer's own settings are reset first. Every cached object of the
     * main source is then reset recursively, whatever the flag.
     */
    public void resetChildSettings(boolean recursive) {
        if (recursive && this.getSettings(false) != null) {
            this.getSettings(false).resetAllSettings();
        }
        List<GraphicObject> objects = this.getGraphicSource(getModelId(), true, null).getAllObjectsFromCache();
        for (int i = 0; i < objects.size(); ++i) {
            objects.get(i).resetChildSettings(true);
        }
    }

    /**
     * Only objects already in the main source's cache are updated.
     */
    public void updateBySettings(PaintSettings parent) {
        List<GraphicObject> objects = this.getGraphicSource(getModelId(), true, null).getAllObjectsFromCache();
        for (int i = 0; i < objects.size(); ++i) {
            objects.get(i).updateBySettings(parent);
        }
    }

    /**
     * A blank LayerSettings with its owner set replaces the current one, so no lazy load from the
     * metamodel follows.
     */
    public void newSettings() {
        this.setSettings(new LayerSettings());
    }

    @Override
    public Settingsable getParent() {
        return this.parent;
    }

    @Override
    public void setParent(Settingsable settingsable) {
        this.parent = settingsable;
    }

    public boolean isAnnul() {
        return this.isAnnul;
    }

    public void setAnnul(boolean isAnnul) {
        this.isAnnul = isAnnul;
    }

    public void setBound(BoundRect bound) {
        this.bound = bound;
    }

    /**
     * Returns null unless the parent is an MMap. getGraphicObjects, readObjects, the selection
     * methods and getObjectName's script path rely on it without a check.
     */
    @Nullable
    protected MMap getMMap() {
        if (this.getParent() instanceof MMap) {
            return (MMap)this.getParent();
        }
        return null;
    }

    protected int getModelId() {
        // Returns -1 when there is no MMap parent.
        return this.getMMap() != null ? this.getMMap().getModelId() : -1;
    }
}
