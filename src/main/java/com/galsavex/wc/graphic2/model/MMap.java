/*
 * Client-side map for one model and bank. It keeps the viewport state (center, scale, pixel width
 * and height), a tree of layers, the current selection and active object, the coordinate systems
 * the map can be shown in, bookmarks and per-bank report lists. Each draw method first consumes
 * the pending center request, then fills the shared DrawParameters from the viewport and hands it
 * to a lazily created DataReaderViewer or to a layer's own draw. init must run before drawing. It
 * builds the layer tree, picks the coordinate system through initCRS and positions the view.
 * Selection changes reset shiftList, and changes of active object are announced through the
 * PropertyChangeSupport set with setPcs.
 */
package com.galsavex.wc.graphic2.model;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.graphic2.model.change.PropertyChangeCenter;
import com.galsavex.wc.graphic2.model.change.actions.MMapUpdateActions;
import com.galsavex.wc.graphic2.model.datareader.DataReaderViewer;
import com.galsavex.wc.graphic2.report.model.BufferParams;
import com.galsavex.wc.graphicmodel.Bookmark;
import com.galsavex.wc.graphicmodel.BorderObject;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicMath;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ClssSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ReferenceSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ScriptSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.graphicmodel.scale.ScaleValue;
import com.galsavex.wc.graphicmodel.script.ScriptValue;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.GFReferenceRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GPAreasRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GPTextRenderer;
import com.galsavex.wc.jms.graphic.GraphicUpdateInterface;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.graphic.CacheGraphicSource;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.kernel.graphic.StandaloneStrongCacheGraphicSource;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_EllipsoidalCS;
import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_GeographicCRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.swing.ProcessListener;
import com.galsavex.wc.swing.procedure.ReportList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Карта на клиенте
 */
