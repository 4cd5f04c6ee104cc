/*
 * Report graphic panel for editing map objects on a report page. It adds, changes and removes
 * objects in the map cache, recording each change as an undo operation on the parent
 * RGraphicPane's model; it also drives clipboard copy, cut and paste, keyboard nudging and
 * deletion, legend generation and colour palette files. The constructor wires the ActionManager as
 * mouse handler along with the inner key and focus listeners, and init must then set the source
 * type, session, factories, undo panel and property change center before editing. Paste, cut,
 * keyboard delete and the geometry tools all go through addFeature, addFeatures,
 * changeObjectInCache or removeObjectFormCache, which share mmap, the selection center and the
 * negative refId counter, and repaint through paint(PAINT_LAYER). clearResources drops the map,
 * selection and images and ends the panel's usable life.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphic2.manager.visual.LegendBar;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.LayerFactory;
import com.galsavex.wc.graphic2.model.StandaloneClientLayerValue;
import com.galsavex.wc.graphic2.model.change.PropertyChangeCenter;
import com.galsavex.wc.graphic2.model.moving.MovingCenter;
import com.galsavex.wc.graphic2.model.moving.event.MovingEvent;
import com.galsavex.wc.graphic2.model.selection.MapTreeModel;
import com.galsavex.wc.graphic2.model.selection.SelectionCenter;
import com.galsavex.wc.graphic2.report.actions.ActionManager;
import com.galsavex.wc.graphic2.report.actions.MenuActions;
import com.galsavex.wc.graphic2.report.model.BufferParams;
import com.galsavex.wc.graphic2.report.model.LegendParams;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.AreaPrimitive;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.ImageReader;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.Script;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.AreaSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ReferenceSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.graphicmodel.scale.ScaleValue;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.GFReferenceRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GPImageRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GPTextRenderer;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.report.RGraphicPane;
import com.galsavex.wc.report.RPane;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.ReportSelection;
import com.galsavex.wc.report.element.UndoOp;
import com.galsavex.wc.swing.FileFilters;
import com.galsavex.wc.swing.component.ColorBrightnessDialog;
import com.galsavex.wc.util.FontManager;
import com.galsavex.wc.util.Math2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Extends AbstractRGP; mmap, selectionCenter, movingCenter, menuActions, undo_redo, changeCenter,
 * rgpParams, backgroundImage and the toolbars are not declared here and come from that superclass,
 * and the methods below rely on them throughout.
 */
public class AbstractSpecificRGP extends AbstractRGP
{	
	private static final long serialVersionUID = 3329674120248896964L;

	protected LayerSourceType type;
	
        /**
         * Self reference used by the inner listener classes as AbstractSpecificRGP.this.it; it is
         * set in the constructor before any listener is registered.
         */
        private AbstractSpecificRGP it;
	/**
	 * Counter for ids of objects added through addFeature and addFeatures. It starts at -2 and
	 * this class only decreases it, skipping any id the map already holds, so generated ids stay
	 * negative and differ from each other.
	 */
	public int refId = -2; // Id генерируемых объектов(FEATURE)
	/**
	 * Offsets set through the setters and saved and restored by writeObject and readObject; this
	 * class does not apply them itself.
	 */
	protected int movingDeltaX, movingDeltaY;
	/**
	 * Pixel size of the legend panel from the last prepareLegendData run; both stay 0 until a
	 * legend has been prepared.
	 */
	private int legendPanelInitWidth, legendPanelInitHeight;
	
	private boolean forScript = true; // Для параметров вывода (расположение текста в скрипте). Если false, то относительно фигуры.
	private boolean forPoints = false;
	
	/**
	 * Mouse and mouse-motion handler registered by setEvents; its current mode also decides which
	 * action the Escape key cancels.
	 */
	public ActionManager actionManager;
	/**
	 * Created on the first call to getEiDialog and reused afterwards; colorBrightnessDialog is
	 * handled the same way by its getter.
	 */
	private ExportImportDialog eiDialog;
	private ColorBrightnessDialog colorBrightnessDialog;
	
	protected ScaleValue scaleValue = new ScaleValue();
	
	/**
	 * Tree model created lazily by getMapTreeModel and dropped again by clearResources.
	 */
	protected MapTreeModel mtm;
	
	protected Map gsMap;
	
	protected ClientManagerFactory cmf;
	
	protected CacheGraphicSourceFactory cgsf;
	
	protected SessionInstanceInterface sessionInstance;
	
	/**
	 * Created on the first getRGPParamsFrame call and kept for later calls.
	 */
	private RGPParamsFrame _rgpParamsFrame;
		
	/**
	 * Нарисовать ничего не нужно, только рамки, номенклатура...
	 */
	public static final int PAINT_NONE = 0;
		
	/**
	 * Прорисовать среднюю, верхнюю или произвольную подложку.
	 */
	public static final int PAINT_LAYER = 2;	
	
	/**
	 * Прорисовать все- и ничего лишнего.
	 */
	public static final int PAINT_ALL = 3;
	
    /**
     * Registers the action manager as mouse handler and the inner key and focus listeners. The
     * panel is not ready for editing until init has been called.
     */
    public AbstractSpecificRGP()
	{
		super();
		
		// Assigned first because the key and focus listeners created below reach the panel through
		// it.
		this.it = this;
		
		actionManager = new ActionManager();
		
		setEvents(true);
		
		// Without focusability the panel would not receive the key events that myKey handles.
		setFocusable(true);
		addKeyListener(new myKey());
		addFocusListener(new myFocus());
	}
    
	/**
	 * @param type	Тип источника.
	 * @param rgpParams	Параметры паспорта.
	 * @param cols Число колонок на паспорте.
	 * @param rows Число рядов на паспорте.
	 */
	public void init (LayerSourceType type, RGPParams rgpParams, int cols, int rows, Map edMap,  SessionInstanceInterface sessionInstance, ClientManagerFactory cmf, CacheGraphicSourceFactory cgsf, boolean needInitGraphicButtons)
	{
        // Only the grid size goes to the base class; the other arguments are stored below.
        // changeCenter must exist before menuActions.init receives it.
        super.init(cols, rows);
        
        this.type = type;
        
        this.sessionInstance = sessionInstance;
        
        this.cmf = cmf;
        this.cgsf = cgsf;
        
        // Binds the undo/redo handler to this panel so recorded operations can act on it.
        undo_redo.setPanel(this);
        
        changeCenter = new PropertyChangeCenter(this);
        
        menuActions.init(this, changeCenter);
        
        initToolbar = true;
		
	}
    
