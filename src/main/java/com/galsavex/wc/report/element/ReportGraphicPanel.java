/*
 * Declares the contract for a graphics panel embedded in a report. The four mode constants name
 * how graphics are attached. init receives the output template, panel parameters, size,
 * properties, the session part of the graphic source and the manager and cache services.
 * Implementations then expose size, visible size, centre, scale, border and grid, plus edit mode,
 * legend settings, clipboard transfer, undo and redo of UndoOp records, explicit serialization
 * hooks and print preparation.
 */
package com.galsavex.wc.report.element;

import com.galsavex.wc.graphicmodel.Bookmark;
import com.galsavex.wc.graphicmodel.BorderObject;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.grid.Grid;
import com.galsavex.wc.graphicmodel.scale.ScaleValue;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;

import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

public interface ReportGraphicPanel {

    /**
     * Режим подключения графики-ситуационная модель.
     */
    public final static int SITE_MODE = 1;

    /**
     * Режим подключения графики-условные знаки.
     */
    public final static int SYMBOL_MODE = 2;

    /**
     * Режим подключения графики  -карты
     */
    public final static int ABRIS_MODE = 3;

    /**
     * Режим стандартного подключения графики -карты
     */
    public final static int STANDART_MODE = 4;

    /**
     * Инициализация графики
     * @param params параметры графики
     * @param width ширина панели
     * @param heigth -высота панели
     * @param properties свойства графики
     * @param sessionBean сессионная часть графического источника данных
     * @param cacheGraphicSourceFactory сервис кэширования карт
     */
    public void init(LayerSourceType outputTemplate, RGPParams params, int width, int heigth, Map properties,
        SessionInstanceInterface sessionBean, ClientManagerFactory clientManagerFactory,
        CacheGraphicSourceFactory cacheGraphicSourceFactory, boolean isEditMode);

    /**
     * Full panel width, paired with setWidth; the visible width and height are separate values
     * with their own getters and setters.
     */
    public int getWidht();

    public int getHeight();

    public int getVisibleWidth();

    public int getVisibleHeight();

    public Coordinate getCenter();

    public double getScale();

    public BorderObject getBorderObject();

    public void setWidth(int width);

    public void setHeight(int height);

    public void setVisibleWidth(int w);

    public void setVisibleHeight(int h);

    public void setCenter(Coordinate center);

    public void setScale(double scale);

    public void setBorderObject(BorderObject bo);

    public boolean isEditMode();

    public void setEditMode(boolean arg);

    public void setDrawBorder(boolean arg);

    /**
     * setZoom is a separate operation from setScale, though both take a double.
     */
    public void setZoom(double scale);

    public void setGrid(Grid grid);

    public Grid getGrid();

    public ScaleValue getScaleValue();

    public void onCopy();

    /**
     * Interface methods are public, so Java serialization does not call these by itself; the
     * owning object must invoke them from its own stream handling and read in the same order it
     * writes.
     */
    public void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException;

    public void writeObject(ObjectOutputStream out)
        throws IOException;

    /**
     * This is the only method here declared to throw GraphicException, which callers must handle.
     */
    public void initGraphicSourceInterface() throws GraphicException;

    /**
     * Takes the same RGPParams and property map types as init, plus a flag.
     */
    public void initMap(RGPParams params, Map properties, boolean arg);

    public void onCloseWindow();

    /**
     * undo and redo take the UndoOp record and return nothing, so they give no handled or
     * not-handled result.
     */
    public void undo(UndoOp undo);

    public void redo(UndoOp undo);

    public Transferable copy();

    public Transferable cut();

    /**
     * paste returns a boolean result, while copy and cut return the Transferable they produce.
     */
    public boolean paste(Transferable transfer);

    public List<Bookmark> getBookmarks();

    public RGPParams getRGPParams();

    public void showSelectionSettings(boolean state);

    /**
     * The legend has its own RGPParams and initial panel size, apart from the main panel's.
     */
    public RGPParams getLegendRGPParams();

    public int getLegendPanelInitWidth();

    public int getLegendPanelInitHeight();

    public boolean isLegendBarVisible();

    public void setLegendBarVisible(boolean value);

    public boolean hasTexturePaint();

    /**
     * Objects are fetched one layer at a time by an int index.
     */
    public List<GraphicObject> getLayerObjects(int index);

    public List<GraphicObject> getSelectedObjects();

    public void prepareForPrint();
}
