/*
 * Holds map-level paint settings on top of LayerSettings. The constructor fills the inherited
 * layer defaults and the image, text and reference sub-settings, and adds three map fields: scale
 * type, automatic attachment to points and the right to edit base objects. A grid is created
 * lazily. The three map fields use null to mean undefined: resetAllSettings nulls them,
 * copySettings takes them only from another MapSettings, and toXML writes only the non-null ones.
 * clone builds a default instance, overwrites it through copySettings and keeps the owner.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import com.galsavex.wc.graphicmodel.grid.GridManager;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SymbolContainer;
import com.galsavex.wc.util.FontManager;

import java.awt.Color;
import java.awt.Font;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class MapSettings extends LayerSettings {
	
	private static final long serialVersionUID = 3242522790028905174L;
    
    /** шкала прорисовки в масштабе */
    public static final int SCALE_SCALE = 0;
    /** шкала прорисовки в округленных масштабах */
    public static final int ROUND_SCALE = 1;
    /** включение шкалы по умолчанию от нуля и более */
    public static final int DEFAULT_SCALE = 2;
    /** шкала пользователя */
    public static final int USER_SCALE = 3;
    /** сетка автоматически */
    public static final int AUTO_STEP_GRID = 0;
    /** сетка с шагом установленым пользователем */
    public static final int USER_STEP_GRID = 1;
    /** сетка по умолчанию */
    public static final int DEFAULT_GRID = 2;
    /** сетка запрещена */
    public static final int NONE_GRID = 3;
    /** сетка карты */
    private GridManager grid = null;
	/** тип шкалы */
    protected Integer scaleType = null;
	/** автоматическая привязка к точкам */
	protected Boolean attachToPoints = null;
	/** Права на редактирование базовых объектов */
	protected Boolean canEditBaseObjects = null;
    
	/**
	 * Builds a full default set, so a new map has a concrete value for each field assigned below
	 * instead of the undefined nulls that resetAllSettings leaves.
	 */
	public MapSettings() {
		
		this.coordType = 0;
		this.coordSize = 1.5;
		this.isDrawNum = false;
		this.prefix = "";

		this.coordColor = 0;

		this.viewSelPoint = true;
		this.numeration = OBJECT_NUMERATION;
		this.numerationDir = DEFAULT_NUMERATION_DIR;
		this.lineType = 1;

		this.setLineDrawType(LINE_DRAW_TYPE);
		this.setLineSize((float)0.2);
		this.setLineSize1((float)0.2);
		this.setLineSize2((float)0.2);
		this.lineColor = 0;
		this.lenghtAccuracy = 2;
		this.isDrawLenght = Boolean.FALSE;

		this.specSymbolType = 0;
		this.specSymbolSize = 2.0;
		this.specSymbolDist = 6.0;
		this.specSymbolOrient = 0;
		this.specSymbolPlace = 3;

        this.minPointDist = 1.0;

        this.fillType = 1;
		this.fillColor1 = Color.white.getRGB();
		this.fillColor2 = Color.green.getRGB();
		this.alpha=1.0;
		this.generalizationLimit = 10;

		this.symbolType = 0;
		this.symbolSize = 4.0;
		this.symbolColor = 0;
		this.advSymbol = new SymbolContainer("GEE-Symbols",1,'a');

		this.pointTypeInGPPoints = 3;
		this.lineTypeInGPPoints = 0;
		this.isEnableSymbolMode = Boolean.FALSE;

        this.showText = true;
        this.linkScriptToObject = Boolean.FALSE;
        this.fixObjectScript = Boolean.FALSE;
        this.zeroBoundScale = 2000;

        this.drawMethod = 2;

		layerViewScaleType = 1;
		viewScale = 100000;

		hid = Boolean.FALSE;
		act = Boolean.FALSE;
		// The scale type starts as DEFAULT_SCALE (2), and both flags start as false rather than
		// null, so toXML writes all three attributes for a freshly built instance.
		this.scaleType = DEFAULT_SCALE;
		this.attachToPoints = Boolean.FALSE;
		this.canEditBaseObjects = Boolean.FALSE;
		// The three sub-settings objects are created here, before the blocks below assign their
		// fields; moving those blocks above this point would fail with a NullPointerException.
		imageSettings = new ImageSettings();
		referenceSettings = new ReferenceSettings();
		textSettings = new TextSettings();
		
		// Задание параметров для растровых слоев по умолчанию 
		imageSettings.alpha = Boolean.FALSE;
		imageSettings.alphaColor = Color.white.getRGB();
		imageSettings.color1 = Color.black.getRGB();
		imageSettings.color2 = Color.white.getRGB();
		imageSettings.viewScaleType = ImageSettings.AUTO_VIEW_SCALE;
		imageSettings.minViewScale = 0.0;
		imageSettings.maxViewScale = 0.0;
		imageSettings.imageFilePath = "";
		imageSettings.printDPI = 150;
		imageSettings.cacheImage = Boolean.FALSE;
		
		// Задание параметров для текстового слоя по умолчанию
		textSettings.text = "";
		textSettings.alias = null;
		textSettings.isResizableFont = Boolean.FALSE;
		textSettings.isLinear = Boolean.FALSE;
		textSettings.isDrawTextBorder = Boolean.FALSE;
		textSettings.isDrawUnderline = Boolean.FALSE;
		textSettings.textAligment = 1;
		textSettings.textHAligment = 1;
		textSettings.textFont = FontManager.getFont("Serif", Font.PLAIN, 10);
		textSettings.textColor = Color.black.getRGB();
		textSettings.angle = 0.0;
		textSettings.circle = Boolean.FALSE;
		textSettings.diametr = 6.0;
		textSettings.textPrefix = "";
		textSettings.backgroundColor = 33554431;
		textSettings.textGeneralization = 0.0;

		// Задание параметров для подсказок по умолчанию
		referenceSettings.copySettings(textSettings);
		// Reference defaults start as a copy of the text defaults, which is why that copy runs
		// only after textSettings is filled; the lines here then override only the
		// reference-specific fields.
		referenceSettings.refOrientation = 0;
		referenceSettings.refStyle = 3;
		referenceSettings.refLineType = 1;
		referenceSettings.refLineSize = (float)0.2;
		referenceSettings.refLineColor = 0;
		
	}

	/**
	 * Does not use super.clone: it starts from a default MapSettings, lets copySettings overwrite
	 * it from this one, then sets the same owner. The result shares this instance's GridManager,
	 * because copySettings copies that reference.
	 */
	public Object clone() throws CloneNotSupportedException {
		MapSettings mapSettings = new MapSettings();		
		mapSettings.copySettings(this);
		mapSettings.setOwner(getOwner());
		return mapSettings;	
	}

	/**
	 * Сбросить все настройки к неопределенным значениям.
	 */
	public void resetAllSettings() {
		// Parent fields are cleared first; null here means undefined, so toXML later leaves these
		// three attributes out.
		super.resetAllSettings();
		this.scaleType=null;
		this.attachToPoints=null;
		this.canEditBaseObjects=null;
	}

	/**
	 * Скопировать настройки из другого набора.
	 * @param settings - набор настроек из которых копируются параметры
	 */
	public void copySettings(PaintSettings settings) {		
		super.copySettings(settings);
		// When the source is not a MapSettings, the parent copy still runs and the map-specific
		// fields keep their current values.
		if(!(settings instanceof MapSettings)) return;		
		this.scaleType=((MapSettings)settings).scaleType;
		this.attachToPoints=((MapSettings)settings).attachToPoints;
		this.canEditBaseObjects=((MapSettings)settings).canEditBaseObjects;
		// The grid reference is shared, not duplicated, so both settings see changes to the same
		// GridManager. A null grid in the source makes this one create its own on the next
		// getGridManager call.
		this.grid = ((MapSettings)settings).grid;
	}
	
	public void toXML(TransformerHandler transHandler) throws SAXException {
		// Parent output is written first, so MAP_SETTINGS follows it in the stream as an empty
		// element that carries only attributes.
		super.toXML(transHandler);
		AttributesImpl atts = new AttributesImpl();

		// A null value produces no attribute; after resetAllSettings, for example, MAP_SETTINGS is
		// written with no attributes at all.
		if (scaleType != null) atts.addAttribute("", "", "scaleType", "CDATA", scaleType.toString());
		if (attachToPoints != null) atts.addAttribute("", "", "attachToPoints", "CDATA", attachToPoints.toString());
		if (canEditBaseObjects != null) atts.addAttribute("", "", "canEditBaseObjects", "CDATA", canEditBaseObjects.toString());

		transHandler.startElement("", "", "MAP_SETTINGS", atts);
		transHandler.endElement("", "", "MAP_SETTINGS");
	}

	public Integer getScaleType() {
		return scaleType;
	}

	public void setScaleType(Integer scaleType) {
		this.scaleType = scaleType;
	}

	public Boolean getAttachToPoints() {
		return attachToPoints;
	}

	public void setAttachToPoints(Boolean attachToPoints) {
		this.attachToPoints = attachToPoints;
	}

	public Boolean getCanEditBaseObjects() {
		return canEditBaseObjects;
	}

	public void setCanEditBaseObjects(Boolean canEditBaseObjects) {
		this.canEditBaseObjects = canEditBaseObjects;
	}

	/**
	 * Метод, возвращающий структуру описывающую сетку карты
	 * @return структура описывающая сетку карты
	 */
	public GridManager getGridManager() {
		// The grid is created on first request, so this never returns null, even after
		// setGridManager(null).
		if (grid==null) {
			grid = new GridManager();
		}
		return grid;
	}

	/**
	 * Метод, устанавливающий структуру описывающую сетку карты
	 * @param gm структура описывающая сетку карты
	 */
	public void setGridManager(GridManager gm) {
		grid = gm;
	}
	
}
