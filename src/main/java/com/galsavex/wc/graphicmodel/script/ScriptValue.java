package com.galsavex.wc.graphicmodel.script;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.awt.Graphics;
import java.io.Serializable;
import java.util.List;

/**
 * Supplies, draws and caches label scripts for the graphic objects of one layer, grouped by script
 * bank.
 */
public interface ScriptValue extends Cloneable, Serializable {

    void initScriptValue();

    /**
     * The meaning of bankKey is left to each implementation. StandaloneScriptValue ignores it.
     */
    void readScripts(final List<GraphicObject> goList, Object bankKey);

    String getNameScript(final GraphicObject go);

    void setNameScript(final GraphicObject go, final String scriptStr);

    void setCommonScript(final GraphicObject go, final String scriptStr);

    /**
     * Определяет, следует ли отображать надпись графического объекта
     * @return true, если надпись нужно отображать
     */
    boolean drawScript(SC_SingleCRS crs, GraphicObject go, Graphics graphics,  int index, int layerIndex, Coordinate layerOffset, double setScale, boolean geByLog);

    void setScriptObject(final ScriptObject scriptObject);

    ScriptObject getScriptObject();
    
    boolean hasScriptObject();
    
    void clearScriptCache(Integer graphicId);
    
    /**
     * Redeclared here so callers holding only the interface can call clone.
     */
    Object clone() throws CloneNotSupportedException;
    
    /**
     * Устанавливает временный скрипт для выделенных объектов
     * @param script скрипт
     */
    void setSelectionTemp(String script);
    
    /**
     * Возвращает скрипт перехода для графического объекта
     * @param go графический объект
     */
    String getGoScript(GraphicObject go); 
    
    /**
	 * Устанавливает банк скриптов, с которым работает данный ScriptValue.
	 * @param bankName идентификатор банка скриптов
	 */
	void setBankId(Object bankName);

	/**
	 * Возвращает банк скриптов по его идентификатору.
	 */
	BankScript getBankScript(Object bankId);
    
    /**
     * Устанавливает флаг создания нового scriptObject
     * @param flag значение флага
     */
    void setCreateScriptObject(boolean flag);
    
    void clearResources();
}