    public void paintComponent(Graphics g)
    {
        // The scale is recalculated before every repaint; a failure is printed and the base
        // painting still runs.
        try {
            this.calculateScale();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        super.paintComponent(g);
    }

    /**
     * Empty here, so calling it does nothing unless a subclass overrides it.
     */
    public void initMap (RGPParams rgpParams, Map edMap, boolean needGraphicButtons) {
    }
	
    /**
     * Подключение или отключение обработчика мыши.
     */
	protected void setEvents(boolean flag)
	{
		// true registers actionManager for mouse and motion events, false removes it. AWT does not
		// filter duplicate listeners, so calling with true twice would deliver each event twice;
		// the constructor calls it once.
		if (flag)
		{
			addMouseListener(actionManager);
			addMouseMotionListener(actionManager);
		}
		if (!flag)
		{
		    removeMouseListener (actionManager);
		    removeMouseMotionListener(actionManager);
		}	    
	}
	
	
	
	public void onCopy () 
	{
		// Only clears the current selection through the selection listener; a null
		// selectionCenter, as left by clearResources, makes this a no-op.
		if (selectionCenter != null) {
			selectionCenter.listener.unSelectObjects(selectionCenter.stm);
		}
	}
	
	
	/**
	 * Empty hook that declares GraphicException so overrides may throw it.
	 */
	public void initGraphicSourceInterface() throws GraphicException 
	{
    }
	
	
    /**Записываем данные в выходной поток*/
	public void writeObject(ObjectOutputStream e) throws IOException
    {
		System.out.println ("AbstractSpecificRGP WRITE!!!");
		
		// After the superclass data come creatingFeature, the two moving deltas and then clv.
		// readObject must read them in exactly this order, or the stream falls out of step.
		super.writeObject(e);

	    e.writeObject(creatingFeature);  
	    
	    e.writeInt(movingDeltaX);
	    e.writeInt(movingDeltaY);
	    
	    e.writeObject(clv);
    }

    /**
     * Читаем данные из входного потока
     */
    public void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException
    {
    	System.out.println ("AbstractSpecificRGP READ!!!");
    	
    	super.readObject(s);
    	
    	creatingFeature = (GraphicObject)s.readObject();
    	
    	movingDeltaX = s.readInt();
    	movingDeltaY = s.readInt();
    	
    	// The value read here is cast to StandaloneClientLayerValue, so a stream holding an object
    	// of another type at this position fails with ClassCastException.
    	clv = (StandaloneClientLayerValue)s.readObject();
   }
    
    
    // get
    
    
    
    public PropertyChangeCenter getChangeCenter()
    {
    	return changeCenter;
    }
    
    public MenuActions getMenuActions()
    {
    	return menuActions;
    }
    
    
    // set
    
    
    
    public void setMovingDeltaX(int dX)
    {
    	movingDeltaX = dX;
    }
    
    public void setMovingDeltaY(int dY)
    {
    	movingDeltaY = dY;
    }
    
    
    // get
    
    
    
    public int getMovingDeltaX()
    {
    	return movingDeltaX;
    }
    
    public int getMovingDeltaY()
    {
    	return movingDeltaY;
    }


    public void setEditMode (boolean flag) 
    {
    	super.setEditMode(flag);
    	
    	// When edit mode is switched on, the selection viewer of the enclosing frame is pointed at
    	// this panel; switching it off leaves the viewer as it was.
    	if(flag)
    	{
    		selectionCenter.getSelectionViewer(JOptionPane.getFrameForComponent(it)).setSource(it);
    	}
    }
    
    
    public void removeObjectFormCache(GraphicObject object, int layerId)
    {
    	// An undo step is recorded only when the direct parent is an RGraphicPane. Its undo
    	// arguments are the object, the layer id, this panel, a clone of the map centre and the
    	// scale, and its redo list is empty. The cache removal below happens either way.
    	if (this.getParent() instanceof RGraphicPane)
    	{
	    	RGraphicPane rp = (RGraphicPane)this.getParent();
	    	
	    	ArrayList opArgs = new ArrayList(5); // Для undo
	    	opArgs.add(object);
	    	opArgs.add(new Integer(layerId));
	    	opArgs.add(it);
	    	opArgs.add(mmap.getCenter().clone());	    	
	    	opArgs.add(new Double(mmap.getScale()));
	    	
	    	ArrayList nullArgs = new ArrayList(0); // Нулевые для redo
	    	
	    	UndoOp op = new UndoOp(rp.getModel(),UndoOp.Code.GraphicRemoveFeature,opArgs,nullArgs);
	    	rp.getModel().getUndoManager().addOp(op);
    	}
    	
    	// Called with false and then with true, so both variants of the cache removal run for the
    	// object.
    	mmap.removeObjectFromCache(object, false);
    	mmap.removeObjectFromCache(object, true);
    }
    
    
    public void changeObjectInCache(GraphicObject objectOld, GraphicObject objectNew, int layerId)
    {
    	// Undo keeps objectOld and redo keeps a clone of objectNew taken now. Each list also holds
    	// the layer id, this panel, a map centre clone and the scale.
    	if (this.getParent() instanceof RGraphicPane)
    	{
	    	RGraphicPane rp = (RGraphicPane)this.getParent();
	    	
	    	ArrayList opArgs = new ArrayList(5); // Для undo
	    	opArgs.add(objectOld);
	    	opArgs.add(new Integer(layerId));
	    	opArgs.add(it);
	    	opArgs.add(mmap.getCenter().clone());
	    	opArgs.add(new Double(mmap.getScale()));
	    	
	    	ArrayList nullArgs = new ArrayList(5); // Для redo
	    	nullArgs.add(objectNew.clone());
	    	nullArgs.add(new Integer(layerId));
	    	nullArgs.add(it);
	    	nullArgs.add(mmap.getCenter().clone());	    	
	    	nullArgs.add(new Double(mmap.getScale()));
	    	
	    	UndoOp op = new UndoOp(rp.getModel(),UndoOp.Code.GraphicEditFeature,opArgs,nullArgs);
	    	rp.getModel().getUndoManager().addOp(op);
    	}
    	
    	// The editable flag is read before the cache update and reapplied to the object and its
    	// children afterwards, so the object ends with the editability it had before the call.
    	boolean editableFlag = objectNew.isEditable();
    	
    	mmap.changeObjectInCache(objectNew, layerId, true);
    	
    	objectNew.setEditableWithChilds(editableFlag);
    }
    
    
    public void changeObjectsInCache(List<GraphicObject> objects, List<GraphicObject> objectsResult, int layerId)
    {
    	// If either list is empty, no undo step is recorded and the cache is not touched. For
    	// example, two objects with an empty result list return at once.
    	if (objects.size() == 0 || objectsResult.size() == 0)
    	{
    		return;
    	}
    	
    	if (this.getParent() instanceof RGraphicPane)
    	{
    		// Redo gets clones of the results, taken before the cache update below, while undo
    		// holds the caller's objects list itself.
    		List clObjectsResult = new ArrayList();
    		
    		for (int i = 0; i < objectsResult.size(); i++)
    		{
    			clObjectsResult.add(objectsResult.get(i).clone());
    		}
    		
	    	RGraphicPane rp = (RGraphicPane)this.getParent();
	    	
	    	// Same five-entry layout as changeObjectInCache, with lists in place of single
	    	// objects.
	    	ArrayList opArgs = new ArrayList(3); // Для undo
	    	opArgs.add(objects);
	    	opArgs.add(new Integer(layerId));
	    	opArgs.add(it);
	    	opArgs.add(mmap.getCenter().clone());
	    	opArgs.add(new Double(mmap.getScale()));
	    	
	    	ArrayList nullArgs = new ArrayList(3); // Для redo
	    	nullArgs.add(clObjectsResult);	    	
	    	nullArgs.add(new Integer(layerId));
	    	nullArgs.add(it);
	    	nullArgs.add(mmap.getCenter().clone());
	    	nullArgs.add(new Double(mmap.getScale()));
	    	
	    	UndoOp op = new UndoOp(rp.getModel(),UndoOp.Code.GraphicEditFeature,opArgs,nullArgs);
	    	rp.getModel().getUndoManager().addOp(op);
    	}
    	
    	// Each result is written to the cache in list order, and its editable flag is kept as in
    	// changeObjectInCache.
    	for (int i = 0; i < objectsResult.size(); i++)
    	{
    		GraphicObject objectNew = objectsResult.get(i);
    		
    		boolean editableFlag = objectNew.isEditable();    	
    	
    		mmap.changeObjectInCache(objectNew, layerId, true);
    	
    		objectNew.setEditableWithChilds(editableFlag);
    	}
    }
    
    
    public void addFeature(GraphicObject object)
    {
    	// Adds one object to the active layer. The object is detached from the cache, given the
    	// next free negative id, recorded for undo, cached, linked to the layer script, marked
    	// editable and, under a filter, added to the filter mask.
    	ClientLayerValue layer = this.mmap.getActiveLayer(); // Имеет ID
    	
    	object.setParent(layer);
    	
    	mmap.removeObjectFromCache(object, false);
    	mmap.removeObjectFromCache(object, true);    	
    	
    	// Example: with refId at -2 and ids -2 and -3 already in the map, the loop stops at -4 and
    	// the object gets -4. refId stays at -4, so the next call tests -4 again and moves past
    	// it.
    	while (mmap.containsGraphicObject(refId))
    	{
    		refId--;
    	}
	    	
	    object.setGraphId(refId);
    	
    	// The same list serves as undo and redo arguments: object, layer id, panel, centre clone
    	// and scale. The undo step is recorded before the object enters the cache.
    	if (this.getParent() instanceof RGraphicPane)
    	{
    		RGraphicPane rp = (RGraphicPane)this.getParent();
	    	
	    	ArrayList undoArgs = new ArrayList(5); // Для undo
	    	undoArgs.add(object);
	    	undoArgs.add(new Integer(layer.getId()));
	    	undoArgs.add(it);
	    	undoArgs.add(mmap.getCenter().clone());
	    	undoArgs.add(new Double(mmap.getScale()));
	    	
	    	ArrayList redoArgs = undoArgs; // redo adds the same objects back	    	
	    	
	    	UndoOp op = new UndoOp(rp.getModel(), UndoOp.Code.GraphicCreateFeature, undoArgs, redoArgs);
	    	rp.getModel().getUndoManager().addOp(op);
    	}
    	
    	// Добавляем в слоевой кэш.
		mmap.addObjectToCache(object, layer.getId(), true);
				
		// The layer's common script is applied only when both the layer's script settings and the
		// object carry a script. getSettings(true) is cast to LayerSettings on each access.
		if ( ((LayerSettings)layer.getSettings(true)).getScriptSettings(true).scriptValue != null && object.getScript() != null)
		{
			((LayerSettings)layer.getSettings(true)).getScriptSettings(true).scriptValue.setCommonScript(object, object.getScript().getScriptText());
		}
		
    	// Set after caching, so the new object and its children end up editable whatever their
    	// prior state.
    	object.setEditableWithChilds(true);
    	
        // Если активен фильтр скрывающий объекты - добавляем этот объект автоматически в маску
        if (layer.getFilter() != null)
        {
            layer.getFilter().getFilterMask().add(new Integer(object.getGraphId()));
        }
    }
    
    public void addFeatures(List<GraphicObject> features, int layerId)
    {
    	ClientLayerValue layer;
    	
    	// A layerId of zero or more selects that layer; a negative one, such as the -1 passed by
    	// cutLineLen, selects the active layer.
    	if (layerId > -1)
    	{
    		layer = this.mmap.getLayer(layerId);
    	}
    	else
    	{
    		layer = this.mmap.getActiveLayer(); // Имеет ID
    	}
    	
    	// Each feature takes its id from the shared refId counter and is then parented, cached,
    	// linked to the layer script, made editable and added to a filter's mask, as in addFeature
    	// but without the prior cache removal.
    	for (int i = 0; i < features.size(); i++)
    	{
    		GraphicObject object = features.get(i);
	    	
	    	while (mmap.containsGraphicObject(refId))
	    	{
	    		refId--;
	    	}
	    	
		    object.setGraphId(refId);
    		
    		object.setParent(layer);
    		
	    	// Добавляем в слоевой кэш.
			mmap.addObjectToCache(object, layer.getId(), true);
			
	    	if ( ((LayerSettings)layer.getSettings(true)).getScriptSettings(true).scriptValue != null && object.getScript() != null)
	    	{
	    		((LayerSettings)layer.getSettings(true)).getScriptSettings(true).scriptValue.setCommonScript(object, object.getScript().getScriptText());
	    	}
	    	
	    	object.setEditableWithChilds(true);
	    	
	        // Если активен фильтр скрывающий объекты - добавляем этот объект автоматически в маску
	        if (layer.getFilter() != null)
	        {
	            layer.getFilter().getFilterMask().add(new Integer(object.getGraphId()));
	        }
    	}
    	
    	// One undo step covers the whole batch and is recorded after all features are cached. The
    	// features list itself is stored as both undo and redo argument.
    	if (this.getParent() instanceof RGraphicPane)
    	{
    		RGraphicPane rp = (RGraphicPane)this.getParent();
    		
	    	ArrayList undoArgs = new ArrayList(5); // Для undo
	    	undoArgs.add(features);
	    	undoArgs.add(new Integer(layer.getId()));
	    	undoArgs.add(it);
	    	undoArgs.add(mmap.getCenter().clone());
	    	undoArgs.add(new Double(mmap.getScale()));
	    	
	    	ArrayList redoArgs = undoArgs; // redo adds the same objects back
	    	
	    	UndoOp op = new UndoOp(rp.getModel(), UndoOp.Code.GraphicCreateFeature, undoArgs, redoArgs);
	    	rp.getModel().getUndoManager().addOp(op);
    	}
    }
    
    public MapTreeModel getMapTreeModel()
    {
    	// The model object is created only once, but it is rebuilt from the current map on every
    	// call, so the returned tree reflects the map as it is at call time.
    	if (this.mtm == null)
    	{
    		this.mtm = new MapTreeModel(null);
    	}

    	this.mtm.createMapTreeModel(this.mmap);
    	
    	return this.mtm;
    }
    
    
    public MovingCenter getMovingCenter()
    {
    	return movingCenter;
    }
    
    
    public SelectionCenter getSelectionCenter()
    {
    	return selectionCenter;
    }
    
    
    public ScaleValue getScaleValue()
    {
    	return scaleValue;
    }
    
    
    public int getLegendPanelInitWidth()
    {
    	return legendPanelInitWidth;
    }
    
    
    public int getLegendPanelInitHeight()
    {
    	return legendPanelInitHeight;
    }
    
    public boolean isLegendBarVisible()
    {
    	// Visibility is the pressed state of the legend menu action, so this getter and
    	// setLegendBarVisible share that single state.
    	return menuActions.getLegendAction().isPressed();
    }
    
    public void setLegendBarVisible(boolean flag)
    {
    	menuActions.getLegendAction().setPressed(flag);
    }
    
     /**
     * Настройка шрифта для текста легенды
     *
     */
    private void setFontForLegendItem(TextSettings textSettings, LegendParams params) {
        // Legend text becomes black with the legend font; the only caller checks first that the
        // font is non-null.
        textSettings.setTextColor(Color.BLACK.getRGB());
        textSettings.setTextFont(params.getFont());
    }
    
    /**
     * Подготовка набора объектов легенды для заданного в параметрах масштаба.
     * @param params Параметры легенды.
     * @return Набор объектов легенды для заданного в параметрах масштаба
     */
    private List<GraphicObject> prepareLegendData(LegendParams params) {        	         
    	// Builds the legend in two passes and then lays it out. The first pass makes one item per
    	// map layer, the second one item per on-screen symbol style not yet listed, and the layout
    	// places every item in a column and adds a title object last. currentId numbers the items
    	// from 1, and settingsList collects the styles already shown so repeats are skipped.
    	int currentId = 1;
        GraphicObject itemObject;
        java.util.List<PaintSettings> settingsList = new ArrayList<PaintSettings>();
        List<GraphicObject> legendObjects = new ArrayList<GraphicObject>();

        // Добавляем в легенду слои паспорта.
        List lcvs = mmap.getLayers();
        
        for (int i = 0; i < lcvs.size(); i++) {
            ClientLayerValue clv = (ClientLayerValue) lcvs.get(i);
            PaintSettings clvs = clv.getSettings(false);
            
            // Each layer item has a polygon swatch styled with the layer's settings and a
            // reference label that holds the layer name.
            itemObject = new GraphicObject(currentId++, new BoundRect(2));
            itemObject.setEditable(true);
            GFReference itemReference = new GFReference();
            ReferenceSettings itemSettings = new ReferenceSettings();
        	itemReference.setSettings(itemSettings);
        	
        	if (params.getFont() != null) {
                setFontForLegendItem(itemSettings, params);
            }
        	
        	itemReference.setEditable(true);
        	
        	String str = clv.getName();
        	
        	// Если нужно выводить площади...
            if (params.getAreaText() != null || params.getPerimeterText() != null) {
            	// Area and perimeter are summed over every object of the layer; the perimeter is
            	// measured in the map's current CRS.
            	double area = 0;
            	double perimeter = 0;
            	List<GraphicObject> objects = clv.getAllGraphicObjects();
            	
            	for (int c = 0; c < objects.size(); c++) {
            		area = area + objects.get(c).area();
            		perimeter = perimeter + objects.get(c).perimeter(mmap.getCurrentCRS());
            	}
            	
            	// Uses English locale, no grouping and exactly coordPrec decimals. Example:
            	// coordPrec 2 and a summed area of 1234.5 give "1234.50", so with area text "S="
            	// the label gains a space, "S=1234.50" and the unit suffix.
            	NumberFormat numb = NumberFormat.getInstance(Locale.ENGLISH);            	
        		numb.setMinimumFractionDigits(rgpParams.coordPrec);
        		numb.setMaximumFractionDigits(rgpParams.coordPrec);
        		numb.setGroupingUsed(false);
            	
        		if (params.getAreaText() != null) {
            		String areaStr = ' ' + params.getAreaText() + numb.format(area) + "кв.м.";        		
            		str = str + areaStr;
        		}
        		
        		if (params.getPerimeterText() != null) {
        			String perimeterStr = ' ' + params.getPerimeterText() + numb.format(perimeter) + "м.";        		
            		str = str + perimeterStr;
        		}
        		
            }

            itemReference.setText(str);
            Script itemScript = new Script(false);
            itemScript.setPrimitive(itemReference);
            itemObject.setScript(itemScript);

            itemObject.addContour(new GPPolygon(), true);
            itemObject.setSettings(new ObjectSettings());
            itemObject.getSettings(false).copySettings(clvs);
            // The layer's own settings are remembered, so on-screen objects drawn exactly in the
            // layer style produce no extra item.
            settingsList.add(clvs);
            
            // Only the layer's first object is tested. When the active layer's testDrawMode
            // returns 1 for it, the swatch switches to symbol mode with generalization limit 100.
            if (((ClientLayerValue) lcvs.get(i)).getAllGraphicObjects().size() > 0) {
            	GraphicObject vObject = ((ClientLayerValue) lcvs.get(i)).getAllGraphicObjects().get(0);
                if (this.mmap.getActiveLayer().testDrawMode(vObject, this.mmap.getDrawParameters()) == 1) {
                	itemObject.getSettings(false).setEnableSymbolMode(Boolean.TRUE);
                	itemObject.getSettings(false).setGeneralizationLimit(100);
                }
            }
            
            legendObjects.add(itemObject);
        }

        // Добавляем в легенду условные знаки с экрана.
        List visObjects = null;
        
        try {
			// On-screen objects feed the second pass; an exception while collecting them is
			// printed and not rethrown.
			visObjects = this.mmap.getOnScreenObjects();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        for (int i = 0; i < visObjects.size(); i++) {
            GraphicObject rootObject = (GraphicObject) visObjects.get(i);
            // ls holds the settings of the object's layer, and os starts as the object's own
            // settings.
            LayerSettings ls = (LayerSettings) rootObject.getParent().getSettings(false); // Настройки слоя
            ObjectSettings os = rootObject.getSettings(false); // Настройки отдельно взятого объекта
            ObjectSettings vos;
            boolean isAccept = true;
            
            // Проверим нужно ли добавить данный условный знак.
            for (int c = 0; c < settingsList.size(); c++) {
                vos = (ObjectSettings) settingsList.get(c);
                
                // With an active classifier (currentIndex above 0), the style to compare is
                // rebuilt for each object from classifier values keyed by graph id. Fill type,
                // fill colour, line type and line colour each fall back to the layer's value when
                // the classifier has none.
                if (ls != null && ls.getClssSettings().currentIndex > 0) {
                	os = new ObjectSettings();
                	
                	// 1. Проверка заливки.
                        int refId = rootObject.getGraphId();
                        Integer fillType = ls.getClssSettings().getFillType(refId);
                        
                        if (fillType != null) {
                            os.setFillType(fillType);
                        } else {
                            os.setFillType((ls.getFillType(true)));
                        }
                        
                        // 2. Определяем заливку
                        Integer fillColor = ls.getClssSettings().getFillColor(refId);
                        
                        if (fillColor != null) {
                            os.setFillColor1(fillColor);
                        } else {
                            os.setFillColor1(ls.getFillColor1(true));
                        }
                        
                        // 3. Определяем тип линии
                        Integer lineType = ls.getClssSettings().getLineType(refId);
                        
                        if (lineType != null) {
                            os.setLineType(lineType);
                        } else {
                            os.setLineType(ls.getLineType(true));
                        }
                        
                        // 4. Определяем цвет линии
                        Integer lineColor = ls.getClssSettings().getLineColor(refId);
                        
                        if (lineColor != null) {
                            os.setLineColor(lineColor);
                        } else {
                            os.setLineColor(ls.getLineColor(true));
                        }
                        
                        // 5. Устанавливаем владельца легенды 
                        os.setOwner(rootObject);
                        
                    // A match with any style already collected rejects the object.
                    if (vos.equals(os)) {
                        isAccept = false;
                        break;
                    }
                } else {
                	// Without a classifier, the object's own settings are compared, and an object
                	// with no settings of its own is not added.
                	if (rootObject.getSettings(false) != null) {
                		if (vos.equals(rootObject.getSettings(false))) {
                			isAccept = false;
                			break;
                		}
                	} else {
                		isAccept = false;
                		break;
                	}
                }
            }
            
            // Первый раз данный значок встречается на данном документе - добавим его в легенду.
            if (isAccept) {
            	// A new item gets a reference label with text alignment 1. Its text is the
            	// classifier name for the object's id when a classifier is active, otherwise the
            	// text of the first primitive of the object's script.
            	GraphicPrimitive legendPrimitive;
            	itemObject = new GraphicObject(currentId++, new BoundRect(2));
                itemObject.setEditable(true);
                GFReference itemLabel = new GFReference();
                itemLabel.setEditable(true);
                
                if (params.getFont() != null) {
                	itemLabel.getTextSettings().setTextColor(Color.BLACK.getRGB());
                    itemLabel.getTextSettings().setTextFont(params.getFont());
                }
                
                itemLabel.getTextSettings().setTextAligment(1);
                Script itemScript;

                if (ls != null && ls.getClssSettings().currentIndex > 0) {
                    String clssName = ls.getClssSettings().getClssName(rootObject.getGraphId());

                    if (clssName != null) {
                    	itemLabel.setText(clssName);
                    }
                }
                
                else if (rootObject.getScript() != null) {	
                	List vScript = rootObject.getScript().getPrimitives();
                	
                    if (vScript.size() > 0) {
                        itemLabel.setText(((GPText) vScript.get(0)).getText());
                    }
                }

                itemScript = new Script(false);
                itemScript.setPrimitive(itemLabel);
                itemObject.setScript(itemScript);
                itemObject.setSettings(new ObjectSettings());
                itemObject.getSettings(false).copySettings(os);

                // The swatch geometry follows the object: points if it has a GPPoints contour,
                // else a line if it has a GPLineString, else a polygon.
                if (rootObject.containsContour(GPPoints.class) != null) {
                	legendPrimitive = new GPPoints();
                } else {
                	if (rootObject.containsContour(GPLineString.class) != null) {
                		legendPrimitive = new GPLineString();
                	} else {
                		legendPrimitive = new GPPolygon();
                	}
                }
                
                itemObject.addContour(legendPrimitive);
                itemObject.getSettings(false).copySettings(os);

                if (this.mmap.getActiveLayer().testDrawMode(rootObject, this.mmap.getDrawParameters()) == 1) {
                	itemObject.getSettings(false).setEnableSymbolMode(Boolean.TRUE);
                	itemObject.getSettings(false).setGeneralizationLimit(100);
                }
                
                legendObjects.add(itemObject);
                // The accepted style joins settingsList, so later objects with the same style are
                // skipped.
                settingsList.add(os);
            }
        }

        // Вычисляем ширину и высоту одного ячейки легенды в сантиметрах в зависимости от масштаба.
        // Удельную ширину и высоту ячейки задаем в миллиметрах.
        double t = 1000 / params.getScale();
        // t is 1000 divided by the legend scale, and every millimetre size below is divided by it.
        // Example: scale 1000 gives t = 1, so the default cell is 5 by 4, and the parameter width
        // and height then replace it directly.
        double cellWidth = 5.0 / t;
        double cellHeight = 4.0 / t;

        if (params != null) {
            cellWidth = params.getWidth() / t;
            cellHeight = params.getHeight() / t;
        }

        // Example: width 5 and height 4 with t = 1 give xd = 7 and yd = 6. yd is the step between
        // rows, and xd is the offset of each label from its swatch.
        double xd = cellWidth + 2.0 / t; // Расстояние между текстовыми объектами
        double yd = cellHeight + 2.0 / t; // Расстояние между текстовыми объектами

        // Ширина и высота элементов в пикселях.
        legendPanelInitHeight = (int) ((legendObjects.size() * yd + 16.0 / t) * 2.834645669291339 * t);
        // Height grows with the item count plus a margin of 16 and width starts at 80. Both are
        // converted by 2.834645669291339 and multiplied back by t, so t cancels. Example: 3 items
        // with yd 6 and t 1 give (18 + 16) × 2.8346 = 96 after truncation, and width 226.
        legendPanelInitWidth = (int) (80.0 / t * 2.834645669291339 * t);
        
        // Площадь...
        if (params.getAreaText() != null) {
        	// Area and perimeter text each widen the panel by 20 before conversion, which is 56
        	// pixels after truncation, so both together turn 226 into 338.
        	legendPanelInitWidth += (int) (20.0 / t * 2.834645669291339 * t);
        }
        
        // Периметр...
        if (params.getPerimeterText() != null) {
        	legendPanelInitWidth += (int) (20.0 / t * 2.834645669291339 * t);
        }

        // Half the panel height and half the width are converted back with 0.35277777777777775,
        // the reciprocal of the earlier factor, negated, and offset by 6 and 4 to give the
        // starting point of the column. Example: height 96 and width 226 with t 1 give x ≈ -10.93
        // and y ≈ -35.86.
        double x = -((double) legendPanelInitHeight / 2) / t * 0.35277777777777775 + 6.0 / t;
        double y = -((double) legendPanelInitWidth / 2) / t * 0.35277777777777775 + 4.0 / t;
        double dHalf = 0, d = 0;
        
        // Вычислим высоту шрифта.
        double metric;
        
        if (params.getFont() == null) {
            // Measures the height of the letter N in the legend font, or in a 10-point serif font
            // when none is given, using the background image's render context. dHalf is that
            // height converted by the same factor, divided by t and quartered, and it shifts
            // labels within a row.
            metric = FontManager.getFont(Font.SERIF, Font.PLAIN, 10).getStringBounds("N", ((Graphics2D) this.backgroundImage.getGraphics()).getFontRenderContext()).getHeight();
        } else {
            metric = params.getFont().getStringBounds("N", ((Graphics2D) this.backgroundImage.getGraphics()).getFontRenderContext()).getHeight();
        }
        
        dHalf = 0.35277777777777775 * metric / t / 4;
        GraphicObject vObject;
        
        // Items are laid out from the end of the list, so the last item added takes row 0 and the
        // first layer item takes the highest row. The first coordinate advances by yd per row, and
        // the second spans the cell width.
        for (int c = 0; c < legendObjects.size(); c++) {
            vObject = legendObjects.get(legendObjects.size() - c - 1);
            vObject.getSettings(false).setShowText(Boolean.TRUE);
            
            GraphicPrimitive primitive = vObject.getContour(0);
            primitive.setEditable(true);
            
            // A polygon swatch is a cellHeight by cellWidth rectangle, a line swatch is a segment
            // across the cell width at half the cell height, and a point swatch is one point at
            // the cell centre.
            if (primitive instanceof GPPolygon) {
            	Coordinate coord = CoordinateFactory.newAdvancedCoordinate(x + yd * c, y);
            	coord.setEditable(true);
            	primitive.addPoint(coord);
            	coord = CoordinateFactory.newAdvancedCoordinate(x + yd * c + cellHeight, y);
            	coord.setEditable(true);
            	primitive.addPoint(coord);
            	coord = CoordinateFactory.newAdvancedCoordinate(x + yd * c + cellHeight, y + cellWidth);
            	coord.setEditable(true);
            	primitive.addPoint(coord);
            	coord = CoordinateFactory.newAdvancedCoordinate(x + yd * c, y + cellWidth);
            	coord.setEditable(true);
            	primitive.addPoint(coord);
            }
            
            if (primitive instanceof GPLineString) {
                Coordinate coord = CoordinateFactory.newAdvancedCoordinate(x + yd * c + cellHeight / 2, y);
            	coord.setEditable(true);
            	primitive.addPoint(coord);
            	coord = CoordinateFactory.newAdvancedCoordinate(x + yd * c + cellHeight / 2, y + cellWidth);
            	coord.setEditable(true);
            	primitive.addPoint(coord);
            }
            
            if (primitive instanceof GPPoints) {
                Coordinate coord = CoordinateFactory.newAdvancedCoordinate(x + yd * c + cellHeight / 2, y + cellWidth / 2);
            	coord.setEditable(true);
            	primitive.addPoint(coord);
            }

            // Coordinates are rounded to two digits after the swatch points are added and before
            // the labels are placed.
            vObject.roundCoords(2);

            if (vObject.getScript() != null) {
            	List lines = vObject.getScript().getPrimitives();

                // Each label gets two identical anchor points, dHalf into the row and xd to the
                // side of the swatch.
                for (int l = 0; l < lines.size(); l++) {
                    GPText line = (GPText) lines.get(l);
                    Coordinate coord = CoordinateFactory.newAdvancedCoordinate(x + (yd) * c + dHalf, y + xd);
                    line.addPoint(coord);
                    coord = CoordinateFactory.newAdvancedCoordinate(x + (yd) * c + dHalf, y + xd);
                    line.addPoint(coord);
                }
            }
        }
        
        // The title object carries the localized heading and is appended after all items. Its
        // first coordinate is half the panel height converted back, less 6.
        GraphicObject top = new GraphicObject();
        
        GPText text = new GPText();
        text.setEditable(true);
        String str = LocaleResources.getString("if_markers");
        text.setText(str);
        Coordinate coord = CoordinateFactory.newAdvancedCoordinate(((double) legendPanelInitHeight / 2) / t * 
        									0.35277777777777775 - 6.0 / t, y + 10.0 / t);
        text.addPoint(coord);
        coord = CoordinateFactory.newAdvancedCoordinate(((double) legendPanelInitHeight / 2) / t * 
        									0.35277777777777775 - 6.0 / t, y + 10.0 / t);
        text.addPoint(coord);
        
        if (params.getFont() != null) {
        	text.getTextSettings().setTextColor(Color.BLACK.getRGB());
            text.getTextSettings().setTextFont(params.getFont());
        }
        
        top.addContour(text, true);
        top.setEditable(true);
        legendObjects.add(top);
        
        return legendObjects;        
    }
    
    /**
     * Подготовка паспорта и среза для легенды.
     *  
     * @return Параметры для легенды.
     */
    public RGPParams getLegendRGPParams()
    {
    	// Паспорт заполняем результатами расчетов переданных настроек.
		RGPParams rgpParams = new RGPParams();
        
		// Returns null when the legend dialog is cancelled. Otherwise the new params get a legend
		// set only if this panel's own params contain a set named after the localized special
		// layer; if none does, params without sets are returned.
		rgpParams.state = RGPParams.State.Data;
		rgpParams.setCommon(false);
		
		LegendParamsDialog legendParamsDialog = new LegendParamsDialog(JOptionPane.getFrameForComponent(this));
		LegendParams legendParams = legendParamsDialog.workDialog(); // Параметры для формирования Легенды.
		    	
		if (legendParams == null) {
			return null;
		}
			
		// Пробег по сетам... ищем сет легенды...
		for (int s = 0; s < this.rgpParams.sets.size(); s++)
		{
			// The loop variable is reused: after the name check it is replaced by a fresh set from
			// the new params, so the panel's own set only serves as a marker and is not changed.
			RGPParams.GOSet set = this.rgpParams.sets.get(s);
			
			if (!set.layerName.equals(LocaleResources.getString("report.spec_layer")))
			{
				continue;
			}
			
			set = rgpParams.createGOSet();
			
			set.layerName = LocaleResources.getString("report.spec_layer");
			set.tableId = set.layerName; // Не имеет реальной таблицы...
			set.dataType = RGPParams.GOSet.LayerDataType.Zone;
			set.layerSourceType = LayerSourceType.Standalone;
						
			List features = prepareLegendData(legendParams);
				
			// The legend layer is a Standalone layer built from the new set with this map's model
			// and bank ids. It is made active, and its id is stored back in the set.
			ClientLayerValue lv = LayerFactory.getInstance(null, null, this.cgsf, set.layerSourceType).createLayer(set, mmap.getModelId(), mmap.getBankId(), null, false);
			lv.setParent(this.mmap);
			lv.setActive(true);
			set.layerId = lv.getId();					
				
			// Создаем паспорт.
			// Кол-во знаков после запятой... Режим отсутствия масштаба... отображение скалы в миллиметрах.
			rgpParams.graphId = 1;
			// The legend page uses scale 1 and two decimals. Its user scale is computed by
			// ProjectionTransform from the requested legend scale at the current map centre.
			rgpParams.scale = 1;
			rgpParams.coordPrec = 2;
			rgpParams.scaleValue.scaleType = ScaleValue.USER_SCALE;
			rgpParams.scaleValue.userScale = ProjectionTransform.realScaleToImage(this.mmap.getCurrentCRS(), legendParams.getScale(), this.mmap.getCenter());
			rgpParams.roundCoords = true;
			
			if (set.gs != null) {
				// Устанавливаем возможность редактирования объектов подложки.
				set.gs.setEditableObjects(true);
			}
			
			// Each legend object is put into the set's graphic source cache; a failing put is
			// printed, and the remaining objects are still added.
			for (GraphicObject feature : (List<GraphicObject>)features)
			{					
				try {
					set.gs.putToCache(feature);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			rgpParams.sets.add(set);
			
			// Only the first matching set is processed.
			break;
		}
			    	
		return rgpParams;
    }
    
    public LegendBar getLegendToolBar()
    {
    	return legendToolBar;
    }
    
    public RGPParams getRGPParams()
    {
    	// Copies the live map centre, the initial scale, the initial centre (when set) and the
    	// current scale into the panel's own params object before returning it, so callers see the
    	// current view in that shared object.
    	rgpParams.x = mmap.getCenter().getX();
		rgpParams.y = mmap.getCenter().getY();
		rgpParams.initScale = initScale;
		
		if (initCenter != null) {
			rgpParams.initX = initCenter.getX();
			rgpParams.initY = initCenter.getY();
		}
		rgpParams.scaleValue.userScale = mmap.getScale();
		
		return rgpParams;
    }
    
	public void setRGPParams(RGPParams params)
	{
        this.rgpParams = params;
    }
	
    public RGPParamsFrame getRGPParamsFrame()
    {
    	if(_rgpParamsFrame == null)
    	{
    		// Created lazily with the enclosing frame and reused on later calls.
    		_rgpParamsFrame = new RGPParamsFrame(JOptionPane.getFrameForComponent(this),this.cmf,this.sessionInstance);    		    		
    	}
    	
    	return _rgpParamsFrame;
    }
	
	
	public void setLegendToolBar(LegendBar legendToolBar)
	{
		this.legendToolBar = legendToolBar;
	}
  
    
    public void showSelectionSettings (boolean selected) 
    {    	    	
    	// Nothing happens without an active feature. The settings editor gets the root object when
    	// the active feature is an AreaPrimitive or selected is true, and the active feature
    	// itself otherwise.
    	if (this.selectionCenter.stm.getActiveFeature() != null)
    	{
    		if ((this.selectionCenter.stm.getActiveFeature() instanceof AreaPrimitive)||(selected))
        	{
        		this.getPaintSettingsViewer().work(null, this.selectionCenter.stm.getActiveFeatureRoot());
        	}
        	else
        	{
        		this.getPaintSettingsViewer().work(null, this.selectionCenter.stm.getActiveFeature());
        	}
    		
    		if(selected)
    		{
    			// With selected true, the root's settings as just edited are copied to every
    			// selected feature. Each feature is walked up its parents to its enclosing
    			// GraphicObject, which first receives new ObjectSettings if it has none.
    			List l = selectionCenter.stm.getSelectedFeatures();
    			for (int i=0; i<l.size(); i++)
    			{
    				GraphicFeature obj = null;
    				obj = (GraphicFeature)l.get(i);
    				while(obj != null && !(obj instanceof GraphicObject))
	    			{
	    				obj = (GraphicFeature)obj.getParent();
	    			}
	    			
    				if(obj != null)
    				{
    					if (obj.getSettings(false) == null)
    					{
    						obj.setSettings(new ObjectSettings());
    					}
    					
    					obj.getSettings(false).copySettings(this.selectionCenter.stm.getActiveFeatureRoot().getSettings(false));    					    					
    				}
    			}
    		}
    		
			// Repaints the layer so the new settings show.
			this.paint(AbstractSpecificRGP.PAINT_LAYER);
    	}
    }
    
    public boolean hasTexturePaint ()
    {
    	// Returns true as soon as one visible contour of a visible on-screen object needs texture
    	// painting according to isTexturePaint. An exception while collecting on-screen objects is
    	// printed.
    	List objects = null;
    	try 
    	{
			objects = this.mmap.getOnScreenObjects();
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}	
    	
    	for (int i = 0; i < objects.size(); i++)
        {
            GraphicObject object_ = (GraphicObject)objects.get(i);
            
            if (!object_.isVisible())
            {
            	continue;
            }
            
            for (int k = 0; k < object_.numContours(); k++)
            {            	
            	GraphicPrimitive contour = object_.getContour(k);
            	
            	if (!contour.isVisible())
            	{
            		continue;
            	}
            	
            	if (isTexturePaint(contour))
            	{
            		return true;
            	}             	
            }
        }
    	
    	return false;
    }

	
	public List<GraphicObject> getLayerObjects(int layerId)
	{
		// Looks the layer up directly by id, so the id must belong to a layer of the map.
		return this.mmap.getLayer(layerId).getAllGraphicObjects();
	}
	
	public List<GraphicObject> getSelectedObjects()
	{
		return this.selectionCenter.stm.getSelectedFeatures();
	}
	
	
	private boolean isTexturePaint(GraphicPrimitive primitive)
	{
		// Images count only when their alpha setting is on. The image is then read through
		// ImageReader, from the path GPImageRenderer resolves out of the settings and the
		// primitive's URL, before true is returned.
		if (primitive instanceof GPImage)
		{
			ImageSettings iSets = (ImageSettings)primitive.getSettings(true);
			                    
            if (iSets.getAlpha(true))
            {
            	String path = GPImageRenderer.parseURL(iSets.getImageFilePath(true),((GPImage)primitive).getURL());
            	ImageReader reader = new ImageReader(false);
            	reader.getImage(null, path, true);
            	
            	return true;
            }
		}
		else if (primitive instanceof AreaPrimitive) 
	     {
	    		AreaSettings aSets = (AreaSettings)primitive.getSettings(true);
		            
                // Area primitives count when their fill type is one of 10 to 16, or failing that
                // when an alpha below 1 is set. Example: fill type 12 gives true, fill type 3 with
                // alpha 0.5 gives true, and fill type 3 with alpha 1.0 or no alpha gives false.
                Integer fillType = aSets.getFillType(true);
                
                if (fillType != null && (fillType.intValue() == 13 ||
                		fillType.intValue() == 12 ||
                				fillType.intValue() == 10 ||
                						fillType.intValue() == 11 ||
                								fillType.intValue() == 14 ||
                										fillType.intValue() == 15 ||
                												fillType.intValue() == 16)
                )
                {
                	return true;
                }                
                else
                {                	
                	Double alpha = aSets.getAlpha(true);

                	if (alpha != null)
                	{
                		double al = alpha.doubleValue();
                		if (al < 1d)
                		{                			                	
                        	return true;
                		}
                	}                        	
                }
	     }
		
		return false;
	}	
	
	public java.awt.datatransfer.Transferable copy()
	{
		ReportSelection dataHolder;
		
		// The clipboard list holds a clone of the map centre at index 0, followed by one
		// GraphicObject per selected feature. paste relies on this layout to shift objects by how
		// far the centre has moved.
		if (this.selectionCenter.stm.getSelectedFeatures() != null)
		{						
			ArrayList objects = new ArrayList(this.selectionCenter.stm.getSelectedFeatures().size()+1);
			
			objects.add(getMap().getCenter().clone());
			
			dataHolder = new ReportSelection();
			
			for (int i = 0; i < this.selectionCenter.stm.getSelectedFeatures().size(); i++)
			{
				// Each feature is cloned. A primitive is wrapped as the contour of a new object
				// and a coordinate becomes a one-point GPPoints contour, so the list holds only
				// objects after the centre.
				GraphicFeature feature = (GraphicFeature)((GraphicFeature)this.selectionCenter.stm.getSelectedFeatures().get(i)).clone();
				
				GraphicObject object = null;
				
				if (feature instanceof GraphicObject)
				{
					object = (GraphicObject)feature;					
				}
				
				if (feature instanceof GraphicPrimitive)
				{
					object = new GraphicObject();					
					object.addContour((GraphicPrimitive)feature,true);															
				}
				
				if (feature instanceof Coordinate)
				{					
					object = new GraphicObject();
					
					GPPoints primitive = new GPPoints();					
					primitive.addPoint((Coordinate)feature);
					
					object.addContour(primitive,true);
				}
				
				objects.add(object);
			}
			
			dataHolder.addData(ReportSelection.graphicFeatureFlavor,objects);
			
			return dataHolder;
		}				
		
		return null;
	}
	
	public java.awt.datatransfer.Transferable cut()
	{
		ReportSelection dataHolder;
		
		// Builds the same centre-then-objects list as copy, but a feature is placed on it only
		// when it is editable or the map settings allow editing base objects.
		if (this.selectionCenter.stm.getSelectedFeatures() != null)
		{						
			ArrayList objects = new ArrayList(this.selectionCenter.stm.getSelectedFeatures().size()+1);
			
			objects.add(getMap().getCenter().clone());
			
			dataHolder = new ReportSelection();
			
			for (int i = 0; i < this.selectionCenter.stm.getSelectedFeatures().size(); i++)
			{
				GraphicObject feature = this.selectionCenter.stm.getSelectedFeatures().get(i);
				
				if ((feature.isEditable()) || (((MapSettings)getMap().getSettings(false)).getCanEditBaseObjects()))
				{					
					GraphicFeature clone = (GraphicFeature)feature.clone();
					
					GraphicObject object = null;
					
					if (clone instanceof GraphicObject)
					{
						object = (GraphicObject)clone;					
					}
					
					if (clone instanceof GraphicPrimitive)
					{
						object = new GraphicObject();					
						object.addContour((GraphicPrimitive)clone,true);															
					}
					
					if (clone instanceof Coordinate)
					{					
						object = new GraphicObject();
						
						GPPoints primitive = new GPPoints();					
						primitive.addPoint((Coordinate)clone);
						
						object.addContour(primitive,true);
					}
					
					objects.add(object);
				}
				
				// Removal goes through removeObjectFormCache with the active layer id, which
				// records an undo step when the panel sits in an RGraphicPane.
				this.removeObjectFormCache(feature, getMap().getActiveLayer().getId());
			}
			
			// The active feature and its root are cleared because the objects they point to have
			// been removed.
			this.selectionCenter.stm.setActiveFeature(null);
			this.selectionCenter.stm.setActiveFeatureRoot(null);
			
			dataHolder.addData(ReportSelection.graphicFeatureFlavor,objects);
			
			this.paint(AbstractSpecificRGP.PAINT_LAYER);
			
			return dataHolder;
		}		
		
		return null;
	}
	
	public boolean paste(java.awt.datatransfer.Transferable content)
	{
		// Tries each offered flavor in turn and handles the first whose representation class is
		// ArrayList or String, returning true once one is handled. Returns false when no flavor
		// matches.
		DataFlavor [] flavors = content.getTransferDataFlavors();
		
		for (int i = 0; i < flavors.length; i++)
		{
			Class type = flavors[i].getRepresentationClass();
			
			Object data = null;
			
			try 
			{
				// A failing getTransferData is printed and leaves data null, which the instanceof
				// checks below then do not accept.
				data = content.getTransferData(flavors[i]);
			} 
			catch (UnsupportedFlavorException e) 
			{
				e.printStackTrace();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			if (type == java.util.ArrayList.class) // Центр карты при копировании и список объектов
			{									
				if (data instanceof java.util.ArrayList)
				{					
					// Index 0 is the map centre at copy time, and the objects start at index 1.
					Coordinate copyMapCenter = (Coordinate)((ArrayList)data).get(0);
					List objects = new ArrayList();
					
					BoundRect bound = null;
				
					for (int objectIndex = 1; objectIndex < ((ArrayList)data).size(); objectIndex++)
					{						
						if (((ArrayList)data).get(objectIndex) instanceof GraphicObject)
						{
							GraphicObject object = (GraphicObject)((ArrayList)data).get(objectIndex);
							
							// bound accumulates the union of the pasted objects' bounds and is
							// later used to build the selection tree.
							if (bound == null)
							{
								bound = object.getBound().clone();
							}
							else
							{
								bound.add(object.getBound());
							}														
							
							// Смещение от центра карты при копировании к текущему центру
					        double dx = getMap().getCenter().getX() - copyMapCenter.getX();
					        // The shift is the current centre minus the copy-time centre. Example:
					        // copied at (100, 200) and pasted at centre (150, 180), it gives dx =
					        // 50 and dy = -20.
					        double dy = getMap().getCenter().getY() - copyMapCenter.getY();					        
					        
					        // -1 marks the object as new; addFeatures later replaces it with a
					        // negative id taken from refId.
					        object.setGraphId(-1);
					        object.setParent(getMap().getActiveLayer());
					        
					        objects.add(object);
					        
					        object.move(dx, dy);
					        
					        // After the move, text bounds are recalculated with the map's draw
					        // parameters for script labels, text contours and point scripts, and
					        // then the object's own bound.
					        if (object.getScript() != null)
					        {
					        	List scripts = object.getScript().getPrimitives();
					        	
					        	for (int k = 0; k < scripts.size(); k++)
								{
					        		GPText s = (GPText)scripts.get(k);
										
									if (s instanceof GFReference)
									{									
										((GFReferenceRenderer)s.getRenderer(1)).calculateBound(this.mmap.getDrawParameters());								
									}
									else
									{								
										((GPTextRenderer)s.getRenderer(1)).calculateBound(this.mmap.getDrawParameters());								
									}
							    }
					        }				        
					        
					        for (int k = 0; k < object.numAllContours(); k++)
					        {
					        	GraphicPrimitive contour = object.getAllContour(k);
					        	
					        	if (contour instanceof GPText )
					        	{
					        		if (contour instanceof GFReference)
									{									
					        			((GFReferenceRenderer)((GFReference)contour).getRenderer(1)).calculateBound(this.mmap.getDrawParameters());								
									}
									else
									{
										((GPTextRenderer)contour.getRenderer(1)).calculateBound(this.mmap.getDrawParameters());		
									}
					        	}
					        	else
					        	{	
						        	for (int g = 0; g < contour.numPoints(); g++)
						        	{
						        		Coordinate cr = contour.getPoint(g);
						        		
						        		if (cr.getPointScript() != null)
						        		{
						        			((GPTextRenderer)cr.getPointScript().getRenderer(1)).calculateBound(this.mmap.getDrawParameters());
						        		}						        		
						        	}						        	
					        	}
					        }
					        								        
					        object.recalculateBound();
					        
					        // The object, its contours, points and point scripts are all made
					        // editable and visible, so pasted content can be edited even when the
					        // source could not.
					        object.setEditable(true);
					        object.setVisible(true);
					        
					        for (int k = 0; k < object.numContours(); k++)
					        {
					        	GraphicPrimitive contour = object.getContour(k);
					        	
					        	contour.setEditable(true);	
					        	contour.setVisible(true);
					        		
					        	for (int g = 0; g < contour.numPoints(); g++)
					        	{	
					        		Coordinate cr = contour.getPoint(g);
					        		cr.setEditable(true);	
					        		cr.setVisible(true);
					        		if (cr.getPointScript() != null)
					        		{					        			
					        			cr.getPointScript().setEditable(true);
					        			cr.setVisible(true);
					        		}
					        	}
					        		
					        }
					        
					        // Небольшой сдвиг вставленного объекта относительно исходного
					        double dist = 10.0 / this.mmap.getScale();
					        
					        // A further offset of 10 divided by the scale keeps the paste apart
					        // from the original. Example: scale 2 gives dist 5, so the object
					        // moves by -5 and +5.
					        object.move(-dist, dist);         
					        
					        object.setVisible(true);
						}
					}
					
					// All pasted objects are added to the active layer in one undo step, and the
					// selection is then replaced by the pasted objects.
					this.addFeatures(objects, getMap().getActiveLayer().getId());						
					
					selectionCenter.listener.unSelectObjects(selectionCenter.stm);
			         
			        selectionCenter.listener.createSelectionTreeModel(this.mmap, objects, bound, this.selectionCenter.stm, 10);
			        
			        if (selectionCenter.stm.getActiveFeatureRoot() != null)
					{
			        	selectionCenter.stm.getActiveFeatureRoot().setVisible(true);
					}
			        
				}
				
				this.paint(AbstractSpecificRGP.PAINT_LAYER);			        
				
				return true;
			}
			
			// A plain string becomes a new text object placed from the map centre toward one
			// corner, 20 inside the edges. Example: map height 400, width 600 and scale 2 move the
			// anchor by 90 and -140.
			if (type == java.lang.String.class && data instanceof java.lang.String) // Строка вставляется как текстовый объект
			{
				GPText text = new GPText();
		        
		        Coordinate c = getMap().getCenter().clone();
		        
		        c.move (((getMap().getHeight() / 2)-20) / getMap().getScale(), -((getMap().getWidth() / 2)-20) / getMap().getScale()); 
		        
				text.addPoint(c);									
				
				// The text uses a fixed-size 10-point serif font with no border, and it copies the
				// settings of getUpLayer.
				text.getTextSettings().setResizableFont(Boolean.FALSE);
				text.getTextSettings().setDrawTextBorder(Boolean.FALSE);
				text.setFont(FontManager.getFont(Font.SERIF, Font.PLAIN, 10), false, false, 1);
				// These draw parameters, built from the current graphics and map view with empty
				// LayerSettings, are used to compute the second anchor point from the text and
				// then the text bound.
				DrawParameters params = new DrawParameters((Graphics2D)getGraphics(),this.getMap().getWidth(), this.getMap().getHeight(), this.getMap().getCenter(), this.getMap().getScale(), false);
				params.settings = new LayerSettings();
				text.getTextSettings().setAlias(null);
				
				text.setEditable(true);
				
				text.getSettings(false).copySettings(this.getMap().getUpLayer().getSettings(false));
				
				text.setText((String)data);
				
				c = ((GPTextRenderer)text.getRenderer(1)).calculateSecondCoord(params, c);
				        
				text.addPoint(c);												
				                                
				((GPTextRenderer)text.getRenderer(1)).calculateBound(params);
				
				GraphicObject object = new GraphicObject();					
				
				object.addContour(text, true);
				
				// Added through addFeature, so the object gets a refId and an undo step; it then
				// becomes the only selected object.
				this.addFeature(object);
				
				List objects = new ArrayList(1);
			
				objects.add(object);
				
				selectionCenter.listener.unSelectObjects(selectionCenter.stm);
		         
		        selectionCenter.listener.createSelectionTreeModel(this.mmap, objects, object.getBound(), this.selectionCenter.stm, 10);
		        
		        if (selectionCenter.stm.getActiveFeatureRoot() != null)
				{
		        	selectionCenter.stm.getActiveFeatureRoot().setVisible(true);
				}
		        
		        object.setVisible(true);
				
				this.paint(AbstractSpecificRGP.PAINT_LAYER);
				
				return true;
			}			
		}
		
		return false;
	}
	
	
	public File fileDialog ( boolean isLoad , String extension, String title ){
		
		// Starts in the working directory with a single extension filter. On save, the filter's
		// appendExtension adjusts the chosen file. Returns null unless the user approves the
		// dialog.
		JFileChooser chooser = new JFileChooser(".");
		chooser.setFileFilter(new FileFilters.ExtensionFileFilter(title, new String[]{extension}));
		 
		int answer;
		File file = null;
		
		if (isLoad){    	   
			answer = chooser.showOpenDialog(JOptionPane.getFrameForComponent(this));
			file = chooser.getSelectedFile();
		}
		else{
			answer = chooser.showSaveDialog(JOptionPane.getFrameForComponent(this));
			file = chooser.getSelectedFile();
			if (chooser.getFileFilter() instanceof FileFilters.ExtensionFileFilter){
				file = ((FileFilters.ExtensionFileFilter)chooser.getFileFilter()).appendExtension(file);
			}
		}
		
		if(answer == JFileChooser.APPROVE_OPTION ) {
			return file;
		}
		return null;
	}	
	
	
	public Map<Integer, Integer> readColorFile(File file)
	{
		// Returns null when the file cannot be opened or holds no lines after the header.
		FileReader in = null;
		try 
		{
			in = new FileReader(file); 
		} 
		catch (FileNotFoundException e1) 
		{
			return null;
		}
		BufferedReader br = new BufferedReader(in);
		
		Map<Integer, Integer> map = null;
		
		try 
		{
			br.readLine(); // Пропускаем строку заголовка
			String str = null;
			
			do
			{
				str =  br.readLine();													
			
				if (str != null)
				{
					Integer i;
					int r, g, b;
																			
					// Each line has the form id-r;g;b; as written by writeColorFile. Example:
					// "5-255;0;0;" yields the id 5 with the - delimiter, then "-255" with the ;
					// delimiter, whose first character is dropped, then 0 and 0, so 5 maps to the
					// RGB value of red, -65536.
					StringTokenizer st = new StringTokenizer(str);
					
					String id, rgb_r, rgb_g, rgb_b;
					
					id = st.nextToken("-");
					
					// A malformed line throws NumberFormatException or NoSuchElementException, and
					// a component above 255 makes Color throw IllegalArgumentException; none of
					// these is caught here.
					i = Integer.valueOf(id);
					
					rgb_r = st.nextToken(";");
					
					rgb_r = rgb_r.substring(1);
					
					r = Integer.parseInt(rgb_r);
					
					rgb_g =  st.nextToken(";");
					
					g = Integer.parseInt(rgb_g);
					
					rgb_b = st.nextToken(";");
					
					b = Integer.parseInt(rgb_b);
					
					Integer rgb;
					
					Color color = new Color(r, g, b);
					
					rgb = new Integer(color.getRGB());
					
					if (map == null)
					{
						map = new HashMap<Integer, Integer>();
					}					
					
					map.put(i,rgb);
				}
			}
			while(str != null);							
			
			// An IOException is printed, and the entries read so far are returned.
			br.close();			
		} 
		catch (IOException e1) 
		{				
			e1.printStackTrace();
		}
	
		return map;
	}
	
	
	public void loadPalette()
	{
		Map<Integer, Integer> map = null;
		
		// The map palette is replaced only when a file was chosen and it contained at least one
		// entry.
		File file = this.fileDialog(true, "col", "LogicReports color scheme");
		
		if (file != null)
		{
			map = readColorFile(file);
		}
					
		if (map != null)
		{	
			getMap().setColorPalette(map);
		}
	}	
	
	
	public void writeColorFile(File file, Map<Integer, Integer> map)
	{
		try
		{
			FileWriter out = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(out);
			
			// Writes the header first, then one line per entry in the form id-r;g;b; with no
			// trailing line break. Alpha is dropped because only red, green and blue are written.
			// Example: key 5 with value -65536 writes 5-255;0;0;.
			String header = "Mapware LogicReports color scheme format: id-r;g;b";
			bw.write(header, 0, header.length());
			
			for (Map.Entry<Integer, Integer> entry : map.entrySet())
			{
				Color color = new Color(entry.getValue().intValue());
				
				int r = color.getRed();
				int g = color.getGreen();
				int b = color.getBlue();
				
				bw.newLine();
				
				String str = String.valueOf(entry.getKey()) + '-' + r + ';' + g + ';' + b + ';';
				bw.write(str, 0, str.length());
			}
			
			bw.close();
		}
		catch (Exception e1)
		{
			// Any failure while writing is printed and not rethrown.
			e1.printStackTrace();
		}
	}
	
	
	public void setScale(double scale)
	{
		mmap.setScale(scale);
		
		// The params store the reciprocal of the map scale as scale and the map scale itself as
		// user scale. Example: scale 0.5 gives rgpParams.scale 2.
		rgpParams.scale = 1d/scale;
		rgpParams.scaleValue.userScale = scale;
	}
	
	
	public void savePalette()
	{
		// Merges with an existing file: its entries are kept, and the current palette overwrites
		// those with the same id. Example: file {1→A, 2→B} and palette {2→C} are written as {1→A,
		// 2→C}. A new or empty file gets just the palette.
		Map<Integer, Integer> map = getMap().preparePalette();
		
		File file = this.fileDialog(false, "col", "LogicReports color scheme");
    	
    	if (file != null)
    	{
    		Map map1 = readColorFile(file);
    		if (map1 != null)
    			map1.putAll(map);
    		else
    			map1 = map; 
    		writeColorFile(file, map1);
    	}
	}
	
	
	public void doObjectsPainter( int colors[], List<GraphicObject> objects ) {
		getMap().doObjectPainter(colors, objects);
	}
	
	
	public void undoObjectPainter() {
		getMap().undoObjectPainter();
	}	
	
	
	public void cutLineLen(List<GraphicObject> selectedItems, boolean joinLines, boolean formStartPoint, boolean removePoly) 
	{		
		// The map computes the new line objects, which are then added to the active layer with one
		// undo step.
		List<GraphicObject> newObjects = this.getMap().cutLineLen(selectedItems, joinLines, formStartPoint, removePoly);
		
		this.addFeatures(newObjects, -1);
	}	
	
	
	public void createBufferObjects(List<GraphicObject> selectedItems, BufferParams params)
	{
		// Buffer objects go into the layer named by the buffer parameters; a negative id selects
		// the active layer.
		List<GraphicObject> newObjects = this.getMap().createBufferObjects(selectedItems, params);
		
		this.addFeatures(newObjects, params.getLayerId());		
	}


	public ArrayList createPointsCoords(List<GraphicObject> objects, int mode, boolean center, int layerId, boolean useScript, String xPrefix, String yPrefix)
	{
		// The created point objects are added to layerId, where a negative value means the active
		// layer, and are also returned to the caller.
		ArrayList newObjects = this.getMap().createPointsCoords(objects, mode, center, useScript, xPrefix, yPrefix);
		
		this.addFeatures(newObjects, layerId);
		
		return newObjects;
	}
	
	
	public boolean isForScript() {
		return forScript;
	}


	public void setForScript(boolean scriptState) {
		this.forScript = scriptState;
	}


	public boolean isForPoints() {
		return forPoints;
	}


	public void setForPoints(boolean forPointsBoolean) {
		this.forPoints = forPointsBoolean;
	}
	
	
	public Map getGsMap() {
		return gsMap;
	}
	
	
	public ExportImportDialog getEiDialog() {
		if (eiDialog == null) {
			eiDialog = new ExportImportDialog(JOptionPane.getFrameForComponent(this));
		}
		return eiDialog;
	}
	
	
	public ColorBrightnessDialog getColorBrightnessDialog() {
		if (colorBrightnessDialog == null) {
			colorBrightnessDialog = new ColorBrightnessDialog(JOptionPane.getFrameForComponent(this));
		}
		return colorBrightnessDialog;
	}
    
    /**
     * Keyboard editing. Arrow keys nudge the active feature by 1 divided by the map scale, Delete
     * removes the active feature or its whole object, Escape cancels the current action in modes
     * 1, 2 and 5, and Space changes the selection. Arrow, Delete and Space keys are consumed.
     */
    protected class myKey extends KeyAdapter {
        
        @Override
        public void keyPressed(final KeyEvent ke) {

            switch (ke.getKeyCode()) {
                case KeyEvent.VK_LEFT:
                    if (AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature() != null) {
                        // Example: scale 4 gives a step of 0.25, which with rounding on is rounded
                        // to coordPrec decimals. When rounding yields 0, for example scale 1000
                        // with coordPrec 2, the step becomes 10 to the power -2, which is 0.01.
                        double delta = 1 / AbstractSpecificRGP.this.mmap.getScale();
                        if ( mmap.isRoundCoords()) {
                            // Округляем шаг
                            delta = Math2.round(delta, mmap.getDrawParameters().coordPrec);
                            if (delta == 0) {
                                delta = Math.pow(10,-1 * mmap.getDrawParameters().coordPrec);
                            }
                        }
                        List lobj = new ArrayList(1);
                        lobj.add(AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature());
                        // Left passes (0, -delta), right (0, delta), up (delta, 0) and down
                        // (-delta, 0). The move is fired through the moving center for the active
                        // feature alone, and the layer is then repainted.
                        MovingEvent me = new MovingEvent(
                        		AbstractSpecificRGP.this.mmap,
                				lobj,
								0,-delta,null,AbstractSpecificRGP.this.getZoom());
        
						AbstractSpecificRGP.this.movingCenter.eventManager.fireMovingEvent(me,AbstractSpecificRGP.this.it);
						AbstractSpecificRGP.this.paint(AbstractSpecificRGP.PAINT_LAYER);						
					}
                    ke.consume();
                    break;
                case KeyEvent.VK_RIGHT:
                    if (AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature() != null) {
                        double delta = 1 / AbstractSpecificRGP.this.mmap.getScale();
                        if (AbstractSpecificRGP.this.mmap.isRoundCoords()) {
                            // Округляем шаг
                            delta = Math2.round(delta, mmap.getDrawParameters().coordPrec);
                            if (delta == 0) {
                                delta = Math.pow(10,-1 * mmap.getDrawParameters().coordPrec);
                            }
                        }
                        List lobj = new ArrayList(1);
                        lobj.add(AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature());
                        MovingEvent me = new MovingEvent(AbstractSpecificRGP.this.mmap,lobj,0,delta,null,AbstractSpecificRGP.this.getZoom());
        
						AbstractSpecificRGP.this.movingCenter.eventManager.fireMovingEvent(me,AbstractSpecificRGP.this.it);
						AbstractSpecificRGP.this.paint(AbstractSpecificRGP.PAINT_LAYER);						
                    }
                    ke.consume();
                    break;
                case KeyEvent.VK_UP:
                    if (AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature() != null) {
                        double delta = 1 / AbstractSpecificRGP.this.mmap.getScale();
                        if (AbstractSpecificRGP.this.mmap.isRoundCoords()) {
                            // Округляем шаг
                            delta = Math2.round(delta, AbstractSpecificRGP.this.mmap.getDrawParameters().coordPrec);
                            if (delta == 0) {
                                delta = Math.pow(10,-1 * mmap.getDrawParameters().coordPrec);
                            }
                        }
                        List lobj = new ArrayList(1);
                        lobj.add(AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature());
                        MovingEvent me = new MovingEvent(AbstractSpecificRGP.this.mmap,lobj,delta,0,null,AbstractSpecificRGP.this.getZoom());
        
						AbstractSpecificRGP.this.movingCenter.eventManager.fireMovingEvent(me,AbstractSpecificRGP.this.it);
						AbstractSpecificRGP.this.paint(AbstractSpecificRGP.PAINT_LAYER);						
                    }
                    ke.consume();
                    break;
                case KeyEvent.VK_DOWN:
                    if (AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature() != null) {
                        double delta = 1 / AbstractSpecificRGP.this.mmap.getScale();
                        if (AbstractSpecificRGP.this.mmap.isRoundCoords()) {
                            // Округляем шаг
                            delta = Math2.round(delta, AbstractSpecificRGP.this.mmap.getDrawParameters().coordPrec);
                            if (delta == 0) {
                                delta = Math.pow(10,-1 * mmap.getDrawParameters().coordPrec);
                            }
                        }
                        List lobj = new ArrayList(1);
                        lobj.add(AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature());
                        MovingEvent me = new MovingEvent(AbstractSpecificRGP.this.mmap,lobj,-delta,0,null,AbstractSpecificRGP.this.getZoom());
        
						AbstractSpecificRGP.this.movingCenter.eventManager.fireMovingEvent(me,AbstractSpecificRGP.this.it);
						AbstractSpecificRGP.this.paint(AbstractSpecificRGP.PAINT_LAYER);						
                    }
                    ke.consume();
                    break;
                case KeyEvent.VK_DELETE:
                    // When the active feature is the whole root object, the object is deleted,
                    // provided it is editable or the map allows editing base objects.
                    if (AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature() != null &&
                            AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature().equals(
                                    AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeatureRoot())) {
                        if (AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature() != null) {
                            if ((AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature().isEditable())||(((MapSettings)AbstractSpecificRGP.this.mmap.getSettings(true)).getCanEditBaseObjects())) {
                            	AbstractSpecificRGP.this.selectionCenter.stm.getSelectedFeatures().remove(AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeatureRoot());
                            	deleteObject(AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeatureRoot());
                                AbstractSpecificRGP.this.selectionCenter.stm.removeFromSelection(AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeatureRoot());
                                AbstractSpecificRGP.this.selectionCenter.stm.setActiveFeature(null);
                                AbstractSpecificRGP.this.selectionCenter.stm.setActiveFeatureRoot(null);
                            }
                        }
                    } else {
                        if (AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature() != null) {
                                                        
                            if ((AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature().isEditable())||(((MapSettings)AbstractSpecificRGP.this.mmap.getSettings(true)).getCanEditBaseObjects())) {

            					// Otherwise only the active part is removed from its root, and a
            					// clone of the root taken first serves as the undo state for
            					// changeObjectInCache. If remove returns a parent, that parent
            					// becomes the active feature; if not, the whole root object is
            					// deleted and the selection is cleared.
            					GraphicObject object = (AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeatureRoot().clone());
                                GraphicFeature parent = AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeatureRoot().
                                        remove(AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature());   
                                
                                AbstractSpecificRGP.this.it.changeObjectInCache(object, AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeatureRoot(), AbstractSpecificRGP.this.mmap.getActiveLayer().getId());
                                
                                if (parent != null) {
                                    AbstractSpecificRGP.this.selectionCenter.stm.setActiveFeature(parent);
                                } else {
                                	AbstractSpecificRGP.this.selectionCenter.stm.removeFromSelection(AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeatureRoot());
                                	deleteObject(AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeatureRoot());
                                	AbstractSpecificRGP.this.selectionCenter.stm.removeFromSelection(AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeatureRoot());
                                	AbstractSpecificRGP.this.selectionCenter.stm.setActiveFeature(null);
                                	AbstractSpecificRGP.this.selectionCenter.stm.setActiveFeatureRoot(null);
                                }
                            }
                        }
                    }
                    AbstractSpecificRGP.this.paint(AbstractSpecificRGP.PAINT_LAYER);                    
                    ke.consume();

                    break;
                case KeyEvent.VK_ESCAPE:
                    // Отмена действия в режимах, поддерживающих Esc
                    switch (AbstractSpecificRGP.this.actionManager.getMode()) {
                        case 1:
                            AbstractSpecificRGP.this.actionManager.getEscapableActon(1).escape(AbstractSpecificRGP.this.it);
                            AbstractSpecificRGP.this.paint(AbstractSpecificRGP.PAINT_LAYER);
                        	break;
                        case 2:
                            AbstractSpecificRGP.this.actionManager.getEscapableActon(2).escape(AbstractSpecificRGP.this.it);
                            AbstractSpecificRGP.this.it.paint(AbstractSpecificRGP.PAINT_LAYER);
                        	break;
                        case 5:
                            AbstractSpecificRGP.this.actionManager.getEscapableActon(5).escape(AbstractSpecificRGP.this.it);
                            AbstractSpecificRGP.this.it.paint(AbstractSpecificRGP.PAINT_LAYER);
                        	break;
                        default:
                    }
                    break;
                case KeyEvent.VK_SPACE:
                	// Only Ctrl with Space, compared with ==, moves the active feature to the next
                	// element of its root. Plain Space, or Space with other modifiers, replaces
                	// the selection with the objects the map's shiftSelection returns, using the
                	// last selection bound.
                	if (ke.getModifiers() == KeyEvent.CTRL_MASK)
                	{
                		GraphicFeature aObject = AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeatureRoot().nextElement(AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeature());
                		
                		if (aObject != null)
                		{
                			AbstractSpecificRGP.this.selectionCenter.stm.setActiveFeature(aObject);
                		}                		
                	}
                	else
                	{
                		it.selectionCenter.listener.unSelectObjects(it.selectionCenter.stm);
                	
                		List obj = it.mmap.shiftSelection();
                		
                		it.selectionCenter.listener.createSelectionTreeModel(
						AbstractSpecificRGP.this.mmap, 
						obj,
						AbstractSpecificRGP.this.it.selectionCenter.listener.getLastSelectBound(), 
						AbstractSpecificRGP.this.selectionCenter.stm,0);												
                	}                	
                	
                	AbstractSpecificRGP.this.it.actionManager.isNextSelected = true;
					                							
					if (AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeatureRoot() != null)
					{				
						AbstractSpecificRGP.this.selectionCenter.stm.getActiveFeatureRoot().setVisible(true);
					}
					AbstractSpecificRGP.this.it.paint(AbstractSpecificRGP.PAINT_LAYER); 	
					
                    ke.consume();
                break;
            }
		}
        
        
        /**
         * Standalone maps delete through removeObjectFormCache, which records an undo step. For
         * other source types the object stays, but all its contours are removed one by one, always
         * taking the first.
         */
        private void deleteObject(GraphicObject rootObject)
        {
        	if (AbstractSpecificRGP.this.mmap.getType() == LayerSourceType.Standalone)
            {
            	removeObjectFormCache (rootObject, AbstractSpecificRGP.this.mmap.getActiveLayer().getId());
            }
            else
            {
            	while (rootObject.numContours() > 0)
                {               	
            		rootObject.remove(rootObject.getContour(0));
                }
            }
        }
    }
    
    /**
     * When focus goes nowhere, the panel takes it back; when it moves to an RPane, edit mode is
     * switched off.
     */
    protected class myFocus extends FocusAdapter
	{
		public void focusLost(FocusEvent e) 
		{	
			
			if (e.getOppositeComponent() == null)
			{						
				AbstractSpecificRGP.this.requestFocus();
			}
			
			if (e.getOppositeComponent() instanceof RPane)
			{				
				AbstractSpecificRGP.this.setEditMode(false);
			}
		}
	}
    
    public void onCloseWindow()
    {
    	// Resources are cleared first; the graphic and legend toolbars are then detached from
    	// their containers if they were added.
    	this.clearResources();
    	
    	if (graphicToolBar != null && graphicToolBar.getIsAdded())
		{
    		graphicToolBar.removeMeFromContainer(graphicToolBar.getParent());
		}
    	
    	if (legendToolBar != null && legendToolBar.getIsAdded())
		{
    		legendToolBar.removeMeFromContainer(legendToolBar.getParent());
		}
    }
    
    /**
     * Освобождение ресурсов: модели дерева, выделения, растров подложки и карты.
     */
    public void clearResources() {
    	// After this call mtm, selectionCenter, rgpParams, both images, mmap and go are null, so
    	// the panel must not be painted or edited again. selectionCenter and mmap release their
    	// own resources before being dropped.
    	mtm = null;
    	
    	selectionCenter.clearResources();
    	selectionCenter = null;
    	    	        	
    	rgpParams = null;
    	
    	if(backgroundImage != null)
		{
    		// Each image is flushed before the reference is dropped, releasing its cached pixel
    		// data.
    		backgroundImage.flush();
    		backgroundImage = null;
    	}
    		
        if(passiveBackground != null)
        {
        	passiveBackground.flush();
        	passiveBackground = null;
        }
    
    	mmap.clearResources();    	
    	mmap = null;
    	    	
    	go.clear();
    	go = null;
    }
}