public class MMap
        implements Settingsable, Serializable, GraphicUpdateInterface {

    private static final long serialVersionUID = 9041595905455817246L;
    /**
     * Все объекты
     */
    public final static int ALL = 0;
    /**
     * только выделенный объект
     */
    public final static int SINGLE = 1;
    /**
     * Объект и все к нему примыкающие
     */
    public final static int WITH_CONTACTING = 2;

    /**
     * Список открытых карт в сессии. Карта определяется если link = id банка + id модели
     */
    private static List<MMap> maps;
    /**
     * Source kind of the map's layers; init calls initCRS only when this is
     * LayerSourceType.MetaModel.
     */
    private LayerSourceType type;
    /**
     * идентификатор банка
     */
    private Object bankId;
    /**
     * иденификатор модели
     */
    private int modelId;
    /**
     * идентификатор объединения банков
     */
    protected int bankGroup;
    /**
     * имя модели
     */
    private String title;
    /**
     * Cached bank name filled on first getBankName call and cleared by changeActiveBankById, so it
     * always follows the current bankId.
     */
    private String bankName;
    /**
     * центральная точка
     */
    private Coordinate center = CoordinateFactory.newAdvancedCoordinate(0, 0);
    // Уровень детальности карты
    /**
     * коэффициент детальности
     */
    private double scale;
    /**
     * первоначальный масштаб
     */
    private double initScale;
    /**
     * Ширина области просмотра
     */
    private int width = 100;
    /**
     * Высота области просмотра
     */
    private int height = 100;
    /**
     * Единицы измерения для расстояний
     */
    private int meassureUnits = 1;
    /**
     * Режим просмотра
     */
    private int viewMode;
    /**
     * графический объект установленный как исходное место
     */
    private GraphicObject initGO;
    /**
     * Флаг, показывающий что инициализация карты уже выполнена
     */
    private boolean isInit = false;
    /**
     * Decoration frame; when present and drawn (or the panel was moved) its thickness becomes the
     * indent used for drawing bookmarks.
     */
    private BorderObject border;
    private boolean drawBorder;
    /**
     * Флаг указывает, что панель карты была перемещена (нужно учесть это в отрисовке рамки)
     */
    public boolean panelMoved;
    /**
     * Created on the first draw call that needs it and reused afterwards; escapeDraw does nothing
     * while it is still null.
     */
    private transient DataReaderViewer viewer;
    /**
     * Дерево слоев
     */
    private LayersTree layersTree;
    /**
     * Активный объект
     */
    private GraphicObject activeGraphicObject;
    /**
     * Объект, который отображается в режиме редактирования его вершин
     */
    public GraphicObject editingObject;
    /**
     * Буфер при рисовании объектов
     */
    private DrawParameters params;
    /**
     * Настройки отображения карты
     */
    private MapSettings settings = new MapSettings();
    /**
     * Закладки
     */
    private List<Bookmark> bookmarks = new ArrayList<Bookmark>();
    /**
     * Центр изменений события характерное для карты
     */
    private transient PropertyChangeCenter mapChangeCenter = new PropertyChangeCenter(this);
    /**
     * Основной менеджер обновления/перерисовки
     */
    private MMapUpdateActions updateActions = new MMapUpdateActions();
    /**
     * Рисователь с распределенным цветом.
     */
    private ObjectsPainter objectsPainter;
    /**
     * Управляющий процессом копирования стиля
     */
    private CopyStyleManager copyStyleManager;
    /**
     * Для хранения цветов точечных объектов после создания и отмены группового рисователя (используется для
     * создания многосоставного объекта, объекты которого связаны, но имеют разные цвета):
     * Key: идентификатор объекта, Value: цвет (FillColor1)
     */
    private Map<Integer, Integer> colorPalette;
    /**
     * Ссылка на PCS
     */
    private java.beans.PropertyChangeSupport pcs = null;
    /**
     * родитель текущей карты. Может быть сама сессия при создании первого инствнса карты
     * или родительская карта при создании дочерней
     */
    private Settingsable parent;
    /**
     * Session, client manager factory and cache source factory are set once by the constructor and
     * used for bank parameters, metamodel managers and report lists.
     */
    private SessionInstanceInterface sessionInstance;
    private ClientManagerFactory cmf;
    private CacheGraphicSourceFactory cgsf;
    /**
     * флаг прав на вывод координат
     */
    private Boolean canRightsOnViewCoords;
    /**
     * сисстемы координат, в которых может быть отображена карта
     */
    private List<SC_CRS> crss = new ArrayList<SC_CRS>();
    /**
     * coисстемы координат, в которых может быть создан объект на карте
     */
    private List<SC_CRS> inputCrss = new ArrayList<SC_CRS>();
    /**
     * активная системма координат
     */
    private SC_SingleCRS currentCRS;
    /**
     *  интерфейс управления настройками банка
     */
    private BankParamsInterface bpi;
    /**
     * Список сисстем координат, отображение карты в которых отличается от предыдущего
     */
    private transient List<SC_CRS> changedCRS;
    /**
     * графический объект, изображение которого будет использовано как шаблон при преобразовании
     * коорлдинат при попытке перейти в систему координат этого объекта.
     */
    private transient GraphicObject lastPaintedGO;
    /**
     * вложения для нумерации
     */
    public Numeration numeration = new Numeration();
    /**
     * Ids of the other banks shown together with bankId; getInstance matches a cached map by them,
     * and changeActiveBankById swaps an entry with the current bankId.
     */
    private List<Object> externalBankIds;

    /**
     * Округлять ли координаты
     */
    private boolean roundCoords;
    
    /**
     * Флаг для того, чтобы при открытии карты сразу вычислить ее центр
     */
    public boolean isCalculateCenter = false;

    /**
     * Response для отображения процесса отрисовки
     */
    private ProcessListener drawProcessListener;

    /**
     * Two-level cache of report lists: outer key is the map's current bankId, inner key is the
     * bank the reports are requested for.
     */
    private Map<Object, Map<Object, ReportList>> reportLists;

    /**
     * Rotating snapshot of the selection used by shiftSelection; every selection-changing method
     * sets it back to null so the next shift takes a fresh snapshot.
     */
    private List<GraphicObject> shiftList;

    /**
     * Returns the shared list of cached maps; it stays null until getInstance has been called with
     * cacheOn set.
     */
    public static List<MMap> getInstances() {
        return maps;
    }

    /**
     * Returns a map for the model and bank, reusing a cached one when caching is on. A cached map
     * matches when its modelId equals and either its own bankId equals or the bank is one of its
     * external banks. In the latter case that bank is first made the active one. Without caching a
     * fresh, unregistered map is returned each time.
     */
    public static MMap getInstance(LayerSourceType type, SessionInstanceInterface sessionInstance, ClientManagerFactory cmf, CacheGraphicSourceFactory cgsf,
            int modelId, Object bankId, boolean cacheOn) {
        if (cacheOn) {
            if (maps == null) {
                maps = new ArrayList<MMap>();
            }
            for (int i = 0; i < maps.size(); i++) {
                MMap m = maps.get(i);
                // Example: a cached map with model 5, bank 10 and external banks [20, 30] asked
                // for model 5, bank 20 switches to bank 20 (bank 10 moves to its external list)
                // and is returned as is.
                if (m.getModelId() == modelId) {
                    if (m.getBankId().equals(bankId)) {
                        return m;
                    } else if (m.externalBankIds != null) {
                        if (m.externalBankIds.contains(bankId)) {
                            m.changeActiveBankById(bankId);
                            return m;
                        }
                    }
                }
            }
            // No match: the new map is registered, so later calls for the same model and bank
            // return this same instance.
            MMap m = new MMap(type, sessionInstance, cmf, cgsf, modelId, bankId);
            maps.add(m);
            return m;
        } else {
            return new MMap(type, sessionInstance, cmf, cgsf, modelId, bankId);
        }
    }

    /**
     * The layer tree is built with a back reference to this map, nine empty bookmark slots are
     * created, and the update manager is bound to the change center created in the field
     * initializer.
     */
    private MMap(LayerSourceType type, SessionInstanceInterface sessionInstance, ClientManagerFactory cmf, CacheGraphicSourceFactory cgsf, int modelId, Object bankId) {
        this.type = type;
        this.sessionInstance = sessionInstance;
        this.cmf = cmf;
        this.cgsf = cgsf;
        this.modelId = modelId;
        this.bankId = bankId;
        layersTree = new LayersTree(modelId, bankId, this);
        initBookmarks();
        updateActions.init(mapChangeCenter, this);
    }

    public LayerSourceType getType() {
        return type;
    }

    /**
     * Инициализтаия системы координат
     * @param defaultCRSId
     * @param drawListener
     * @throws Exception
     */
    public void initCRS(SC_CrsId defaultCRSId, ProcessListener drawListener) throws Exception {
        // Loads the displayable and input coordinate systems from the bank parameters, merges in
        // those of external banks, then chooses the active one. If there are no bank parameters, a
        // geographic system with id -1 is set only when the caller asked for that id.
        BankParamsInterface bpi = getBPI();
        if (bpi != null) {
            crss = bpi.getCrsListShow();
            inputCrss = bpi.getCrsListInput();
            if (externalBankIds != null) {
                if (drawListener != null) {
                    drawListener.setMessage(0, "Инициализация внешних банков...");
                }
                // Progress for the external banks spans 60 to 100: with 4 banks k is 10, so the
                // reported values are 60, 70, 80 and 90.
                double k = 40d / externalBankIds.size();
                for (int i = 0; i < externalBankIds.size(); i++) {
                    if (drawListener != null) {
                        drawListener.setCurrentProgress(0, 60 + (int) (k * i));
                    }
                    BankParamsInterface extParams = null;
                    try {
                        extParams = sessionInstance.getBankParamsRemote(externalBankIds.get(i));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    List<SC_CRS> extSystems = extParams.getCrsListShow();
                    for (int j = 0; j < extSystems.size(); j++) {
                        // The flag is set when a system with the same id is already in crss; only
                        // systems with a new id are appended, so the merged list holds each id
                        // once.
                        boolean add = false;
                        for (int l = 0; l < crss.size(); l++) {
                            if (crss.get(l).getId().equals(extSystems.get(j).getId())) {
                                add = true;
                                break;
                            }
                        }
                        if (!add) {
                            crss.add(extSystems.get(j));
                        }
                    }
                }
            }

            // Choice order: the caller's id, else the bank's default id, else the first system in
            // the list; with an empty list currentCRS is left unchanged.
            if (crss.size() > 0) {
                SC_CrsId id = defaultCRSId;
                if (id == null) {
                    id = bpi.getDefaultCrsId();
                }
                for (int i = 0; i < crss.size(); i++) {
                    if (crss.get(i).getId().equals(id)) {
                        currentCRS = (SC_SingleCRS) crss.get(i);
                        break;
                    }
                }
                if (currentCRS == null) {
                    currentCRS = (SC_SingleCRS) crss.get(0);
                }
            }
        } else //Если параметров банка нет, то выставляем географическую систему координат с id -1
        if (new SC_CrsId(-1).equals(defaultCRSId)) {
            // Placeholder geographic system built only from id -1 and empty names, used when no
            // bank parameters could be obtained.
            currentCRS = new SC_GeographicCRS(new SC_CrsId(-1), "", null, "", "", (new CS_EllipsoidalCS(new RS_Identifier(-1), "", null, "", null)), null, null, true, true);
        }
    }

    /**
     * Отображает все хранящиеся в массиве закладки на полотне со свойствами из parmeters
     */
    public void drawBookmarks(DrawParameters drawParameters) {
        //рисуем закладки
        for (int i = 0; i < bookmarks.size(); i++) {
            // Empty slots are skipped; filled ones are drawn inset by the frame thickness whenever
            // the frame is shown or the panel was moved.
            Bookmark bkmark = bookmarks.get(i);
            if (!bkmark.isEmpty()) {
                int inDent = 0;
                if (border != null && (drawBorder || panelMoved)) {
                    inDent = border.getThickness();
                }
                bkmark.draw(drawParameters, inDent);
            }
        }
    }

    /**
     * Прерывает текущий процесс рисования, если в данный момент происходит отрисовка
     */
    public void escapeDraw() {
        // Stops the running read and, if a listener support is set, fires a progress event whose
        // two values are both the conveyor's progress maximum.
        if (viewer != null) {
            viewer.escapeReadView();

            if (this.getPcs() != null) {
                this.getPcs().firePropertyChange("5972885f85ad1c0e", this,
                                                 new int[]{layersTree.conveyor.getProgressMax(), layersTree.conveyor.getProgressMax()});
            }
        }
    }

    public boolean draw(Graphics g) throws Exception {
        // Draws the whole visible area with live settings and clipping enabled.
        return draw(g, null, false, true);
    }

    /**
     * Вывод на полотно
     */
    public boolean draw(Graphics g, BoundRect selectedArea, boolean useDefaultSettings, boolean usePaintingRegion) throws Exception {
        // A pending center request is served once, before drawing, by fitting the view to the
        // current selection; the flag is then cleared so later draws keep the user's view.
        if (isCalculateCenter) {
            calculateCenterForObjects(getSelectedObjects(true));
            isCalculateCenter = false;
        }

        // Reuses the shared params object and overwrites its viewport fields, so other methods
        // that read params later see the state of this draw.
        params = getDrawParameters();

        params.g = (Graphics2D) g;
        params.width = width;
        params.height = height;
        params.center = center;
        params.scale = scale;
        params.meassureUnits = meassureUnits;
        params.crs = getCurrentCRS();

        Rectangle paintingRegion = null;
        // With an area given, only that area is read; with clipping requested its two corners are
        // projected to pixels to form the clip rectangle.
        if (selectedArea != null) {
            params.readBound = selectedArea;

            if (usePaintingRegion) {
                Point min = ProjectionTransform.convertCoordToPoint(params.crs,
                                                                    CoordinateFactory.newAdvancedCoordinate(selectedArea.getMin()), params.width, params.height,
                                                                    params.center, params.scale);

                Point max = ProjectionTransform.convertCoordToPoint(params.crs,
                                                                    CoordinateFactory.newAdvancedCoordinate(selectedArea.getMax()), params.width, params.height,
                                                                    params.center, params.scale);

                // min and abs make the rectangle independent of which corner is higher on screen:
                // corners at pixels (10,80) and (50,20) give x 10, y 20, width 40, height 60.
                paintingRegion = new Rectangle(Math.min(min.x, max.x), Math.min(min.y, max.y), Math.abs(min.x - max.x), Math.abs(min.y - max.y));
            }
        } else {
            // Without an area the read box is centered on the map center, with half-extents of
            // half the pixel size (integer halving, so 101 gives 50) divided by scale.
            params.readBound = new BoundRect(center.getX() - ((height / 2) / scale),
                                             center.getY() - ((width / 2) / scale),
                                             center.getX() + ((height / 2) / scale),
                                             center.getY() + ((width / 2) / scale));
        }

        if (viewer == null) {
            viewer = new DataReaderViewer(layersTree);
        }
        // useDefaultSettings is passed to the viewer as its only-cache mode, and the clip is null
        // unless a painting region was computed.
        viewer.setOnlyCache(useDefaultSettings);
        viewer.setClip(paintingRegion);
        // The result is whatever the viewer's start reports for this pass.
        return viewer.start(params);
    }

    /**
     * Визуализация объектов из области по настройкам в параметрах
     */
    public boolean draw(Graphics g, BoundRect selectedArea, DrawParameters params) throws Exception {
        // Unlike the other draw overloads this one keeps the caller's params for size, center and
        // scale and only fills in the read box, units and coordinate system.
        if (isCalculateCenter) {
            calculateCenterForObjects(getSelectedObjects(true));
            isCalculateCenter = false;
        }

        if (viewer == null) {
            viewer = new DataReaderViewer(layersTree);
        }

        params.readBound = selectedArea;
        params.meassureUnits = meassureUnits;
        params.crs = getCurrentCRS();

        return viewer.start(params);
    }

    /**
     * Метод для перересовки области на заданном rect
     */
    public boolean draw(Graphics g, Rectangle rect) throws Exception {
        if (isCalculateCenter) {
            calculateCenterForObjects(getSelectedObjects(true));
            isCalculateCenter = false;
        }

        // The graphics clip is narrowed to rect for this pass and restored afterwards, so the
        // caller's clip is unchanged when this returns normally.
        Shape oldClip = g.getClip();
        g.setClip(rect);

        // The rectangle's pixel center, rounded to whole pixels, is converted to map coordinates
        // and used as the center of the read box.
        Coordinate c = convertPointToCoord(new Point((int) Math.rint(rect.getCenterX()),
                                                     (int) Math.rint(rect.getCenterY())));

        params = getDrawParameters();

        params.g = (Graphics2D) g;
        params.width = width;
        params.height = height;
        params.center = center;
        params.scale = scale;
        params.crs = getCurrentCRS();
        params.meassureUnits = meassureUnits;

        // The read box is built from the rectangle's size the same way the full-view box is built
        // from the viewport size, so only objects near rect are read.
        params.readBound = new BoundRect(c.getX() - ((rect.height / 2) / scale),
                                         c.getY() - ((rect.width / 2) / scale),
                                         c.getX() + ((rect.height / 2) / scale),
                                         c.getY() + ((rect.width / 2) / scale));

        if (viewer == null) {
            viewer = new DataReaderViewer(layersTree);
        }

        boolean b = viewer.start(params);

        g.setClip(oldClip);

        return b;
    }

    /**
     * Вывод на полотно всех объектов указанного слоя
     *
     * @param g
     * @throws Exception
     */
    public void draw(Graphics g, int layerId) throws Exception {
        if (isCalculateCenter) {
            calculateCenterForObjects(getSelectedObjects(true));
            isCalculateCenter = false;
        }

        params = getDrawParameters();

        params.g = (Graphics2D) g;
        params.width = width;
        params.height = height;
        params.center = center;
        params.scale = scale;
        params.crs = getCurrentCRS();
        params.meassureUnits = meassureUnits;

        // Reads the layer's objects in the current view box and draws them through that layer
        // directly, without the viewer; getLayer must return a layer for layerId.
        List<GraphicObject> objects = getLayer(layerId).readObjects(new BoundRect(center.getX() - ((height / 2) / scale),
                                                                                  center.getY() - ((width / 2) / scale),
                                                                                  center.getX() + ((height / 2) / scale),
                                                                                  center.getY() + ((width / 2) / scale)));
        getLayer(layerId).draw(objects, params);
    }

    /**
     * Отрисовка объектов
     */
    public void draw(Graphics g, List<GraphicObject> objects, DrawParameters params) throws Exception {
        if (isCalculateCenter) {
            calculateCenterForObjects(getSelectedObjects(true));
            isCalculateCenter = false;
        }
        // Only units and coordinate system are filled in; the objects are drawn with the active
        // layer, whatever layer they belong to.
        params.meassureUnits = meassureUnits;
        params.crs = getCurrentCRS();

        getActiveLayer().draw(objects, params);
    }

    /**
     * Отрисовка объектов в указанном слое
     *
     * @throws Exception
     */
    public void draw(Graphics g, List<GraphicObject> objects, int layerId) throws Exception {
        if (isCalculateCenter) {
            calculateCenterForObjects(getSelectedObjects(true));
            isCalculateCenter = false;
        }

        // Uses the shared params as left by an earlier draw or getDrawParameters, replacing only
        // the graphics; params must already exist.
        ClientLayerValue lay = layersTree.getLayer(layerId);
        params.g = (Graphics2D) g;
        lay.draw(objects, params);
    }

    public void drawActiveObject(DrawParameters params) throws Exception {
        if (isCalculateCenter) {
            calculateCenterForObjects(getSelectedObjects(true));
            isCalculateCenter = false;
        }
        // Draws the active object highlighted: fill colors are inverted and line and text turned
        // blue, the object is drawn through its own layer with the active flag on, then every
        // saved color is put back so the object's stored settings are unchanged.
        if (activeGraphicObject != null) {
            params.meassureUnits = meassureUnits;


            ObjectSettings objectSettings = activeGraphicObject.getSettings(true);

            List<GraphicObject> objects = new ArrayList<GraphicObject>(1);
            objects.add(activeGraphicObject);

            // The four colors are saved before any setter runs; restoring them after drawing
            // depends on this order.
            int c1 = objectSettings.getFillColor1(true);
            int c2 = objectSettings.getFillColor2(true);
            int lc = objectSettings.getLineColor(true);
            int tc = objectSettings.getTextSettings(true).getTextColor(true);

            objectSettings.setFillColor1(new Integer(ClientLayerValue.inverseColor(objectSettings.getFillColor1(true))));
            objectSettings.setFillColor2(new Integer(ClientLayerValue.inverseColor(objectSettings.getFillColor2(true))));
            objectSettings.setLineColor(new Integer(Color.BLUE.getRGB()));
            objectSettings.getTextSettings(true).setTextColor(new Integer(Color.BLUE.getRGB()));

            // The active flag is set only for the duration of the draw and cleared again right
            // after.
            activeGraphicObject.setActive(true, true);
            ((ClientLayerValue) activeGraphicObject.getParent()).draw(objects, params);
            activeGraphicObject.setActive(false, true);

            objectSettings.setFillColor1(new Integer(c1));
            objectSettings.setFillColor2(new Integer(c2));
            objectSettings.setLineColor(new Integer(lc));
            objectSettings.getTextSettings(true).setTextColor(tc);
        }
    }

    /**
     * Вывод на полотно
     */
    public boolean draw(Graphics g, int selectedLayerId, int selectedObjId, boolean usePaintingRegion) throws Exception {

        if (isCalculateCenter) {
            calculateCenterForObjects(getSelectedObjects(true));
            isCalculateCenter = false;
        }

        params = getDrawParameters();

        params.g = (Graphics2D) g;
        params.width = width;
        params.height = height;
        params.center = center;
        params.scale = scale;
        params.crs = getCurrentCRS();
        params.meassureUnits = meassureUnits;

        // ALL draws through the viewer; SINGLE reads only the given object and draws it through
        // its layer; WITH_CONTACTING and any other mode draw nothing and report true.
        switch (viewMode) {
            case ALL:
                if (viewer == null) {
                    viewer = new DataReaderViewer(layersTree);
                }
                return viewer.start(params);

            case SINGLE:
            {
                List<GraphicObject> objects = new ArrayList<GraphicObject>();
                ClientLayerValue lay = layersTree.getLayer(selectedLayerId);
                objects.add(getGraphicObject(selectedLayerId, selectedObjId));
                lay.draw(objects, params);
                return true;
            }

            case WITH_CONTACTING:
                return true;
        }

        return true;
    }

    /**
     * Initializes or re-targets the map. A second call keeps the layer tree and only switches the
     * active layer and start object. The first call builds the tree and coordinate systems. Either
     * way the view is then centered on the start object, or on a default view if none was found.
     */
    public void init(int layerId, int objId, ProcessListener response) throws Exception {
        // Cleared on every call so getChangedCRS reports only a switch made by this call.
        changedCRS = null;

        clearSelection(true);

        // On re-init the old active layer is deactivated before the requested one is activated.
        if (isInit) {
            ClientLayerValue aLay = layersTree.getActiveLayer();
            if (aLay != null) {
                aLay.setActive(false);
            }
            layersTree.setActiveLayer(layerId, true);
            setInitGO(layerId, objId);
        } else {
            viewMode = 0;
            layersTree = new LayersTree(modelId, bankId, this);
            // The layer tree is rebuilt from scratch here; the value 20 is passed to its init
            // together with the progress listener.
            layersTree.init(layerId, response, 20);

            if (getType() == LayerSourceType.MetaModel) {
                initCRS(null, response);
            }

            // Both ids must be positive for a start object to be looked up.
            if (layerId > 0 && objId > 0) {
                //параметры отображения карты заданы
                initGO = layersTree.getGraphicObject(layerId, objId);
            }
        }

        // If the object was not found in the current coordinate system, the system it was created
        // in is tried: when that system is among the displayable ones, the map switches to it and
        // looks the object up again.
        if (initGO == null) {//Объект не найден в текущей системе координат - пробуем систему координат объекта
            if (layerId > 0 && objId > 0) {
                //получаем координатную систему создавшую объект

                CacheGraphicSource source = getActiveLayer().getGraphicSource(modelId, true, null);
                SC_CrsId objectCrs = source.getObjectCrsId(objId);
                // Objects with no recorded system are treated as being in the default system.
                if (objectCrs == null) {
                    objectCrs = SC_CrsId.DEFAULT_CRS;
                }

                //если такая см показывается в активном банке то переключаемся на нее
                for (int i = 0; i < crss.size(); i++) {
                    if (crss.get(i).getId().equals(objectCrs)) {
                        // changedCRS gets exactly two entries: the system before the switch and
                        // the one after.
                        changedCRS = new ArrayList<SC_CRS>(2);

                        //помещаем в список измененяющайся см активную см до установки новой
                        changedCRS.add(getCurrentCRS());

                        List<ClientLayerValue> layers = layersTree.getLayers();
                        for (int m = 0; m < layers.size(); m++) {
                            ClientLayerValue lay = layers.get(m);
                            // Each layer's source and external sources are dropped so they are
                            // rebuilt for the new coordinate system on the next read.
                            if (lay.getGraphicSource(modelId, false, null) != null) {
                                lay.setGraphicSource(null);
                            }
                            lay.clearExternalGraphicSources();
                        }

                        currentCRS = (SC_SingleCRS) crss.get(i);

                        clearSelection(true);

                        //помещаем в список измененяющайся см активную см после установки новой
                        changedCRS.add(getCurrentCRS());

                        //Задаем перемещение на текущий объект.
                        initGO = layersTree.getGraphicObject(layerId, objId);

                        //если для загрузки объекта не найдена нужная бд-см игнорируем список изменяющихся см
                        if (initGO == null) {
                            // If the object is still not found, the switch is not reported,
                            // although currentCRS stays switched.
                            changedCRS = null;
                        }

                        break;
                    }
                }
            }
        }

        // The title shown by toString comes from the model's name.
        ModelValue model = ModelValue.getModel(modelId, getMetaModelManager(bankId));
        title = model.getName();

        // No start object: the first init centers at (0,0) with the image scale matching a real
        // scale of 100; a re-init keeps the current view.
        if (initGO == null) {
            //задаем параметры экрана по умолчанию
            if (!isInit) {
                setCenter(CoordinateFactory.newAdvancedCoordinate(0, 0));
                setScale(ProjectionTransform.realScaleToImage(currentCRS, 100d, center));
            }
        } else {
            //задаем параметры отображения области места
            GraphicObject o = initGO;

            // The start object is selected in its layer, made active, and the view is fitted
            // around the selection.
            layersTree.getLayer(layerId).selectObject(o);
            setActiveObject(o);
            calculateCenterForObjects(getSelectedObjects(true));
        }

        // The scale reached here is kept as the initial scale, and the init flag switches later
        // calls to the re-init path.
        initScale = scale;
        isInit = true;
    }

    public void setActiveObject(GraphicObject object) {
        // Identity comparison: setting the same object again fires no event, while null after an
        // object fires one with null as the new value.
        boolean isNew = object != activeGraphicObject;

        activeGraphicObject = object;

        //Отправляем сообщение об изменении активного объекта
        if (isNew && (pcs != null)) {
            pcs.firePropertyChange("7c67e291da1ba09", this, object);
        }
    }

    public void setInitGO(int layerId, int objId) {
        // Looks the object up in the layer tree; null when it is not loaded.
        initGO = layersTree.getGraphicObject(layerId, objId);
    }

    /**
     * Помещает в центр объект с указанными id и подбирает под него масштаб
     *
     * @param layerId
     * @param objId
     */
    public void calculateCenterForObject(int layerId, int objId) {
        // Centers and fits the view on one object. A single-point object gets a fixed real scale
        // of 50 at that point. Otherwise the bound is widened with expand(0.2) and fitted to the
        // viewport. If the lookup fails before a bound exists, the layer's whole bound is used
        // instead.
        BoundRect b = null;
        try {
            GraphicObject o = getGraphicObject(layerId, objId);
            b = new BoundRect(o.getBound());

            // Equal min and max mean a zero-size bound, for which a fitted scale cannot be
            // computed, so a fixed scale is used.
            if (Arrays.equals(b.getMin(), b.getMax())) {//Объект - точка
                Coordinate c = b.getCenter();

                setScale(ProjectionTransform.realScaleToImage(getCurrentCRS(), 50d, c));
                setCenter(c);
                return;
            }

            b.expand(0.2);
        } catch (Exception e) {
        }
        if (b != null) {
            Coordinate c = b.getCenter();

            setScale(ProjectionTransform.getScale(getCurrentCRS(), b, width, height));
            setCenter(c);
        } else {
            calculateCenterForBound(getLayer(layerId).getBound(), width, height);
        }
    }

    /**
     * Помещает в центр объекты и подбирает под них масштаб
     *
     */
    public void calculateCenterForObjects(List<GraphicObject> objects) {
        // Fits the view to the union of the objects' bounds, widened with expand(0.2). An empty
        // list or a failing lookup leaves b null, so the whole map bound is used instead.
        BoundRect b = null;
        try {
            GraphicObject o = objects.get(0);
            b = new BoundRect(o.getBound());

            if (objects.size() > 1) {
                for (int i = 1; i < objects.size(); i++) {
                    b.add(objects.get(i).getBound());
                }
            }

            b.expand(0.2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (b != null) {
            //Случай, когда все объекты находятся в одной точке (или один объект, состоящий из одной точки)
            if (Arrays.equals(b.getMin(), b.getMax())) {//Объект - точка
                Coordinate c = b.getCenter();

                setScale(ProjectionTransform.realScaleToImage(getCurrentCRS(), 50d, c));
                setCenter(c);
                return;
            }

            Coordinate c = b.getCenter();

            setScale(ProjectionTransform.getScale(getCurrentCRS(), b, width, height));
            setCenter(c);
        } else {
            calculateCenterForBound(getBound(), width, height);
        }
    }

    /**
     * Позиционирование на заданой области
     */
    public void calculateCenterForBound(BoundRect b, int width, int height) {
        // Center first, then scale; the scale is fitted to the given pixel size, not necessarily
        // the map's own.
        setCenter(b.getCenter());
        setScale(ProjectionTransform.getScale(getCurrentCRS(), b, width, height));
    }

    /**
     * Поиск слоя содержащего объект
     *
     * @param objectId
     */
    public ClientLayerValue findLayerByObject(int objectId) {
        // Returns the first layer, in getLayers order, that has the object loaded; null when none
        // has it.
        List<ClientLayerValue> layers = getLayers();
        for (int i = 0; i < layers.size(); i++) {
            ClientLayerValue layer = layers.get(i);
            if (layer.getGraphicObject(objectId) != null) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Закрытие/Открытие видимости слоев для слоев
     */
    public void onLayers(int[] layers, boolean status) {
        // Each id is passed on to the layer tree one at a time in array order.
        for (int i = 0; i < layers.length; i++) {
            layersTree.onLayer(layers[i], status);
        }
    }

    /**
     * Закрытие/Открытие видимости слоев
     */
    public void onLayer(int layers, boolean status) {
        layersTree.onLayer(layers, status);
    }

    /**
     * Закрытие/Открытие видимости слоев для слоев
     */
    public void onLayers(List<Integer> layers, boolean status) {
        // Same as the array overload, for a list of ids.
        for (int i = 0; i < layers.size(); i++) {
            layersTree.onLayer(layers.get(i), status);
        }
    }

    public List<ClientGroupLayerValue> getRootGroupLayers() {
        return layersTree.getRootGroupLayers();
    }

    public void setRootGroupLayers(List<ClientGroupLayerValue> layers) {
        layersTree.setGroupLayers(layers);
    }

    public List<ClientGroupLayerValue> getGroupLayers() {
        return layersTree.getGroupLayers();
    }

    public List<ClientLayerValue> getLayers() {
        return layersTree.getLayers();
    }

    /**
     * Получение списка объектов в прямоугольнике bound
     *
     * @param bound  искомый диапазон
     * @param onOnly сметрим только на видимые
     * @return
     * @throws Exception
     */
    public List<GraphicObject> getGraphicObjects(BoundRect bound, boolean readAll, boolean onOnly) throws Exception {
        // readAll and onOnly are passed straight to the layer tree.
        return layersTree.getGraphicObjects(bound, readAll, onOnly);
    }

    public GraphicObject getGraphicObject(int layerId, int objectId) {
        return layersTree.getGraphicObject(layerId, objectId);
    }

    public void selectObjects(List<GraphicObject> objs) {
        // Replaces the whole selection: everything is cleared, each object is selected in its own
        // parent layer, and the first one becomes active. An empty list leaves nothing active.
        clearSelection(true);
        for (int i = 0; i < objs.size(); i++) {
            GraphicObject o = objs.get(i);
            ((ClientLayerValue) o.getParent()).selectObject(o);
        }
        if (objs.size() > 0) {
            setActiveObject(objs.get(0));
        }

        shiftList = null;
    }

    public void removeObjectsFromSelection(BoundRect b) {
        // Deselects the selected objects whose shape hits the box at the current scale; objects
        // whose hit test throws are skipped.
        List<GraphicObject> objects = getSelectedObjects(true);
        if (objects != null) {
            List<GraphicObject> obs = new ArrayList<GraphicObject>();
            for (int i = 0; i < objects.size(); i++) {
                GraphicObject g = objects.get(i);
                try {
                    if (g.getEditor().intersects(b, scale, 0, 0.0, false)) {
                        obs.add(g);
                    }
                } catch (GraphicException e) {
                    e.printStackTrace();
                }
            }
            removeObjectsFromSelection(obs);
        }
        shiftList = null;
    }

    public void removeObjectsFromSelection(List<GraphicObject> objs) {
        // Only objects currently in the selection are touched; each is removed from its layer's
        // selection and loses both its active and selected flags.
        List<GraphicObject> objects = getSelectedObjects(true);
        for (int i = 0; i < objs.size(); i++) {
            GraphicObject g = objs.get(i);
            if (objects.contains(g)) {
                ((ClientLayerValue) g.getParent()).removeFromSelection(g);
                g.setActive(false, false);
                g.setSelected(false, false);
            }
        }
        shiftList = null;
    }

    /**
     * Toggles the selection of the objects in the box that are on visible layers and hit by the
     * box at the current scale; a failed read leaves the selection unchanged.
     */
    public void invertSelection(BoundRect b) {
        List<GraphicObject> objects = null;
        try {
            objects = getGraphicObjects(b, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (objects != null) {
            List<GraphicObject> obs = new ArrayList<GraphicObject>();
            for (int i = 0; i < objects.size(); i++) {
                GraphicObject g = objects.get(i);
                try {
                    if (g.getEditor().intersects(b, scale, 0, 0.0, false)) {
                        obs.add(g);
                    }
                } catch (GraphicException e) {
                    e.printStackTrace();
                }
            }
            invertSelection(obs);
        }
        shiftList = null;
    }

    public void invertSelection(List<GraphicObject> objs) {
        List<GraphicObject> objects = getSelectedObjects(true);
        for (int i = 0; i < objs.size(); i++) {
            GraphicObject g = objs.get(i);
            // Selected objects are deselected and deactivated, unselected ones are selected; the
            // active object is not updated here.
            if (objects.contains(g)) {
                ((ClientLayerValue) g.getParent()).removeFromSelection(g);
                g.setActive(false, false);
                g.setSelected(false, false);
            } else {
                ((ClientLayerValue) g.getParent()).selectObject(g);
            }
        }
        shiftList = null;
    }


    /**
     * Returns a two-element array: index 0 holds every match and index 1 the matches whose parent
     * is the active layer. The selection itself is not changed.
     */
    public List<GraphicObject>[] findObjects(Area area, boolean searchInAllLayers) {
        ArrayList<GraphicObject> matchesInActiveLayer = new ArrayList<GraphicObject>();
        List<GraphicObject> allMatches;
        if (searchInAllLayers) {
            allMatches = layersTree.findObjects(area, scale);
        } else {
            allMatches = getActiveLayer().findObjects(area, scale);
        }
        //Найдем все подходящие под условие поиска объекты в активном слое
        for (int i = 0; i < allMatches.size(); i++) {
            if (allMatches.get(i).getParent().equals(getActiveLayer())) {
                matchesInActiveLayer.add(allMatches.get(i));
            }
        }
        shiftList = null;

        List<GraphicObject> matches[] = new ArrayList[2];
        matches[0] = allMatches;
        matches[1] = matchesInActiveLayer;
        return matches;
    }

    /**
     * Выделение объектов в области
     *
     * @param selectionArea
     * @param selectInAllLayers
     * @return
     */
    public List<List<GraphicObject>> selectObjects(Area selectionArea, boolean selectInAllLayers) {
        // Plain selection without Ctrl.
        return selectObjects(selectionArea, selectInAllLayers, false);
    }

    /**
     * Выделение объектов в области
     *
     * @param selectionArea
     * @param selectInAllLayers
     * @param haveControlKey если true, то выделение выполняется при нажатом ctrl
     *
     * @return
     */
    public List<List<GraphicObject>> selectObjects(Object selectionArea, boolean selectInAllLayers, boolean haveControlKey) {
        // Selects objects under the area and returns them grouped by layer, with the group holding
        // the active object moved to the front.
        List<List<GraphicObject>> objectsAll;//Массив ссылок с найденными объектами

        if (selectInAllLayers) {//Выборка по всем слоям
            objectsAll = layersTree.selectObjects(selectionArea, scale, haveControlKey);
        } else {//Выборка по активному слою
            objectsAll = new ArrayList<List<GraphicObject>>();
            // Without Ctrl, selecting in the active layer alone first clears the selection of
            // every other visible layer.
            List<ClientLayerValue> onLayers = getOnLayers();//Включенные слои
            //Снимаем выделение с включенных неактивных слоев, если не нажат ctrl
            for (int i = 0; i < onLayers.size(); i++) {
                if ((!haveControlKey) && !onLayers.get(i).isActive()) {
                    onLayers.get(i).clearSelection();
                }
            }
            //Добавляем только в актиный
            objectsAll.add(getActiveLayer().selectObjects(selectionArea, scale, haveControlKey));
        }
        //Если объекты не найдены, активного объекта нет
        if (objectsAll.size() > 0) {

            // The active object is preferably the first object selected in the active layer;
            // otherwise the first object of the first non-empty group is used.
            List<GraphicObject> finded = getActiveLayer().getSelectedObjects();

            if (selectInAllLayers) {

                if (finded.size() > 0) {
                    setActiveObject(finded.get(0));//в активный слой вернулся список объектов
                } else {
                    //в активном слое ничего не выделилось, ищем в других слоях
                    for (int i = 0; i < objectsAll.size(); i++) {
                        if (objectsAll.get(i).size() > 0) {
                            setActiveObject(objectsAll.get(i).get(0));
                            break;
                        }
                        //в этом слое ничего не выделилось, сбрасываем активный объект
                        setActiveObject(null);
                    }
                }
            } else {
                // Active-layer-only selection has exactly one group, so its first object, if any,
                // becomes active.
                if (objectsAll.get(0).size() > 0) {
                    setActiveObject(objectsAll.get(0).get(0));
                } else {
                    setActiveObject(null);
                }
            }
        } else {
            setActiveObject(null);
        }

        shiftList = null;

        //Уст. список слоя с активным объектом в самое начало
        for (int i = 0; i < objectsAll.size(); i++) {
            List<GraphicObject> objectsInLayer = objectsAll.get(i);
            if (objectsInLayer.contains(activeGraphicObject)) {
                objectsAll.remove(objectsInLayer);
                objectsAll.add(0, objectsInLayer);
                break;
            }
        }

        return objectsAll;
    }


    /**
     * Unlike selectObjects, returns a flat list and takes an explicit layer id when not selecting
     * in all layers; the active object is not changed.
     */
    public List<GraphicObject> selectObjects2(BoundRect selectionArea, boolean selectInAllLayers, int layerId) {
        List<GraphicObject> resultObjects;//Массив ссылок с найденными объектами

        shiftList = null;

        if (selectInAllLayers) {//Выборка по всем слоям
            resultObjects = this.layersTree.selectObjects2(selectionArea, scale);
        } else {//Выборка по указанному слою
            resultObjects = getLayer(layerId).selectObjects2(selectionArea, scale);
        }

        return resultObjects;
    }

    public List<GraphicObject> shiftSelection() {
        // The first call snapshots the active layer's selection only; later calls rotate that
        // snapshot until a selection change resets it.
        if (shiftList == null) {
            shiftList = getSelectedObjects(false);
        }
        if (shiftList.size() < 1) {
            return shiftList;
        }

        // Rotates by one: [A, B, C] becomes [B, C, A], so the front element cycles through the
        // selection.
        GraphicObject o = shiftList.get(0);
        shiftList.remove(0);
        shiftList.add(o);

        return shiftList;
    }

    /**
     * Снятие выделения на всех слоях
     *
     * @param allLayers
     */
    public void clearSelection(boolean allLayers) {
        // Clears either every layer or only the active one; in both cases no object is active
        // afterwards.
        if (allLayers) {
            layersTree.clearSelection();
        } else {
            getActiveLayer().clearSelection();
        }
        setActiveObject(null);

        shiftList = null;
    }

    public ClientLayerValue getLayer(int layerId) {
        return layersTree.getLayer(layerId);
    }

    public boolean setLayer(ClientLayerValue layer) {
        return layersTree.setLayer(layer);
    }

    public ClientGroupLayerValue getParent(ClientLayerValue layer) {
        return layersTree.getParent(layer);
    }

    /**
     * Конвертация координаты на местности ({@code p}) в координаты точки области отображения с использованием масштаба и центра области
     * отображения
     */
    protected Point convertCoordToPoint(Coordinate p) {
        // Uses the current coordinate system, viewport size, center and scale; changing any of
        // them changes the result.
        return ProjectionTransform.convertCoordToPoint(getCurrentCRS(), p, width, height, center, scale);
    }

    /**
     * Конвертация координат точки области отображения ({@code c}) в координаты на местности с использованием масштаба и центра области
     * отображения
     */
    protected Coordinate convertPointToCoord(Point c) {
        return ProjectionTransform.convertPointToCoord(getCurrentCRS(), c, width, height, center, scale);
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public Object getBankId() {
        return bankId;
    }

    /**
     * Stores an int, while getBankId returns Object and getInstance matches it with equals.
     */
    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public LayersTree getLayersTree() {
        return layersTree;
    }

    public void setLayersTree(LayersTree layersTree) {
        this.layersTree = layersTree;
    }

    public Coordinate getCenter() {
        return center;
    }

    public void setCenter(Coordinate center) {
        this.center = center;
    }

    public double getScale() {
        return scale;
    }

    public double getInitScale() {
        return initScale;
    }
    public void setInitScale(double initScale) {
        this.initScale = initScale;
    }

    public void setScale(double scale) {
        // Texts are recalculated only on a real change, because their bounds depend on the scale;
        // setting the same value costs nothing.
        if (this.scale != scale) {
            this.scale = scale;
            updateAllTextsInActiveLayer();//Пересчет текстов идет относительно масштаба
        }
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Получение максимального по ограничивающему прямоугольнику всех слоев
     */
    public BoundRect getBound() {
        // Delegates to the layer tree for the union bound of all layers.
        return layersTree.getBound();
    }

    public String getBankName() {
        // Loaded once from the metamodel for the current bank and cached until the bank changes.
        if (bankName == null) {
            BankValue bank = BankValue.getBank(bankId, getMetaModelManager(bankId));
            bankName = bank.getName();
        }
        return bankName;
    }

    /**
     * Получение активного слоя
     *
     * @return {@link ClientLayerValue активный слой}
     */
    public ClientLayerValue getActiveLayer() {
        return layersTree.getActiveLayer();
    }

    public void setActiveLayer(int layerId) {
        // Switching to another layer deactivates the old one and activates and turns on the new
        // one; asking for the current layer does nothing.
        ClientLayerValue layer = getLayer(layerId);
        ClientLayerValue oldLayer = getActiveLayer();
        if (layer != oldLayer) {
            oldLayer.setActive(false);
            layer.setActive(true);
            layer.setOn(true);
        }
    }

    /**
     * Returns the union of the objects' bounds, or null for an empty list; the first bound is
     * cloned so the later adds do not change that object's own bound.
     */
    public static BoundRect getBoundForObjects(List<GraphicObject> objects) {
        BoundRect result = null;
        for (int i = 0; i < objects.size(); i++) {
            GraphicObject g = objects.get(i);
            BoundRect b = g.getBound();
            if (result == null) {
                try {
                    result = b.clone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                result.add(b);
            }
        }
        return result;
    }

    /**
     * Вернет выделенные объекты, распределенные по слоям. Список активного слоя идет первым
     *
     * @param addAll
     * @return
     */
    public List<List<GraphicObject>> getSelectedObjectsByLayers(boolean addAll) {
        // The first entry is always the active layer's selection; with addAll the other layers'
        // lists from the layer tree follow.
        List<List<GraphicObject>> all = new ArrayList<List<GraphicObject>>();
        List<GraphicObject> l = getActiveLayer().getSelectedObjects();
        all.add(l);
        if (addAll) {
            all.addAll(layersTree.getSelectedObjectsByLayers());
        }
        return all;
    }


    /**
     * @param addAll добавить выделенные объекты всех слоев
     *
     * @return выделенные объекты активного слоя, а при addAll - и остальных слоев
     */
    public List<GraphicObject> getSelectedObjects(boolean addAll) {
        // With addAll the selection of the other layers is appended to the list the active layer
        // returned.
        List<GraphicObject> l;
        l = getActiveLayer().getSelectedObjects();
        if (addAll) {
            l.addAll(layersTree.getSelectedObjects());
        }
        return l;
    }

    public GraphicObject getActiveObject() {
        return activeGraphicObject;
    }

    /**
     * Установка очередного активного объекта
     */
    public void nextActiveObject(boolean addAll) {
        // Moves the active object forward through the full selection, wrapping at the end: with
        // [A, B, C] and C active, A becomes active. With no active object the first one is set
        // without firing an event.
        List<GraphicObject> selection = getSelectedObjects(true);
        if (selection.size() < 1) {
            activeGraphicObject = null;
            return;
        }
        if (activeGraphicObject == null) {
            activeGraphicObject = selection.get(0);
        } else {
            int index = selection.indexOf(activeGraphicObject);
            if ((index + 1) >= selection.size()) {
                setActiveObject(selection.get(0));
            } else {
                setActiveObject(selection.get(index + 1));
            }
        }
    }

    /**
     * Установка предыдущего активного объекта
     */
    public void prevActiveObject(boolean addAll) {
        // Moves backward through the selection chosen by addAll, wrapping from the first to the
        // last: with [A, B, C] and A active, C becomes active.
        List<GraphicObject> selection = getSelectedObjects(addAll);
        if (selection.size() < 1) {
            activeGraphicObject = null;
            return;
        }
        if (activeGraphicObject == null) {
            activeGraphicObject = selection.get(0);
        } else {
            int index = selection.indexOf(activeGraphicObject);
            if ((index - 1) < 0) {
                setActiveObject(selection.get(selection.size() - 1));
            } else {
                setActiveObject(selection.get(index - 1));
            }
        }
    }

    /**
     * Returns the first visible layer in getLayers order, or null when none is visible.
     */
    public ClientLayerValue getUpLayer() {
        ClientLayerValue upLayer = null;
        List<ClientLayerValue> layers = this.getLayers();
        for (int i = 0; i < layers.size(); i++) {
            ClientLayerValue layer = layers.get(i);
            if (layer.isOn()) {
                upLayer = layer;
                break;
            }
        }
        return upLayer;
    }

    /**
     * Only objects whose parent is a layer are handled; edited objects leave the edit buffer,
     * others leave the read cache of the layer's existing source.
     */
    public void removeObjectFromCache(GraphicObject object, boolean isEdited) {
        Settingsable ckl = object.getParent();
        if (ckl != null && ckl instanceof ClientLayerValue) {
            CacheGraphicSource g = ((ClientLayerValue) ckl).getGraphicSource(modelId, false, null);
            if (g != null) {
                if (isEdited) {
                    g.removeEditedObject(object.getGraphId());
                } else {
                    g.removeFromCache(object.getGraphId());
                }
            }
        }
    }

    public void addObjectToCache(GraphicObject object, boolean isEdited) {
        try {
            // Asks the active layer for its source, with true passed as the second argument, and
            // puts the object into the edit buffer or the read cache; failures are only printed.
            CacheGraphicSource g = getActiveLayer().getGraphicSource(modelId, true, null);
            if (isEdited) {
                g.putEditedObject(object);
            } else {
                g.putToCache(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addObjectToCache(GraphicObject object, int layerId, boolean isEdited) {
        try {
            // Same as the previous overload but for the layer with the given id.
            CacheGraphicSource g = getLayer(layerId).getGraphicSource(modelId, true, null);
            if (isEdited) {
                g.putEditedObject(object);
            } else {
                g.putToCache(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeObjectInCache(GraphicObject object, int layerId, boolean isEdited) {
        try {
            // Writes the changed object back into the layer's source the same way as adding it.
            CacheGraphicSource g = getLayer(layerId).getGraphicSource(modelId, true, null);
            if (isEdited) {
                g.putEditedObject(object);
            } else {
                g.putToCache(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<ClientLayerValue> getOnLayers() {
        return layersTree.getOnLayers();
    }

    /**
     * The bound of the visible screen area in map coordinates for the current view.
     */
    public BoundRect getScreenBound() {
        return ProjectionTransform.calculateScreenBound(currentCRS, width, height, center, scale);
    }

    public List<GraphicObject> getOnScreenObjects() throws Exception {
        // Reads every object of the visible layers within the current screen bound.
        return getGraphicObjects(ProjectionTransform.calculateScreenBound(currentCRS, width, height, center, scale), true, true);
    }

    /**
     * Сохранение созданного объекта
     */
    public List<GraphicObject> saveObject(int layerId, GraphicObject object, SC_CrsId newId) throws Exception {
        // Wraps a single object in a list for saveObjects.
        List<GraphicObject> crsObject = new ArrayList<GraphicObject>(1);
        crsObject.add(object);
        return saveObjects(layerId, crsObject, newId);
    }

    /**
     * Сохранение списка объектов
     */
    public List<GraphicObject> saveObjects(int layerId, List<GraphicObject> objects, SC_CrsId newId) throws Exception {
        // Writes each object to its source: deleted objects are removed, objects with a negative
        // graph id are created, the rest are updated. The returned list holds the stored versions
        // of the created and changed objects; deleted ones are left out.
        List<GraphicObject> result = new ArrayList<GraphicObject>(objects.size());
        for (int i = 0; i < objects.size(); i++) {
            GraphicObject o = objects.get(i);
            o.setVisible(true);

            CacheGraphicSource source;
            // An object whose bank matches its layer's bank goes to that layer's own source;
            // otherwise it goes to the external source for its bank on the paired layer with id
            // -layerId.
            if (o.bankId == ((Integer) ((ClientLayerValue) o.getParent()).getBankId()).intValue()) {
                source = ((ClientLayerValue) o.getParent()).getGraphicSource(modelId, true, null);
            } else {
                source = getLayer(-layerId).getExternalGraphicSource(modelId, o.bankId, true);
            }

            //Если объект удален
            if (o.isDeleted()) {
                source.deleteGraphicObject(o.getGraphId(), o.isWithSemantics());
            } else {
                GraphicObject ret;

                if (o.getGraphId() < 0) {
                    // New objects get a name computed by the layer's script for this object.
                    ScriptValue sv = ((LayerSettings) getLayer(layerId).getSettings(false)).getScriptSettings(true).scriptValue;
                    String name = sv.getNameScript(o);

                    // Checked before creating, because the created object is a new instance that
                    // must replace the old one as the active object.
                    boolean isActive = o.equals(activeGraphicObject);

                    //Убираем объект из буфера редактируемых
                    removeObjectFromCache(o, true);

                    // New objects are stamped with the active coordinate system and created in it.
                    o.setCrsId(currentCRS.getId());
                    ret = source.createGraphicObject(o, false, currentCRS.getId(), name);

                    if (isActive) {
                        setActiveObject(ret);
                    }
                } else {
                    ret = source.changeGraphicObject(o);
                    // With newId given, the object's coordinate system is reassigned after the
                    // change and the object is read again so the result reflects it.
                    if (newId != null) {
                        source.setObjectCrsId(ret.getGraphId(), newId, false);
                        ret = source.getGraphicObject(ret.getGraphId());
                    }
                }
                result.add(ret);
            }
        }
        return result;
    }

    /**
     * Поиск точки для зацепки
     */
    public Coordinate getAttach(BoundRect bound, boolean onlyOnScreen, GraphicObject ignoredGO) throws Exception {
        // Returns a copy of the first vertex lying inside the box, among the visible objects of
        // visible layers other than ignoredGO; null if none. The copy lets the caller move it
        // without changing the object.
        List<GraphicObject> objects = getGraphicObjects(bound, onlyOnScreen, true);
        for (int j = 0; j < objects.size(); j++) {
            GraphicObject go = objects.get(j);
            if (go.equals(ignoredGO)) {
                continue;
            }
            if (!go.isVisible()) {
                continue;
            }
            if (go.getBoundWithoutTexts().intersects(bound)) {
                for (int i = 0; i < go.numContours(); i++) {
                    GraphicPrimitive contur = go.getContour(i);
                    for (int k = 0; k < contur.numPoints(); k++) {
                        if (bound.contains(contur.getPoint(k))) {
                            return contur.getPoint(k).clone().toAdvanced();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the vertex of parent nearest to p among those hit by the box, excluding p itself by
     * identity; null when no vertex qualifies.
     */
    public Coordinate getAttachPoint(Coordinate p, GraphicObject parent, BoundRect bound) {
        Coordinate attachPoint = null;
        double minLength = 0;
        List<Coordinate> variants = new ArrayList<Coordinate>();

        for (int i = 0; i < parent.numContours(); i++) {
            GraphicPrimitive contour = parent.getContour(i);
            for (int j = 0; j < contour.numPoints(); j++) {
                try {
                    if (contour.getPoint(j).getEditor().intersects(bound, getScale(), 0, 0.5, false)) {
                        if (contour.getPoint(j) != p) {
                            variants.add(contour.getPoint(j));
                        }
                    }
                } catch (GraphicException e) {
                    e.printStackTrace();
                }
            }
        }
        // Picks the smallest plain Euclidean distance: for p at (0,0), vertices at (3,4) and (1,1)
        // give distances 5 and about 1.41, so (1,1) is chosen.
        for (int i = 0; i < variants.size(); i++) {
            Coordinate coord = variants.get(i);
            double tmp = Point.distance(coord.getX(), coord.getY(), p.getX(), p.getY());
            if (attachPoint == null) {
                attachPoint = coord;
                minLength = tmp;
                continue;
            }
            if (tmp < minLength) {
                attachPoint = coord;
                minLength = tmp;
            }
        }

        return attachPoint;
    }

    /**
     * Получение настрроечных параметров буфера
     */
    public DrawParameters getDrawParameters() {
        // Created on first use and then reused, with the viewport fields refreshed on each call;
        // the layer settings come from the active layer when there is one.
        if (params == null) {
            params = new DrawParameters(null, width, height, center, scale, false);
        } else {
            params.width = width;
            params.height = height;
            params.center = center;
            params.scale = scale;
        }
        //Берем настройки из активного слоя
        ClientLayerValue l = getActiveLayer();
        if (l != null) {
            params.settings = (LayerSettings) l.getSettings(false);
        }
        return params;
    }

    /**
     * Настройки отображения карты
     */
    public PaintSettings getSettings(boolean newInstance) {
        // newInstance is ignored: the same settings object is returned each time, with this map
        // set as its owner.
        settings.setOwner(this);

        return settings;
    }

    public void setSettings(PaintSettings settings) {
        // Accepts null, which resetChildSettings uses to drop the map's own settings.
        this.settings = (MapSettings) settings;
        if (this.settings != null) {
            this.settings.setOwner(this);
        }
    }

    /**
     * Сброс настроек у дочерних
     *
     * @param allDeep
     */
    public void resetChildSettings(boolean allDeep) {
        // With allDeep the map's own settings are dropped too; every layer is always reset deeply.
        if (allDeep) {
            if (getSettings(false) != null) {
                setSettings(null);
            }
        }

        List<ClientLayerValue> layers = getLayers();
        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).resetChildSettings(true);
        }
    }

    /**
     * Действие настроек на внутренние свойства
     */
    public void updateBySettings(PaintSettings settings) {
        // Passes the settings to each layer in order.
        List<ClientLayerValue> layers = getLayers();
        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).updateBySettings(settings);
        }
    }

    public void newSettings() {
        setSettings(new MapSettings());
    }

    /**
     * Перемещение script объекта
     */
    private void scriptPosition(double angle, Coordinate cPoint, Coordinate correctP, int variant, GPText script) {
        // Places one text so that a chosen point of its frame sits at a target point, turned by
        // angle. The target is cPoint moved by the pixel offset correctP. The text's unrotated
        // frame is measured, the frame point for the variant is rotated around the anchor, and the
        // anchor is shifted by the result. variant must be 0 to 8.
        Coordinate point = cPoint;

        // correctP is in pixels and is divided by scale: with correctP (10, -5) and scale 2 the
        // point moves by (5, -2.5) map units; cPoint itself is changed.
        point.move(correctP.getX() / scale, correctP.getY() / scale);

        if (script instanceof GFReference) {
            if (script.getSettings(false) == null) {
                script.setSettings(new ReferenceSettings());
            }
            ((ReferenceSettings)script.getSettings(false)).setRefOrientation(new Integer(0));
            ((GFReference) script).getTextPoint(0).setX(point.getX());
            ((GFReference) script).getTextPoint(0).setY(point.getY());
            ((GFReference) script).getTextPoint(1).setX(point.getX());
            ((GFReference) script).getTextPoint(1).setY(point.getY());
            // For a reference, the second point of its leader is reset to a copy of the first.
            Coordinate master = ((GFReference) script).getContoursList().get(0).getPoint(0);
            ((GFReference) script).getContoursList().get(0).setPoint(1, CoordinateFactory.newAdvancedCoordinate(master.getX(), master.getY()));
        } else {
            script.getPoint(0).setX(point.getX());
            script.getPoint(0).setY(point.getY());
            script.getPoint(1).setX(point.getX());
            script.getPoint(1).setY(point.getY());
        }

        // The angle is set to 0 while the bound is recalculated, so the frame is measured
        // unrotated; the saved angle is put back right after.
        Double scriptAngle = ((TextSettings)(Object)script.getSettings(false)).getAngle(true);
        ((TextSettings)(Object)script.getSettings(false)).setAngle(new Double(0d));
        script.resetBound();
        if (script instanceof GFReference) {
            ((GPTextRenderer)(Object)((GFReference) script).getRenderer(true)).calculateBound(getDrawParameters());
        } else {
            ((GPTextRenderer)(Object)script.getRenderer(1)).calculateBound(getDrawParameters());
        }
        BoundRect b = script.getBound();
        script.getTextSettings().setAngle(scriptAngle);

        //точка рамки текста, выбранная вариантом привязки
        Coordinate borderPoint = null;
        // Variants form a 3 by 3 grid over the frame: 0 to 2 take the max X side, 3 to 5 the
        // middle X, 6 to 8 the min X, each going from min Y through middle Y to max Y; 4 is the
        // frame center.
        switch (variant) {
            case 0:
                borderPoint = CoordinateFactory.newAdvancedCoordinate(b.getMax()[0], b.getMin()[1]);
                break;
            case 1:
                borderPoint = CoordinateFactory.newAdvancedCoordinate(b.getMax()[0], (b.getMin()[1] + b.getMax()[1]) / 2);
                break;
            case 2:
                borderPoint = CoordinateFactory.newAdvancedCoordinate(b.getMax()[0], b.getMax()[1]);
                break;
            case 3:
                borderPoint = CoordinateFactory.newAdvancedCoordinate((b.getMin()[0] + b.getMax()[0]) / 2, b.getMin()[1]);
                break;
            case 4:
                borderPoint = CoordinateFactory.newAdvancedCoordinate((b.getMin()[0] + b.getMax()[0]) / 2, (b.getMin()[1] + b.getMax()[1]) / 2);
                break;
            case 5:
                borderPoint = CoordinateFactory.newAdvancedCoordinate((b.getMin()[0] + b.getMax()[0]) / 2, b.getMax()[1]);
                break;
            case 6:
                borderPoint = CoordinateFactory.newAdvancedCoordinate(b.getMin()[0], b.getMin()[1]);
                break;
            case 7:
                borderPoint = CoordinateFactory.newAdvancedCoordinate(b.getMin()[0], (b.getMin()[1] + b.getMax()[1]) / 2);
                break;
            case 8:
                borderPoint = CoordinateFactory.newAdvancedCoordinate(b.getMin()[0], b.getMax()[1]);
                break;
        }

        Coordinate mountingPoint, last;
        if (script instanceof GFReference) {
            mountingPoint = ((GFReference) script).getTextPoint(0);
            last = ((GFReference) script).getTextPoint(1);
        } else {
            mountingPoint = script.getPoint(0);
            last = script.getPoint(1);
        }

        double dx = mountingPoint.getX() - borderPoint.getX();
        double dy = mountingPoint.getY() - borderPoint.getY();
        Point2D bp = new Point2D.Double(borderPoint.getX(), borderPoint.getY());
        Point2D mp = new Point2D.Double(mountingPoint.getX(), mountingPoint.getY());
        // The chosen frame point is rotated by angle degrees around the anchor, using the standard
        // AffineTransform rotation.
        Point2D sp = AffineTransform.getRotateInstance(java.lang.Math.toRadians(angle), mp.getX(), mp.getY()).transform(bp, null);
        // The target is shifted by the vector from the rotated frame point to the anchor, and both
        // text points are then set to it.
        point.move(mp.getX() - sp.getX(), mp.getY() - sp.getY());

        mountingPoint.setX(point.getX());
        mountingPoint.setY(point.getY());
        last.setX(point.getX());
        last.setY(point.getY());

        // The angle is written only when it differs from the stored one.
        if (((TextSettings)(Object)script.getSettings(false)).getAngle(true).doubleValue() != angle) {
            ((TextSettings)(Object)script.getSettings(false)).setAngle(angle);
        }
    }

    /**
     * Расставляет привязки для script
     */
    public List<GraphicObject> scriptPosition(List<GraphicObject> objects, Coordinate correctP, int fromCornerPlan, double angle, boolean qwestText, boolean qwestVertex) {
        // For each object that has a script, repositions its first script text around the center
        // of its shape bound, and with qwestVertex also its text contours and vertex labels. Texts
        // are changed in place, the object's bound is recalculated, and the same list is returned.
        for (int i = 0; i < objects.size(); i++) {
            GraphicObject g = objects.get(i);
            if (g.getScript() != null) {
                // A clone of the center is used so the shared bound center is not moved by
                // scriptPosition.
                if (qwestText) {
                    Coordinate centreCoord = g.getBoundWithoutTexts().getCenter();
                    Coordinate point = centreCoord.clone();
                    point.setEditable(true);
                    List<GPText> scripts = (List<GPText>) (List) g.getScript().getPrimitives();
                    if (scripts.size() > 0) {
                        scriptPosition(angle, point, correctP, fromCornerPlan, scripts.get(0));
                    }
                }
                if (qwestVertex) {
                    //перебрасываем также все скрипты контуров
                    for (int k = 0; k < g.numContours(); k++) {
                        GraphicPrimitive contour = g.getContour(k);
                        // Plain text contours are placed around the object's center; for other
                        // contours each vertex label is placed around a copy of its own vertex.
                        if (contour instanceof GPText && !(contour instanceof GFReference)) {
                            Coordinate centerBound = g.getBoundWithoutTexts().getCenter().clone();
                            centerBound.setEditable(true);
                            Coordinate point = CoordinateFactory.newAdvancedCoordinate(centerBound.getX(), centerBound.getY());
                            point.setEditable(true);
                            scriptPosition(angle, point, correctP, fromCornerPlan, (GPText) contour);
                        } else {
                            //каждый отдельный контур
                            for (int m = 0; m < contour.numPoints(); m++) {
                                Coordinate p = contour.getPoint(m);
                                //привязка точки
                                Coordinate p2 = CoordinateFactory.newAdvancedCoordinate(p.getX(), p.getY());
                                p2.setEditable(true);
                                if (p.getPointScript() != null) {
                                    scriptPosition(angle, p2, correctP, fromCornerPlan, p.getPointScript());
                                }
                            }
                        }
                    }
                }
                g.recalculateBound();
            }
        }
        return objects;
    }

    /**
     * перепривязка текста скрипта и путеводителя
     */
    public List<GraphicObject> reBindPointsTexts(List<GraphicObject> objects, boolean qwestText, boolean qwestVertex) {
        // Resets script texts and vertex labels to default offsets from their anchors instead of a
        // chosen variant. Offsets are in pixels divided by scale, and each second point sits 2 map
        // units above the first.
        for (GraphicObject go : objects) {
            if (go.getScript() != null) {
                if (qwestText) {
                    Coordinate centreCoord = go.getBoundWithoutTexts().getCenter().clone();
                    centreCoord.setEditable(true);

                    // Example: symbol size 3 and scale 2 move the text anchor by (10/2, 5/2) = (5,
                    // 2.5) map units from the object's center.
                    double size = go.getSettings(true).getSymbolSize(true);
                    centreCoord.move((7d + size) / scale, (2d + size) / scale);
                    Coordinate last = CoordinateFactory.newAdvancedCoordinate(centreCoord.getX(), centreCoord.getY() + 2);
                    last.setEditable(true);
                    Coordinate q = CoordinateFactory.newAdvancedCoordinate(centreCoord.getX(), centreCoord.getY());
                    q.setEditable(true);

                    // Every script primitive is used as a reference: its two text points and its
                    // leader's second point are replaced.
                    for (GPText t : (List<GPText>) (List) go.getScript().getPrimitives()) {
                        ((GFReference) t).setTextPoint(0, centreCoord);
                        ((GFReference) t).setTextPoint(1, last);
                        ((GFReference) t).getContoursList().get(0).setPoint(1, q);
                    }
                }
            }
            if (qwestVertex) {
                //перебрасываем также все скрипты контуров
                for (int k = 0; k < go.numContours(); k++) {
                    GraphicPrimitive contour = go.getContour(k);
                    if (contour instanceof GPText && !(contour instanceof GFReference)) {
                        Coordinate centerBound = go.getBoundWithoutTexts().getCenter().clone();
                        centerBound.setEditable(true);
                        // Plain text contours are placed 10 by 5 pixels from the object's center.
                        centerBound.move(10d / scale, 5d / scale);
                        Coordinate last = CoordinateFactory.newAdvancedCoordinate(centerBound.getX(), centerBound.getY() + 2);
                        last.setEditable(true);
                        contour.setPoint(0, centerBound);
                        contour.setPoint(1, last);
                    } else {
                        //каждый отдельный контур
                        for (int m = 0; m < contour.numPoints(); m++) {
                            Coordinate p = contour.getPoint(m);

                            //привязка точки
                            if (p.getPointScript() != null) {
                                Coordinate p2 = CoordinateFactory.newAdvancedCoordinate(p.getX(), p.getY());
                                p2.setEditable(true);

                                // Vertex labels are placed 10 by 4 pixels from their vertex, so 10
                                // and 4 map units at scale 1.
                                p2.move(10d / scale, 4d / scale);

                                Coordinate last = CoordinateFactory.newAdvancedCoordinate(p2.getX(), p2.getY() + 2);
                                last.setEditable(true);

                                p.getPointScript().setPoint(0, p2);
                                p.getPointScript().setPoint(1, last);
                            }
                        }
                    }
                }
            }
        }
        return objects;
    }

    /**
     * Nine empty slots are created up front so bookmarks can be addressed by number.
     */
    private void initBookmarks() {
        //Создаем 9 незаполненных закладок
        for (int i = 0; i < 9; i++) {
            bookmarks.add(new Bookmark());
        }
    }

    /**
     * Установка закладки на текущей позиции с заданным именем и номером цифровой клавиши
     * @param label имя закладки
     * @param number номер цифровой клавиши от 0 до 9
     */
    public void createBookmark(String label, int number) {
        // Only one slot is appended when the number is out of range, so the number may be at most
        // the current size. The center is copied so later moves of the view do not change the
        // bookmark.
        if (number >= bookmarks.size()) {//Номер за пределами списка - добавляем закладку
            bookmarks.add(new Bookmark());
        }
        bookmarks.get(number).setBookmark(CoordinateFactory.newAdvancedCoordinate(this.center.getX(), this.center.getY()), this.scale, label);
    }

    public void gotoBookmark(int number) {
        // Numbers past the list are ignored. A filled bookmark overwrites the current center in
        // place and sets scale directly, which skips the text recalculation done by setScale.
        if (number >= bookmarks.size()) {
            return;
        }
        Bookmark bkmrk = bookmarks.get(number);
        if (!bkmrk.isEmpty()) {
            center.setX(bkmrk.getCenter().getX());
            center.setY(bkmrk.getCenter().getY());
            this.scale = bkmrk.getScale();
        }
    }

    public String bookmarksToString() {
        // Each bookmark is written as "bookmark:" followed by its text and a ';'.
        StringBuilder bi = new StringBuilder();
        for (Bookmark b : bookmarks) {
            bi.append("bookmark:").append(b.toString()).append(';');
        }
        return bi.toString();
    }

    public List<Bookmark> bookmarksFromString(String s) {
        // Null keeps the current list; any other string replaces it with the parsed bookmarks.
        if (s == null) {
            return this.bookmarks;
        }
        bookmarks = new ArrayList<Bookmark>();
        int sPos = "bookmark:".length();
        int eInd = sPos;
        // Example: "bookmark:A;bookmark:B;" yields "A" from the text between the first marker and
        // the ';' before the second, then "B" from the rest minus its final ';'. The string must
        // end with ';'.
        while ((eInd = s.indexOf("bookmark:", eInd)) > 0) {
            String bk = s.substring(sPos, eInd - 1);
            bookmarks.add(Bookmark.fromString(bk));
            eInd += "bookmark:".length();
            sPos = eInd;
        }

        String bk = s.substring(sPos, s.length() - 1);
        bookmarks.add(Bookmark.fromString(bk));

        return this.bookmarks;
    }

    /**
     * True as soon as any slot is filled.
     */
    public boolean isCreateBookmark() {
        for (Bookmark bookmark : bookmarks) {
            if (!bookmark.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public boolean containsGraphicObject(int objId) {
        // True if any layer has the object loaded.
        List<ClientLayerValue> layers = getLayers();
        for (ClientLayerValue layer : layers) {
            if (layer.getGraphicObject(objId) != null) {
                return true;
            }
        }
        return false;
    }


    public PropertyChangeCenter getMapChangeCenter() {
        return mapChangeCenter;
    }

    /**
     * Обновление сценариев в активном слое
     */
    public void updateAllTextsInActiveLayer() {
        // Only the active layer is recalculated; objects in other layers keep text bounds computed
        // for the old scale until updateAllTextsInAllLayers runs.
        updateLayerTexts(getActiveLayer());
    }

    /**
     * Обновление сценариев во всех слоях
     */
    public void updateAllTextsInAllLayers() {
        List<ClientLayerValue> layers = getLayers();

        for (ClientLayerValue layer : layers) {
            updateLayerTexts(layer);
        }
    }

    /**
     * Recomputes the text bounds of every script, text contour and vertex label of each loaded
     * object with the current draw parameters. The object's bound is then reset and the object is
     * written back to the read cache.
     */
    private void updateLayerTexts(ClientLayerValue layer) {
        if (layer != null) {
            List<GraphicObject> objects = layer.getAllGraphicObjects();
            for (GraphicObject object : objects) {
                if (object.getScript() != null) {
                    List<GPText> scripts = (List<GPText>) (List) object.getScript().getPrimitives();
                    for (GPText script : scripts) {
                        if (script instanceof GFReference) {
                            ((GFReferenceRenderer) (Object) script.getRenderer(1)).calculateBound(getDrawParameters());
                        } else {
                            ((GPTextRenderer) (Object) script.getRenderer(1)).calculateBound(getDrawParameters());
                        }
                    }
                }
                //пересчитываем также границы текстов всех контуров
                for (int k = 0; k < object.numAllContours(); k++) {
                    GraphicPrimitive contour = object.getAllContour(k);
                    if (contour instanceof GPText) {
                        if (contour instanceof GFReference) {
                            ((GFReferenceRenderer) (Object) ((GFReference) contour).getRenderer(1)).calculateBound(getDrawParameters());
                        } else {
                            ((GPTextRenderer) (Object) contour.getRenderer(1)).calculateBound(getDrawParameters());
                        }
                    } else {
                        //каждый отдельный контур
                        for (int m = 0; m < contour.numPoints(); m++) {
                            Coordinate p = contour.getPoint(m);

                            //привязка точки
                            if (p.getPointScript() != null) {
                                ((GPTextRenderer) (Object) p.getPointScript().getRenderer(1)).calculateBound(getDrawParameters());
                            }
                        }
                    }
                }
                object.resetBound();
                // The editable flag is read before the cache write and reapplied to the object and
                // its children afterwards.
                boolean isEdited = object.isEditable();
                changeObjectInCache(object, layer.getId(), false);
                object.setEditableWithChilds(isEdited);
            }
        }
    }

    /**
     * Расставляет на объектах отображение номера сценирования, отображение номеров точек
     *
     * @param objects
     * @param mode              0 - включить, 1 - выключить, 2 - переключить
     * @param qwestText         логическое условие выполнения на тексте сценирвоаниия
     * @param QwestNumVertex    логическое условие выполнения на настройку нумерации точек
     */
    public void scriptOn(List<GraphicObject> objects, int mode, boolean qwestText, boolean QwestNumVertex) {
        // mode 0 turns display on, 1 off and 2 toggles it; other values change nothing. qwestText
        // applies it to script text of objects that have a script, and QwestNumVertex to vertex
        // numbering.
        for (GraphicObject o : objects) {
            if (o.getScript() != null) {
                if (qwestText) {
                    //Для выбранного объекта
                    if (o.getSettings(false) == null) {
                        o.setSettings(new ObjectSettings());
                    }

                    switch (mode) {
                        case 0:   //Включить
                            o.getSettings(false).setShowText(Boolean.TRUE);
                            break;
                        case 1: //Выключить
                            o.getSettings(false).setShowText(Boolean.FALSE);
                            break;
                        case 2: //переключить
                            o.getSettings(false).setShowText(!o.getSettings(false).getShowText(true));
                            break;
                    }
                }
            }
            if (QwestNumVertex) {
                //Сброс флагов отображения для выбранного объекта
                for (int k = 0; k < o.numContours(); k++) {
                    GraphicPrimitive primitive = o.getContour(k);
                    //каждый отдельный контур
                    for (int m = 0; m < primitive.numPoints(); m++) {
                        Coordinate point = primitive.getPoint(m);
                        if (point.getSettings(false) != null) {
                            ((CoordinateSettings) point.getSettings(false)).setDrawNum(null);
                        }
                    }
                    if (primitive.getSettings(false) != null) {
                        ((CoordinateSettings) primitive.getSettings(false)).setDrawNum(null);
                    }
                }
                //Для выбранного объекта
                if (o.getSettings(false) == null) {
                    o.setSettings(new ObjectSettings());
                }

                switch (mode) {
                    case 0:   //Включить
                        o.getSettings(false).setDrawNum(Boolean.TRUE);
                        break;
                    case 1:  //Выключить
                        o.getSettings(false).setDrawNum(Boolean.FALSE);
                        break;
                    case 2:  //переключить
                        o.getSettings(false).setDrawNum(!o.getSettings(false).getDrawNum(true));
                        break;
                }
            }
        }
    }

    /**
     * Gives each selected object a solid fill with a color from the painter. The first call on a
     * layer saves each object's id, fill type and first fill color in the layer's cache so
     * undoObjectPainter can restore them. A color already in colorPalette for that id takes
     * precedence.
     */
    public void doObjectPainter(int[] property, List<GraphicObject> selectedObjects) {
        ClientLayerValue activeLayer = getActiveLayer();
        boolean isNewPainting = activeLayer.painterCache == null;
        if (selectedObjects.size() > 0) {
            if (objectsPainter == null) {
                objectsPainter = new ObjectsPainter();
            }

            ArrayList<Integer> res = objectsPainter.getColors(property, selectedObjects.size());

            //Сохраним нужные настройки в кеш
            if (isNewPainting) {
                // Later calls keep the first saved values, so undo returns to the state before the
                // first painting.
                activeLayer.painterCache = new ArrayList<>();
            }
            for (int i = 0; i < selectedObjects.size(); i++) {
                GraphicObject obj = selectedObjects.get(i);

                if (isNewPainting) {
                    ArrayList listParam = new ArrayList();
                    //Id
                    listParam.add(obj.getGraphId());
                    //FillType
                    listParam.add(obj.getSettings(true).getFillType(true));
                    //FillColor1
                    listParam.add(obj.getSettings(true).getFillColor1(true));
                    activeLayer.painterCache.add(listParam);
                }

                if (obj.getSettings(false) == null) {
                    obj.setSettings(new ObjectSettings());
                }

                // Fill type 0 is set on every painted object; preparePalette records only objects
                // with this fill type.
                obj.getSettings(false).setFillType(0);
                int clr;
                if ((colorPalette != null) && colorPalette.containsKey(obj.getGraphId())) {
                    //Вытаскиваем из списка уже установленных цветов
                    clr = colorPalette.get(obj.getGraphId());
                } else {
                    clr = res.get(i);
                }
                obj.getSettings(false).setFillColor1(clr);
            }
        }
    }


    /**
     * Restores each cached object's fill type and color by id and then drops the cache; with no
     * cache it only leaves it null.
     */
    public void undoObjectPainter() {
        //Восстанавливаем исходные настройки из кеша
        ClientLayerValue activeLayer = getActiveLayer();
        if (activeLayer.painterCache != null) {
            for (int i = 0; i < activeLayer.painterCache.size(); i++) {
                ArrayList arr = activeLayer.painterCache.get(i);

                // Each entry holds [graph id, fill type, fill color], in the order doObjectPainter
                // stored them.
                int id = (Integer) arr.get(0);
                int fillType = (Integer) arr.get(1);
                int fillColor = (Integer) arr.get(2);

                GraphicObject obj = activeLayer.getGraphicObject(id);
                obj.getSettings(false).setFillType(fillType);
                obj.getSettings(false).setFillColor1(fillColor);
            }
        }
        activeLayer.painterCache = null;
    }


    /**
     * Uses the shared params as last set, without refreshing them, and collects the pieces of
     * every object.
     */
    public ArrayList<GraphicObject> cutLineLen(List<GraphicObject> selectedObjects, boolean joinLines, boolean formStartPoint, boolean removePoly) {
        ArrayList<GraphicObject> result = new ArrayList<GraphicObject>();
        for (GraphicObject obj : selectedObjects) {
            result.addAll(obj.cutLineLen(params, joinLines, formStartPoint, removePoly));
        }
        return result;
    }


    public List<GraphicObject> createBufferObjects(List<GraphicObject> selectedObjects, BufferParams bufferParams) {
        // Passes the union flag, buffer type and distance from the parameters to the shared math
        // instance.
        return GraphicMath.getStaticInstance().createBufferObject(selectedObjects, bufferParams.isUnion(), bufferParams.getBufferType(), bufferParams.getDistance());
    }


    public ArrayList<GraphicObject> createPointsCoords(List<GraphicObject> selectedObjects, int labelTransform, boolean labelPrefix,
                                                       boolean labelWithoutComma, String formatX, String formatY) {

        ArrayList<GraphicObject> result = new ArrayList<GraphicObject>();
        for (GraphicObject obj : selectedObjects) {
            // Collects the coordinate label objects produced for each selected object, using
            // refreshed draw parameters.
            result.addAll(obj.createPointsCoords(getDrawParameters(), labelTransform, labelPrefix, labelWithoutComma, formatX, formatY));
        }
        return result;
    }

    public CopyStyleManager getCopyStyleManager() {
        // Created on first request and then reused.
        if (copyStyleManager == null) {
            copyStyleManager = new CopyStyleManager();
        }
        return copyStyleManager;
    }

    public BorderObject getBorder() {
        return border;
    }

    public void setBorder(BorderObject border) {
        this.border = border;
    }

    /**
     * Показывать обрезающую рамку, образованную внутренней границей рамки оформления
     */
    public boolean isDrawBorder() {
        return drawBorder;
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    /**
     * Задает единицы измерения для расстояний
     *
     * @param meassureUnits
     */
    public void setMeassureUnits(int meassureUnits) {
        this.meassureUnits = meassureUnits;
    }

    public int getMeassureUnits() {
        return meassureUnits;
    }

    /**
     * Очистка кэшей и ресурсов карты
     */
    public void clearResources() {
        // Clears the static text and area renderer caches and each layer's script and classifier
        // resources. Afterwards the change center and update manager are null.
        GPTextRenderer.bim = null;

        if (mapChangeCenter != null) {
            mapChangeCenter.clearResources();
        }

        this.mapChangeCenter = null;
        this.updateActions = null;

        GPAreasRenderer.areasCache.clear();

        if (bpi != null) {
            bpi = null;
        }

        for (ClientLayerValue layer : getLayers()) {
            LayerSettings LSettings = (LayerSettings) layer.getSettings(false);
            if (LSettings != null) {
                ScriptSettings SSettings = LSettings.getScriptSettings(false);
                if (SSettings != null) {
                    if (SSettings.scriptValue != null) {
                        SSettings.scriptValue.clearResources();
                    }
                }

                ClssSettings ccSettings = LSettings.getClssSettings();
                if (ccSettings != null) {
                    ccSettings.clearResources();
                }
            }
        }
    }

    /**
     * Stored without copying; doObjectPainter reads colors from it by graph id.
     */
    public void setColorPalette(Map<Integer, Integer> colorPalette) {
        this.colorPalette = colorPalette;
    }

    /**
     * Подготавливает цветовую палитру (PointId - FillColor1)
     * на основе уже имеющегося значения и палитры на Map
     */
    public Map<Integer, Integer> preparePalette() {
        // Records the first fill color of every loaded object whose own settings use fill type 0,
        // keyed by graph id, adding to any existing palette.
        if (colorPalette == null) {
            colorPalette = new HashMap<Integer, Integer>();
        }
        List<ClientLayerValue> layers = this.getLayers();
        for (ClientLayerValue layer : layers) {
            List<GraphicObject> objects = layer.getAllGraphicObjects();
            for (GraphicObject object : objects) {
                //Запоминаем только для объектов с заливкой цветом
                if ((object.getSettings(false) != null) && (object.getSettings(false).getFillType(true).intValue() == 0)) {
                    colorPalette.put(object.getGraphId(), object.getSettings(false).getFillColor1(true));
                }
            }
        }
        return colorPalette;
    }

    public Settingsable getParent() {
        return parent;
    }

    public void setParent(Settingsable parentMap) {
        this.parent = parentMap;
    }

    public SessionInstanceInterface getSessionInstance() {
        return sessionInstance;
    }

    public ClientManagerFactory getClientManagerFactory() {
        return cmf;
    }

    /**
     * Returns null when the manager cannot be obtained; the exception is only printed.
     */
    public MetaModelClientManager getMetaModelManager(Object bankId) {
        try {
            return getClientManagerFactory().getManager(bankId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public CacheGraphicSourceFactory getCacheGraphicSourceFactory() {
        return cgsf;
    }

    /**
     * Имеет ли пользователь право на просмотр координат
     */
    public boolean canViewCoords() {
        // Asked from the metamodel once and cached; later calls return the cached answer even if
        // rights change.
        if (canRightsOnViewCoords == null) {
            try {
                canRightsOnViewCoords = getMetaModelManager(bankId).hasAccessOnRoleRight("RIGHT_REAL_COORDS");
            } catch (MetaException e) {
                e.printStackTrace();
            }
        }
        return canRightsOnViewCoords;
    }

    /**
     * Загрузка состояния дерева
     *
     * @param state сохраненное состояние дерева
     */
    public boolean loadTree(String state) {
        // Delegates to the layer tree.
        return layersTree.loadTree(state);
    }

    /**
     * Сохранение состояния дерева
     */
    public String saveTree() {
        // Delegates to the layer tree.
        return layersTree.saveTree();
    }

    /**
     * Очистка кэша
     *
     * @param layerId
     */
    public void clearCache(int layerId) {
        //Сохраним настройки активности и выделенности
        int activeId = -1;
        // Clears the read cache of one layer, or of every layer when layerId is below 0, while
        // keeping the selection. Selection and active object are saved as id pairs first and
        // looked up again afterwards.
        int activeLayId = -1;

        if (activeGraphicObject != null) {
            activeId = activeGraphicObject.getGraphId();
            activeLayId = ((ClientLayerValue) activeGraphicObject.getParent()).getId();
        }

        List<GraphicObject> gotsSel = getSelectedObjects(true);
        // Each row is [graph id, layer id] of one selected object.
        int[][] gotsSelIds = new int[gotsSel.size()][2];

        for (int i = 0; i < gotsSel.size(); i++) {
            GraphicObject g = gotsSel.get(i);
            gotsSelIds[i][0] = g.getGraphId();
            gotsSelIds[i][1] = ((ClientLayerValue) g.getParent()).getId();
        }

        activeGraphicObject = null;

        if (layerId > -1) {
            CacheGraphicSource source = getLayer(layerId).getGraphicSource(modelId, false, null);
            if (source != null) {
                source.clearCache(false);
            }
        } else {
            List<ClientLayerValue> layers = getLayers();
            for (ClientLayerValue layer : layers) {
                CacheGraphicSource source = layer.getGraphicSource(modelId, false, null);
                if (source != null) {
                    source.clearCache(false);
                }
            }
        }

        gotsSel.clear();

        if (gotsSelIds.length > 0) {
            for (int[] gotsSelId : gotsSelIds) {
                // Objects are fetched again by id after clearing the cache, and the list is passed
                // to selectObjects, which makes the first of them active.
                gotsSel.add(getGraphicObject(gotsSelId[1], gotsSelId[0]));
            }
        }
        selectObjects(gotsSel);

        // The saved active object is looked up again and made active, overriding the
        // first-selected choice made above.
        if (activeId > -1) {
            setActiveObject(getGraphicObject(activeLayId, activeId));
        }
    }

    public void setPcs(java.beans.PropertyChangeSupport pcs) {
        // The support is replaced in both cases; replacing an existing one also prints a warning.
        if (this.pcs == null) {
            this.pcs = pcs;
        } else {
            this.pcs = pcs;
            System.err.print("Warning: MMap.setPcs(..): Обычно нельзя переназначать PropertyChangeSupport\r\n");
        }
    }

    public java.beans.PropertyChangeSupport getPcs() {
        return pcs;
    }

    public boolean isInit() {
        return isInit;
    }

    public void onMessage(Object value) {
        // Payload is a list of [layer id, graph id]; that object is evicted from the layer's read
        // cache if a source exists.
        ArrayList data = (ArrayList) value;
        //[0] layerId
        //[1] graphid

        int layerId = (Integer) data.get(0);
        int graphid = (Integer) data.get(1);

        ClientLayerValue layer = getLayer(layerId);
        CacheGraphicSource cgs = layer.getGraphicSource(modelId, false, getCurrentCRS() == null ? null : getCurrentCRS().getId());
        if (cgs != null) {
            cgs.removeFromCache(graphid);
        }
    }

    public List<SC_CRS> getCRSList() {
        return crss;
    }

    /**
     * Пользовательская сисстема координат, на которой будет основаться все отображение карты.
     * Если на карте нет базовой системы координат, то возвращает null
     */
    public SC_SingleCRS getCurrentCRS() {
        return currentCRS;
    }

    /**
     * Возвращает true, если есть возможность создавать объекты в текущей системе координат
     */
    public boolean canCreateInCurrentCRS() {
        // True only when the active system is in the bank's input list.
        return inputCrss.contains(currentCRS);
    }

    /**
     * Возвращает true, в случае если может редактировать объект в текущей системе координат
     */
    public boolean canEditObjectInCurrentCRS(GraphicObject go) {
        // The default system can edit any object; otherwise the object must have been created in
        // the active system.
        if (currentCRS.getId().isDefault()) {
            return true;
        }
        return go.getCrsId().equals(currentCRS.getId());
    }

    private BankParamsInterface getBPI() {
        // Bank parameters are fetched once from the session and cached; null if there is no
        // session or the call fails.
        if (bpi == null) {
            try {
                if (sessionInstance != null) {
                    bpi = sessionInstance.getBankParamsRemote(bankId);
                }
            } catch (Throwable e) {
            	e.printStackTrace();
            }
        }
        return bpi;
    }
    
    public void setNullCRS(){
    	// Clears the active system.
    	currentCRS = null;
    }

    /**
     * Установка пользовательской системы координат
     */
    public void setCurrentCRS(SC_SingleCRS crs) {
        // Switches the active system while keeping the real scale and the geographic spot in view.
        // The selection is cleared, the center is converted, the image scale is recomputed for the
        // new system, and layer sources are reset. currentCRS is assigned last, because the
        // conversions need the old one.
        try {
            setActiveObject(null);

            clearSelection(true);

            //Поддержка масштаба
            double k = ProjectionTransform.imageScaleToReal(currentCRS, scale, center);

            // When neither side is the default system, the center is converted directly between
            // them.
            if (!currentCRS.getId().isDefault() && !crs.getId().isDefault()) {
                //Поддержка центра
                center = getBPI().convertCoordinate(center, currentCRS.getId(), crs.getId());
            } else {
                //нужно определить CRS
                if (lastPaintedGO != null) {
                    // With a default system on one side, the last painted object's system stands
                    // in for it; with no such object the center is kept unconverted.
                    SC_CrsId sourceCRSId = lastPaintedGO.getCrsId();
                    //Поддержка центра
                    if (crs.getId().isDefault()) {
                        //конвертуруем из активной в объекта
                        center = getBPI().convertCoordinate(center, currentCRS.getId(), sourceCRSId);
                    } else if (currentCRS.getId().isDefault()) {
                        //конвертуруем из объекта в активную
                        center = getBPI().convertCoordinate(center, sourceCRSId, crs.getId());
                    }
                }
            }

            //Если центр не удалось сконвертировать
            if (center == null) {
                // A failed conversion falls back to (0,0) rather than leaving the center null.
                center = CoordinateFactory.newAdvancedCoordinate(0, 0);
            }

            scale = ProjectionTransform.realScaleToImage(crs, k, center);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Сбрасываем источники данных слоев
        List<ClientLayerValue> layers = getLayers();
        for (int i = 0; i < layers.size(); i++) {
            ClientLayerValue lay = layers.get(i);
            // Layers with an existing source have it cleared and dropped, except standalone
            // sources, which are kept; their bound is reset so it is recomputed in the new system.
            if (lay.getGraphicSource(modelId, false, null) != null) {
                if (!(lay.getGraphicSource(modelId, false, null) instanceof StandaloneStrongCacheGraphicSource)) {
                    lay.getGraphicSource(modelId, false, null).clearCache(false);
                    lay.setGraphicSource(null);
                }
                lay.setBound(null);
            }
            lay.clearExternalGraphicSources();
        }

        currentCRS = crs;
    }

    /**
     * Конвертация координаты из указанной системы координат в активную
     *
     * @param coord исходная координата
     * @param crsId код исходной системы координат
     */
    public Coordinate convertCoordinateCRS(Coordinate coord, SC_CrsId crsId) {
        // Converts into the active system through the bank parameters; returns null when the
        // conversion fails.
        Coordinate coord2 = null;
        try {
            coord2 = getBPI().convertCoordinate(coord, crsId, currentCRS.getId());
        } catch (DDAException e) {
            e.printStackTrace();
        }
        return coord2;
    }

    /**
     * Метод возвращает список систем координат, между которыми изменилось отображение исходной карты
     */
    public List<SC_CRS> getChangedCRS() {
        // Two entries, old and new system, after init switched systems to find its start object;
        // otherwise null.
        return changedCRS;
    }

    /**
     * Задает последний нарисованный объект
     */
    protected void setLastPaintedGO(GraphicObject go) {
        // Used by setCurrentCRS as the source system when the default system is involved.
        lastPaintedGO = go;
    }

    public void clearScriptCache(Integer layerId, Integer graphId) {
        // Null layerId clears the script cache for graphId in every layer; otherwise only in that
        // layer.
        if (layerId == null) {
            List<ClientLayerValue> layers = getLayers();
            for (ClientLayerValue layer : layers) {
                LayerSettings lSettings = (LayerSettings) layer.getSettings(true);
                if (lSettings != null && lSettings.getScriptSettings(true) != null && lSettings.getScriptSettings(true).scriptValue != null) {
                    lSettings.getScriptSettings(true).scriptValue.clearScriptCache(graphId);
                }
            }
        } else {
            LayerSettings lSettings = (LayerSettings) getLayer(layerId).getSettings(true);
            if (lSettings != null && lSettings.getScriptSettings(true) != null && lSettings.getScriptSettings(true).scriptValue != null) {
                lSettings.getScriptSettings(true).scriptValue.clearScriptCache(graphId);
            }
        }
    }

    public void setExternalBankIds(List<Object> bankIds ) {
        // Copies the list, so later changes to the caller's list do not affect the map.
        this.externalBankIds = bankIds == null ? null : new ArrayList<Object>(bankIds);
    }

    public List<Object> getExternalBankIds() {
        return externalBankIds;
    }

    public String getBankUnionString() {
        // A map without external banks is identified by its bank id; otherwise by the group, e.g.
        // group 7 gives "g7".
        return externalBankIds == null || externalBankIds.size() == 0 ? String.valueOf(bankId) : "g" + bankGroup;
    }

    public int getMaxLayerId() {
        // Returns the largest layer id, or 0 when no id is positive.
        int maxLayer = 0;
        List<ClientLayerValue> layers = getLayers();
        for (ClientLayerValue layer : layers) {
            if (layer.getId() > maxLayer) {
                maxLayer = layer.getId();
            }
        }
        return maxLayer;
    }

    /**
     * Reassigns each object to the layer that holds its bank: the layer or its pair with the
     * opposite id. A positive bank id marks the layer holding the active bank, and the pair holds
     * the external banks.
     */
    public void changeActiveBankForUnsavedObjects(List<GraphicObject> objects) {
        for (GraphicObject object : objects) {
            ClientLayerValue lay = (ClientLayerValue) object.getParent();
            ClientLayerValue extLay = getLayer( - (lay.getId()));

            if ((Integer) lay.getBankId() > 0) {
                if (object.bankId == ((Integer) lay.getBankId()).intValue()) {
                    object.setParent(lay);
                } else {
                    object.setParent(extLay);
                }
            } else {
                if (object.bankId == ((Integer) extLay.getBankId()).intValue()) {
                    object.setParent(extLay);
                } else {
                    object.setParent(lay);
                }
            }
        }
    }

    public void changeActiveBankById(Object bankId) {
        // The requested bank leaves the external list and the current one joins it before bankId
        // is replaced, so externalBankIds must be set.
        externalBankIds.remove(bankId);
        externalBankIds.add(this.bankId);
        this.bankId = bankId;
        // Cached bank parameters belong to the old bank, so they are dropped and reloaded for the
        // input coordinate systems.
        bpi = null;

        try {
            this.inputCrss = getBPI().getCrsListInput();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Сбрасываем закэшированное имя банка
        bankName = null;

        List<ClientLayerValue> layers = getLayers();
        for (int i = 0; i < layers.size(); i++) {
            ClientLayerValue lay = layers.get(i);

            //Автономный источник не переключаем
            if (lay.getGraphicSource(modelId, false, null) instanceof StandaloneStrongCacheGraphicSource) {
                continue;
            }

            //Слой внешнего банка
            if ((Integer) lay.getBankId() < 0) {
                continue;
            }

            if (lay instanceof FilterClientLayerValue) {
                continue;
            }

            //Ищем парный слой внешних банков
            for (int m = 0; m < layers.size(); m++) {
                ClientLayerValue lay2 = layers.get(m);
                // The paired layer has the opposite id and holds the external banks' sources and
                // settings.
                if (lay2.getId() == -lay.getId()) {
                    if (lay2 == lay) continue;

                    // Sources are swapped: the old main source moves into the pair's external
                    // sources and the new bank's external source becomes the main source, both
                    // with their caches cleared.
                    CacheGraphicSource oldSource = lay.getGraphicSource(modelId, false, null);
                    CacheGraphicSource newSource = lay2.getExternalGraphicSource(modelId, bankId, false);

                    //Старый источник переносим во внешние
                    if (oldSource != null) {
                        lay2.setExternalGraphicSource(oldSource, lay.getBankId());
                        oldSource.clearCache(false);
                    }
                    lay.setGraphicSource(newSource);

                    //Новый источник убираем из внешних
                    if (newSource != null) {
                        lay2.removeExternalGraphicSource(bankId);
                        newSource.clearCache(false);
                    }

                    // The script and classifier settings of both layers are re-targeted: the main
                    // layer to the new bank, the pair to the old one.
                    LayerSettings lSettings = (LayerSettings) lay.getSettings(false);
                    lSettings.getScriptSettings(false).scriptValue.setBankId(bankId);
                    ScriptValue scriptValue2 = ((LayerSettings) lay2.getSettings(false)).getScriptSettings(false).scriptValue;
                    scriptValue2.setBankId(lay.getBankId());

                    ClssSettings cSettings = lSettings.getClssSettings();
                    cSettings.setBankId(bankId);
                    ClssSettings cSettings2 = ((LayerSettings) lay2.getSettings(false)).getClssSettings();
                    cSettings2.setBankId(lay.getBankId());

                    // Per-bank classifier maps are swapped between the two layers so each bank's
                    // entry follows its bank.
                    Map clss = cSettings.getBankIdToClssMap();
                    Map clss2 = cSettings2.getBankIdToClssMap();
                    Map oldClss = (Map) clss.get(lay.getBankId());
                    Map newClss = (Map) clss2.get(bankId);

                    if (oldClss != null) {
                        clss.remove(lay.getBankId());
                        clss2.put(lay.getBankId(), oldClss);
                    }
                    if (newClss != null) {
                        clss2.remove(bankId);
                        clss.put(bankId, newClss);
                    }

                    // The per-bank graph id maps are swapped the same way.
                    Map scr = cSettings.getBankIdToGraphIdMap();
                    Map scr2 = cSettings2.getBankIdToGraphIdMap();
                    Map clScr = (Map) scr.get(lay.getBankId());
                    Map nScr = (Map) scr2.get(bankId);

                    if (clScr != null) {
                        scr.remove(lay.getBankId());
                        scr2.put(lay.getBankId(), clScr);

                    }

                    if (nScr != null) {
                        scr2.remove(bankId);
                        scr.put(bankId, nScr);
                    }

                    // Both classifier settings are marked uninitialized so they are built again
                    // for their new banks.
                    cSettings.setInited(false);
                    cSettings2.setInited(false);

                    // The pair's external bank list is updated, then the main layer takes the new
                    // bank id.
                    lay2.getExternalBankIds().add(lay.getBankId());
                    lay2.getExternalBankIds().remove(bankId);
                    lay.changeBankId(bankId);
                }
            }
        }
    }


    public void changeActiveBankByNum(int index) {
        // index is a position in externalBankIds; since the switch edits that list, the same index
        // may refer to another bank afterwards.
        changeActiveBankById(externalBankIds.get(index));
    }

    public List<String> getExtBankNames() {
        // Bank names in externalBankIds order, read through the manager of the current bank; empty
        // when there are no external banks.
        MetaModelClientManager mcm = getMetaModelManager(bankId);
        if (externalBankIds == null) {
            return new ArrayList<String>(0);
        } else {
            List<String> names = new ArrayList<String>(externalBankIds.size());
            for (Object externalBankId : externalBankIds) {
                names.add(BankValue.getBank(externalBankId, mcm).getName());
            }
            return names;
        }
    }

    public boolean isRoundCoords() {
        return roundCoords;
    }

    public void setRoundCoords(boolean roundCoords) {
        this.roundCoords = roundCoords;
    }

    public RGPParams createRGPParams() {
        // Builds remote report parameters from the current view: the scale is used as a fixed user
        // scale, the center and active system are copied, and editing of base objects is turned
        // off.
        RGPParams remoteParams = new RGPParams(bankId, modelId, -1);
        remoteParams.scale = getScale();
        remoteParams.x = getCenter().getX();
        remoteParams.y = getCenter().getY();
        remoteParams.scaleValue = new ScaleValue();
        remoteParams.scaleValue.scaleType = ScaleValue.USER_SCALE;
        remoteParams.scaleValue.userScale = getScale();
        remoteParams.scaleValue.defaultScale = getScale();
        remoteParams.crsId = getCurrentCRS().getId();
        remoteParams.getSettings(false).setCanEditBaseObjects(false);
        remoteParams.getSettings(false).setScaleType(ScaleValue.USER_SCALE);

        List<ClientLayerValue> vals = this.getOnLayers();
        // One set is created per visible layer, from the last layer to the first. Each set gets a
        // clone of the layer's settings with hiding off, fixed font size, script objects created
        // and no settings re-read.
        for (int i = vals.size() - 1; i >= 0; i--) {
            ClientLayerValue val = vals.get(i);
            RGPParams.GOSet set = remoteParams.createSet();
            set.layerSourceType = LayerSourceType.MetaModel;
            set.dataType = RGPParams.GOSet.LayerDataType.Zone;
            set.layerName = val.getName();
            set.layerId = val.getId();
            try {
                set.setSettings((PaintSettings) val.getSettings(true).clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            set.getSettings(true).setHid(false);
            set.getSettings(true).getTextSettings(true).setResizableFont(false);
            set.getSettings(true).getScriptSettings(true).scriptValue.setCreateScriptObject(true);
            set.needReadSettings = false;
            set.externalBankIds = val.getExternalBankIds();
        }
        return remoteParams;
    }

    public void setDrawProcessListener(ProcessListener drawProcessListener) {
        this.drawProcessListener = drawProcessListener;
    }

    public ProcessListener getDrawProcessListener() {
        return drawProcessListener;
    }

    @NotNull
    public ReportList getReportList(Object bankId) {
        // Created on first use; the reports for a given pair of current bank and requested bank
        // are built once and then reused.
        if (reportLists == null) {
            reportLists = new HashMap<Object, Map<Object, ReportList>>();
        }

        Map<Object, ReportList> bankReports = reportLists.get(this.bankId);
        if (bankReports == null) {
            bankReports = new HashMap<Object, ReportList>();
            reportLists.put(this.bankId, bankReports);
        }

        ReportList reports = bankReports.get(bankId);
        if (reports == null) {
            reports = new ReportList(getMetaModelManager(this.bankId), true, bankId, modelId);
            bankReports.put(bankId, reports);
        }
        return reports;
    }
}
