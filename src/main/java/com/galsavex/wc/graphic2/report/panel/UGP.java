/*
 * Builds or refreshes the map of a report graphic pane from its RGPParams. init passes the
 * parameters to the superclass and then to initMap. On the first call initMap creates the map with
 * one layer per parameter set inside a new group layer. It also gathers the report's target
 * objects and their combined bound, fixes scale and center, and can add a frame border and lines
 * joining the objects. On later calls it rebuilds the layers of the existing map and restores the
 * stored scale and center. Both paths then copy grid and editing settings, write the scale back
 * into the parameters and repaint.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphic2.model.ClientGroupLayerValue;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.LayerFactory;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphic2.model.StandaloneClientLayerValue;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.Bookmark;
import com.galsavex.wc.graphicmodel.BorderObject;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPair;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicUtils;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.filter.GraphIdsFilter;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.scale.ScaleManager;
import com.galsavex.wc.graphicmodel.scale.ScaleValue;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.report.RGraphicPane;
import com.galsavex.wc.report.element.RGPParams;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

public class UGP extends AbstractSpecificRGP {
    /**
     * Read by the first-build path of initMap: when true, each layer of the new group gets a
     * filter over an empty id list.
     */
    private boolean emptyReport = false;

    public UGP() {
        System.out.println("START GRAPHIC");
    }

    /**
     * super.init receives the same arguments first; initMap then reads inherited fields such as
     * type, sessionInstance, cmf, cgsf, width and height rather than its own parameters. After
     * initMap returns, clv is replaced by a new standalone layer value and the pane's menu is
     * built.
     */
    @Override
    public void init(LayerSourceType type,
                     RGPParams params,
                     int width,
                     int height,
                     Map gsMap,
                     SessionInstanceInterface sessionInstance,
                     ClientManagerFactory cmf,
                     CacheGraphicSourceFactory cgsf,
                     boolean centerOnObjects) {

        super.init(type,
                params,
                width,
                height,
                gsMap,
                sessionInstance,
                cmf,
                cgsf,
                centerOnObjects);
        initMap(params, gsMap, centerOnObjects);
        this.gsMap = gsMap;
        clv = new StandaloneClientLayerValue();
        actionManager.getMenu(this);
    }

    /**
     * Chooses its path by whether mmap already exists: null builds a whole new map, otherwise the
     * layers of the current map are replaced from rgpParams. The tail after the branch runs on
     * both paths. It stores rgpParams, takes over its ScaleValue and finally writes a clone of
     * that ScaleValue back into rgpParams.
     */
    @Override
    public void initMap(RGPParams rgpParams, Map gsMap, boolean centerOnObjects) {
        // Paired with the start call at the end of this method, so all map changes made here fall
        // between stop and start when the parent is an RGraphicPane.
        if (getParent() instanceof RGraphicPane) {
            ((RGraphicPane)getParent()).getModel().getUndoManager().stop();
        }

        this.rgpParams = rgpParams;

        scaleValue = rgpParams.scaleValue;

        if (mmap == null) {
            boolean specLayerCreated = false;
            String specLayerName = LocaleResources.getString("report.spec_layer");

            BoundRect summaryBR = null;
            ClientLayerValue frameClientLayerValue = null;
            GraphicObject frameGraphicObject = null;

            // The map is created from the model and bank ids in the parameters; everything below
            // in this branch configures this new instance.
            mmap = MMap.getInstance(type, sessionInstance, cmf, cgsf, rgpParams.modelId, rgpParams.bankId, false);

            // A failed CRS setup is only printed, and the build goes on with whatever CRS state
            // the map has.
            try {
                mmap.initCRS(rgpParams.crsId, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mmap.setRoundCoords(rgpParams.roundCoords);
            mmap.getSettings(false).copySettings(rgpParams.getSettings(false));

            initBookmarks(rgpParams.getBookmarks());

            // All layers built from the sets go into this one group, except frame layers; the tree
            // gets the group only after every set is processed.
            ClientGroupLayerValue cglv = new ClientGroupLayerValue(1, "", mmap);

            // Zero means no object layer was found; otherwise it holds the id of the last
            // Standalone or MetaModel object layer, used later for setInitGO and centering.
            int centerLayerId = 0;
            for (int i = 0; i < rgpParams.sets.size(); i++) {
                RGPParams.GOSet set = rgpParams.sets.get(i);
                if (set.layerName.equals(specLayerName)) {
                    specLayerCreated = true;
                }

                LayerFactory factory = LayerFactory.getInstance(sessionInstance, cmf, cgsf, set.layerSourceType);
                ClientLayerValue clientLayerValue = factory.createLayer(set, rgpParams.modelId, rgpParams.bankId, gsMap, false);

                ((LayerSettings)clientLayerValue.getSettings(true)).getTextSettings(true).setResizableFont(false);
                // Clearing needReadSettings after the font change keeps the set's settings, as
                // edited here, from being read again.
                set.getSettings(true).getTextSettings(true).setResizableFont(false);
                set.needReadSettings = false;

                if (((LayerSettings) clientLayerValue.getSettings(true)).getScriptSettings(true).scriptValue != null) {
                    ((LayerSettings) clientLayerValue.getSettings(true)).getScriptSettings(true).scriptValue.setCreateScriptObject(true);
                }

                // shift the layer id until it no longer clashes with an existing layer
                List existLayersValues = cglv.getAllLayers();
                // Example: the group already holds ids 3 and 4 and the new layer comes in as 3; it
                // moves to 4, clashes again, and ends at 5. set.layerId is updated too, so the
                // lookup by s.layerId further down finds the renamed layer.
                for (int j = 0; j < existLayersValues.size(); j++) {
                    if (clientLayerValue.getId() == ((ClientLayerValue)existLayersValues.get(j)).getId()) {
                        boolean sameIdFound = false;
                        do {
                            sameIdFound = false;
                            clientLayerValue.setId(clientLayerValue.getId() + 1);
                            set.layerId = clientLayerValue.getId();
                            for (int k = 0; k < existLayersValues.size(); k++) {
                                if (clientLayerValue.getId() == ((ClientLayerValue)existLayersValues.get(k)).getId()) {
                                    sameIdFound = true;
                                    break;
                                }
                            }                            
                        } while (sameIdFound);
                    }
                }

                clientLayerValue.setParent(mmap);

                if (set.dataType == RGPParams.GOSet.LayerDataType.Object) {
                    GraphicObject go;

                    switch (set.layerSourceType) {
                        case Standalone:
                            centerLayerId = clientLayerValue.getId();

                            // Each listed graph id is looked up in the layer; ids with no object
                            // are skipped. The bounds of the found objects are merged into
                            // summaryBR and the objects are appended to the pane's go list.
                            GPair[] gosId = set.objects;

                            if (gosId != null) {
                                for (int j = 0; j < gosId.length; j++) {
                                    go = clientLayerValue.getGraphicObject(gosId[j].graphId);
                                    if (go != null) {
                                        // Overwritten for each found object, so graphId ends as
                                        // the last one found.
                                        rgpParams.graphId = gosId[j].graphId;
                                        if (summaryBR == null) {
                                            summaryBR = go.getBound().clone();
                                        }
                                        else {
                                            summaryBR.add(go.getBound().clone());
                                        }

                                        this.go.add(go);
                                    }
                                }
                            }
                            break;
                        case MetaModel:
                            centerLayerId = clientLayerValue.getId();

                            if (clientLayerValue.getFilter() != null) {
                                List go_ids = clientLayerValue.getFilter().getFilterMask();

                                // The first id of the filter mask becomes the center object,
                                // whether or not that object exists.
                                rgpParams.graphId = ((Integer)go_ids.get(0)).intValue();

                                List wrongGO = new ArrayList();
                                // Ids whose object is missing are collected once each, so
                                // duplicate ids in the mask do not duplicate entries in wrongGO.
                                for (int j = 0; j < go_ids.size(); j++) {
                                    go = clientLayerValue.getGraphicObject(((Integer)go_ids.get(j)).intValue());

                                    if (go == null) {
                                        if (!wrongGO.contains(go_ids.get(j))) {
                                            wrongGO.add(go_ids.get(j));
                                        }
                                    }
                                    else {
                                        if (summaryBR == null) {
                                            summaryBR = go.getBound().clone();
                                        }
                                        else {
                                            summaryBR.add(go.getBound().clone());
                                        }

                                        this.go.add(go);
                                    }
                                }

                                // Example: mask [5, 7, 9] with 7 missing becomes a filter over [5,
                                // 9]. If every id is missing, the original filter is left
                                // untouched.
                                if (wrongGO.size() > 0 && !wrongGO.containsAll(go_ids)) {
                                    go_ids.removeAll(wrongGO);
                                    clientLayerValue.setFilter(new GraphIdsFilter(go_ids));
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    for (int j = 0; j < rgpParams.sets.size(); j++) {
                        if (rgpParams.sets.get(j).getSettings(false).getAct(true)) {
                            break;
                        }
                    }
                }

                // A frame layer is not added to the group: its first cached object, or null when
                // the cache is empty, is kept for the border, and the layer's on flag decides
                // whether the border is drawn.
                if (set.dataType == RGPParams.GOSet.LayerDataType.Frame) {
                    frameClientLayerValue = clientLayerValue;
                    List frameObjects = frameClientLayerValue.getGraphicSource(mmap.getModelId(), true, null).getAllObjectsFromCache();
                    frameGraphicObject = frameObjects.isEmpty() ? null : (GraphicObject)frameObjects.get(0);
                    mmap.setDrawBorder(clientLayerValue.isOn());
                } else {
                    cglv.addClientLayer(clientLayerValue);
                }
            }

            if (emptyReport) {
                List layerFilteredValue = new ArrayList();
                List existLayersValues = cglv.getAllLayers();
                for (int j = 0; j < existLayersValues.size(); j++) {
                    ((ClientLayerValue)existLayersValues.get(j)).setFilter(new GraphIdsFilter(layerFilteredValue));
                }
            }

            // Scale and screen bound are fixed before the frame border and the special layer are
            // added; any exception here is printed, and userScale and defaultScale then keep their
            // earlier values.
            try {
                if (scaleValue.userScale > 0) { // задан масштаб
                    // Both coordinates zero counts as no stored center, so calculateScale derives
                    // one; any other pair is used as the center directly.
                    if (this.rgpParams.x == 0 && this.rgpParams.y == 0) { // и центр экрана не задан, то нужно рассчиывать центр экрана
                        calculateScale();
                    }
                    else {
                        mmap.setCenter(CoordinateFactory.newAdvancedCoordinate(this.rgpParams.x, this.rgpParams.y));
                    }

                    // The scale comes from the stored ScaleValue even when calculateScale ran
                    // above, so only the center is taken from that calculation.
                    mmap.setScale(ScaleManager.getScale(rgpParams.scaleValue, false));
                    calculateScreenBound();
                }
                else {
                    // scaleType values other than ROUND_SCALE and SCALE_SCALE keep the calculated scale unchanged.
                    calculateScale();
                    if (rgpParams.scaleValue.scaleType == ScaleValue.ROUND_SCALE){ // принудительное округление масштаба до числа кратного 10**n
                        mmap.setScale(ScaleManager.roundScale(mmap.getScale()));
                    }
                    else
                    if (rgpParams.scaleValue.scaleType == ScaleValue.SCALE_SCALE){ // принудительное ступенчатое изменение масштаба
                        mmap.setScale(ScaleManager.scaleFromBar(mmap.getScale()));
                    }
                    calculateScreenBound();
                }
                // Both values record the final map scale, so the clone written into rgpParams at
                // the end carries it.
                scaleValue.userScale = mmap.getScale();
                scaleValue.defaultScale = mmap.getScale();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            // The border is set after scaling; initFrameBorder also applies width and height, even
            // when the frame layer held no object.
            try {
                if (frameClientLayerValue != null) {
                    initFrameBorder(frameGraphicObject);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            // With no set named like the localized special layer, a Standalone Zone set is created
            // for it and its layer is put at index 0 of the group. When such a set already exists,
            // the stored initial scale and center are restored instead.
            if (!specLayerCreated) {
                RGPParams.GOSet specLayerSet = rgpParams.createSet();
                specLayerSet.layerName = specLayerName;
                specLayerSet.tableId = specLayerName;
                specLayerSet.dataType = RGPParams.GOSet.LayerDataType.Zone;
                specLayerSet.layerSourceType = LayerSourceType.Standalone;

                LayerFactory factory = LayerFactory.getInstance(sessionInstance, cmf, cgsf, specLayerSet.layerSourceType);
                ClientLayerValue clientLayerValue = factory.createLayer(specLayerSet, mmap.getModelId(), mmap.getBankId(), gsMap, false);
                cglv.addClientLayer(0, clientLayerValue);
                clientLayerValue.setParent(mmap);
            } else {
                initScale = rgpParams.initScale;
                initCenter = CoordinateFactory.newAdvancedCoordinate(rgpParams.initX, rgpParams.initY);
            }

            // Only from here do the group's layers become visible to mmap.getLayers and
            // mmap.getLayer.
            mmap.getLayersTree().addGroupLayer(cglv);

            List layerList = mmap.getLayers();
            if (centerLayerId != 0) {
                mmap.setInitGO(centerLayerId, rgpParams.graphId);
            }

            //включаем хотя бы одно активное слоЙ если таких нет
            if (mmap.getLayersTree().getActiveLayer() == null) {
                ((ClientLayerValue)layerList.get(0)).setActive(true);
                ((ClientLayerValue)layerList.get(0)).setOn(true);
            }
            // Writes the layers' current state back into the sets: hidden is the inverse of on,
            // and active mirrors the layer. Frame sets are skipped because their layers were never
            // added to the tree.
            for (int i = 0; i < rgpParams.sets.size(); i++){
                RGPParams.GOSet s = rgpParams.sets.get(i);
                if (s.dataType != RGPParams.GOSet.LayerDataType.Frame){
                    ClientLayerValue layerValue = mmap.getLayer(s.layerId);
                    s.getSettings(false).setHid(!layerValue.isOn());
                    s.getSettings(false).setAct(layerValue.isActive());
                }
            }

            //соединение объектов
            if (!specLayerCreated && rgpParams.sets.size() > 1 && rgpParams.sets.get(1).join) {
                // Lines are joined only on the build that created the special layer, when there
                // are at least two sets and the second set has join set. Child settings of each
                // layer are reset before prepareLines adds the segments.
                try {
                    List groups = mmap.getLayers();

                    for (int i = 0; i < groups.size(); i++) {
                        ((ClientLayerValue)groups.get(i)).resetChildSettings(false);
                    }
                    prepareLines();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The center object is looked up by centerLayerId and graphId from the loop above;
            // createPointsCoords turns the list into point objects.
            if (centerOnObjects) {
                List graphicObjects = new ArrayList(1);

                graphicObjects .add(mmap.getGraphicObject(centerLayerId, rgpParams.graphId));

                ArrayList points = createPointsCoords(graphicObjects, 0, true, -1, true, "", "");
                // For DEFAULT_SCALE, the bound grows to cover every point object, and the map is
                // re-centered and re-scaled on it.
                if (rgpParams.scaleValue.scaleType == ScaleValue.DEFAULT_SCALE) { // центр в геометрический центр всех объектов и масштаб по всем объектам
                    for (int i = 0; i < points.size(); i++) {
                        GraphicObject graphicObject = (GraphicObject)points.get(i);
                        summaryBR.add(graphicObject.getBound());
                    }
                    // Centering on the grown bound can change the map scale, so defaultScale is
                    // read again afterwards.
                    mmap.calculateCenterForBound(summaryBR, width, height);

                    scaleValue.defaultScale = mmap.getScale();
                }
            }

            // Coordinate numbers are computed per layer, with the numeration switched to each
            // layer's id before its objects are processed.
            for (int i = 0; i < layerList.size(); i++) {
                ClientLayerValue clv = (ClientLayerValue)layerList.get(i);
                mmap.numeration.setCurrentLayerId(clv.getId());
                GraphicUtils.calculateCoordNums(mmap, clv.getAllGraphicObjects(), -1);
            }

            // Map size is the pane size divided by the sx and sy factors; for example a width of
            // 800 with sx 2.0 gives a map width of 400.
            mmap.setWidth((int)(width / sx));
            mmap.setHeight((int)(height / sy));

            // The true flag and the screen bound mark this event as coming from a newly built map.
            mmap.getMapChangeCenter().firePropertyChange("update_scripts", true, mmap.getScreenBound());
        }
        else {
            // Existing map: every layer is switched off first, then each set's layer is recreated
            // and either added or swapped in for the layer with the same id.
            initBookmarks(rgpParams.getBookmarks());

            mmap.getLayersTree().setAllLayersOn(false);
            List mapLayers = new ArrayList();
            for (int i = 0; i < rgpParams.sets.size(); i++) {
                RGPParams.GOSet set = rgpParams.sets.get(i);
                LayerFactory factory = LayerFactory.getInstance(sessionInstance, cmf, cgsf, set.layerSourceType);
                ClientLayerValue clientLayerValue = factory.createLayer(set, rgpParams.modelId, rgpParams.bankId, gsMap, false);

                if (((LayerSettings) clientLayerValue.getSettings(true)).getScriptSettings(true).scriptValue != null) {
                    ((LayerSettings) clientLayerValue.getSettings(true)).getScriptSettings(true).scriptValue.setCreateScriptObject(true);
                }

                // Ids are only made unique against layers created in this call, and the set's
                // layerId is not updated here, unlike the first-build path.
                for (int j = 0; j < mapLayers.size(); j++) {
                    if (clientLayerValue.getId() == ((ClientLayerValue) mapLayers.get(j)).getId()) {
                        boolean sameIdFound = false;
                        do {
                            sameIdFound = false;
                            clientLayerValue.setId(clientLayerValue.getId() + 1);
                            for (int k = 0; k < mapLayers.size(); k++) {
                                if (clientLayerValue.getId() == ((ClientLayerValue) mapLayers.get(k)).getId()) {
                                    sameIdFound = true;
                                    break;
                                }
                            }
                        } while (sameIdFound);
                    }
                }

                clientLayerValue.setParent(mmap);
                if (set.dataType == RGPParams.GOSet.LayerDataType.Frame) {
                    try {
                        // An empty frame cache or any other failure is printed, and the border
                        // flag is still set from the layer.
                        initFrameBorder(clientLayerValue.getGraphicSource(mmap.getModelId(), true, null).getAllObjectsFromCache().get(0));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    mmap.setDrawBorder(clientLayerValue.isOn());
                } else {
                    // A new id goes into the first root group; a known id is replaced through
                    // setLayer.
                    if (mmap.getLayer(clientLayerValue.getId()) == null) {
                        mmap.getRootGroupLayers().get(0).addClientLayer(clientLayerValue);
                    }
                    else {
                        mmap.setLayer(clientLayerValue);
                    }

                    mapLayers.add(clientLayerValue);
                }
            }
            // The first group layer is then rebuilt to hold exactly the layers made in this call,
            // in set order.
            updateLayersTree(mapLayers);

            // Scale and center are taken straight from the parameters, with no recalculation.
            mmap.setScale(ScaleManager.getScale(rgpParams.scaleValue, false));
            mmap.setCenter(CoordinateFactory.newAdvancedCoordinate(rgpParams.x, rgpParams.y));
            // Ensures one active layer by activating the first map layer when none is active.
            if (mmap.getActiveLayer() == null) {
                mmap.getLayers().get(0).setActive(true);
            }

            // False and null mark a refresh of an existing map, unlike the build path.
            mmap.getMapChangeCenter().firePropertyChange("update_scripts", false, null);
        }

        ((MapSettings)mmap.getSettings(false)).setGridManager(rgpParams.getSettings(false).getGridManager());
        ((MapSettings)mmap.getSettings(false)).setAttachToPoints(rgpParams.getSettings(false).getAttachToPoints());
        ((MapSettings)mmap.getSettings(false)).setCanEditBaseObjects(rgpParams.getSettings(false).getCanEditBaseObjects());
        // Grid manager, point attachment, base-object editing and the grid step are taken from the
        // parameters on both paths.
        getGrid().setStep(rgpParams.grid);

        try {
            // Storing a clone means later changes to the pane's scaleValue go to a separate object
            // rather than to the one held by rgpParams; a failed clone is printed and the old
            // value stays.
            rgpParams.scaleValue = (ScaleValue) scaleValue.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        
        // Даже в неприсоединенном отчете все равно подсвечиваются выборки
        // эта строчки убирает выборки при клонировани пейн
        selectionCenter.listener.unSelectObjects(selectionCenter.stm);

        // The legend toolbar is initialized only when the pane has one.
        if (getLegendToolBar() != null) {
            getLegendToolBar().init(this);
        }

        setCreateBackground(false);
        // Painting happens before the undo manager restarts, so it also falls between stop and
        // start.
        paint(3);
        
        if (getParent() instanceof RGraphicPane) {
            ((RGraphicPane)getParent()).getModel().getUndoManager().start();
        }
        
        // Set last, after the repaint above.
        mmap.getDrawParameters().coordPrec = rgpParams.coordPrec;
    }

    /**
     * The parsed bookmark list replaces the map's bookmarks, and entry i renames the create and
     * goto actions at the same index.
     */
    private void initBookmarks(String bookmarks) {
        List bList = Bookmark.bookmarksFromString(bookmarks);
        mmap.setBookmarks(bList);

        for (int i = 0; i < bList.size(); i++) {
            if (((Bookmark)bList.get(i)).isEmpty()) {
                // An empty bookmark shows its 1-based position and the localized empty text, for
                // example index 0 becomes "1: " followed by that text.
                menuActions.getCreateBookmarkAction(i).putValue(Action.NAME, i + 1 + ": " + LocaleResources.getString("empty"));
                menuActions.getGotoBookmarkAction(i).putValue(Action.NAME, i + 1 + ": " + LocaleResources.getString("empty"));
            }
            else {
                menuActions.getCreateBookmarkAction(i).putValue(Action.NAME, ((Bookmark)bList.get(i)).getName());
                menuActions.getGotoBookmarkAction(i).putValue(Action.NAME, ((Bookmark)bList.get(i)).getName());
            }
        }
    }

    /**
     * Rebuilds the first group layer in place: its client layers are cleared and refilled from
     * mapLayers in list order, so any layer not in mapLayers leaves that group.
     */
    private void updateLayersTree(List mapLayers) {
        ClientGroupLayerValue cglv = mmap.getGroupLayers().get(0);
        cglv.getClientLayers().clear();
        for (int i = 0; i < mapLayers.size(); i++) {
            cglv.addClientLayer((ClientLayerValue)mapLayers.get(i));
        }
    }

    /**
     * Width and height are applied before the null check, so a missing frame object still resizes
     * the pane but leaves the map's border unchanged.
     */
    private void initFrameBorder(GraphicObject frame) throws Exception{
        setWidth(width);
        setHeight(height);

        if (frame == null) {
            return;
        }
        BoundRect br = frame.getBound();
        mmap.setBorder(new BorderObject(br, 16));
    }

    /**
     * The map is written after the superclass state; readObject must read them back in the same
     * order.
     */
    @Override
    public void writeObject(ObjectOutputStream oos) throws IOException {
        System.out.println("MetamodelRGP WRITE!!!");
        super.writeObject(oos);
        oos.writeObject(mmap);
    }

    /**
     * Mirrors writeObject: superclass state first, then the map, which replaces any current mmap.
     */
    @Override
    public void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        System.out.println("MetamodelRGP READ!!!");
        super.readObject(ois);
        mmap = (MMap)ois.readObject();
    }

    /**
     * Adds one straight segment between the bound centers of each pair of neighboring objects in
     * go, in list order; for example objects A, B, C give the segments A-B and B-C. Fewer than two
     * objects add nothing.
     */
    private void prepareLines() {
        if (go == null || go.size() < 2) {
            return;
        }

        for (int i = 0; i < go.size() - 1; i++) {
            Coordinate c1 = ((GraphicObject)go.get(i)).getBound().getCenter();
            Coordinate c2 = ((GraphicObject)go.get(i + 1)).getBound().getCenter();

            GPLineString line = new GPLineString();
            line.addPoint(c1);
            line.addPoint(c2);

            // Both end points and the line are marked editable, so each segment can be reshaped
            // after it is added.
            c1.setEditable(true);
            c2.setEditable(true);

            GraphicObject sgo = new GraphicObject();
            sgo.addContour(line, true);
            // The new object's graph id is its hash code, since it comes from no data source.
            sgo.setGraphId(sgo.hashCode());
            sgo.getSettings(false).setEnableSymbolMode(Boolean.FALSE);
            line.setEditable(true);
            ((LineSettings)line.getSettings(false)).setLineColor(new Integer(Color.black.getRGB()));

            // Each segment is black, has symbol mode off and a generalization limit of 1, and is
            // then handed to addFeature.
            sgo.getSettings(false).setGeneralizationLimit(new Integer(1));

            addFeature(sgo);
        }
    }

    /**
     * Plays 1000 random rounds with three doors and prints how many were won and lost after
     * switching.
     */
    private void winCar() {
        int winCount = 0;
        int loseCount = 0;
        for (int i = 0; i < 1000; i++) {
            ArrayList doors = new ArrayList(3);
            doors.add(new Integer(0));
            doors.add(new Integer(1));
            doors.add(new Integer(2));
            // Car door and first choice are drawn independently, each 0, 1 or 2.
            int carDoor = (int)(Math.random() * 3.0D);
            int selectedDoor = (int)(Math.random() * 3.0D);

            // The first door that is neither the car nor the choice is removed, leaving two doors.
            for (int j = 0; j < 3; j++) {
                if ((((Integer)doors.get(j)).intValue() != carDoor) && (((Integer)doors.get(j)).intValue() != selectedDoor)) {
                    doors.remove(j);
                    break;
                }
            }

            // The choice moves to the remaining door it did not hold. Example: car 0, choice 1
            // removes door 2 and switches to 0, a win; car 0, choice 0 removes door 1 and switches
            // to 2, a loss.
            for (int j = 0; j < 2; j++) {
                if (selectedDoor != ((Integer)doors.get(j)).intValue()) {
                    selectedDoor = ((Integer)doors.get(j)).intValue();
                    break;
                }
            }

            if (carDoor == selectedDoor) {
                winCount++;
            } else {
                loseCount++;
            }
        }

        // Win and loss counts always sum to 1000.
        System.out.println("win:" + winCount + "   lose:" + loseCount);
    }
}
