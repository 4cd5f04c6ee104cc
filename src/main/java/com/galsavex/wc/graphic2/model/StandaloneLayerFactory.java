/*
 * Builds client layers whose graphic objects come from a standalone graphic bank held in a strong
 * cache, and turns such layers back into GOSet parameters. createLayer settles the layer id and
 * reads the bank scale and path out of tableId. It then picks a graphic source: one already in the
 * shared map under the layer name, one already on the GOSet, or a new cache filled from the bank.
 * The chosen source is written back to the GOSet and the shared map, so later calls with the same
 * GOSet or name reuse it. getLayersByBank runs createLayer for each set, and deparseLayer reads
 * back the GOSet stored on the layer.
 */
package com.galsavex.wc.graphic2.model;

import com.galsavex.wc.graphicmodel.GPair;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.script.ScriptValueFactory;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;
import com.galsavex.wc.kernel.graphic.StandaloneGraphicSource;
import com.galsavex.wc.kernel.graphic.StrongCacheGraphicSource;
import com.galsavex.wc.report.element.RGPParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class StandaloneLayerFactory extends LayerFactory
{
    @Override
	public ClientLayerValue createLayer(RGPParams.GOSet paramsGOSet, int modelId, Object bankId, Map graphicSourceCache, boolean create) {
        int scriptMode = 0;
        int layerId = paramsGOSet.layerId;
        // An id of -100 asks for a generated one: the hash of tableId, plus the hash of the
        // objects array, plus the data type ordinal (a type with ordinal 2 adds 2), plus a running
        // copy index for file layers. The result is stored back, so later calls on this GOSet skip
        // this step.
        if (paramsGOSet.layerId == -100) {
            layerId = paramsGOSet.tableId.hashCode();
            if (paramsGOSet.objects != null) {
                layerId += Arrays.hashCode(paramsGOSet.objects);
            }
            layerId += paramsGOSet.dataType.ordinal();
            if (paramsGOSet.fromFile) {
                // Each file layer takes the next copy index, so two file copies of one table get
                // different ids. Its script value is cleared so that a fresh one is built below
                // for the new id.
                layerId += fileCopyIndex;
                ++fileCopyIndex;
                paramsGOSet.getSettings(false).getScriptSettings(true).scriptValue = null;
            }
            paramsGOSet.layerId = layerId;
        }
        // tableId is split on ';': first token skipped, then scale, then bank path
        String bankPath = null;
        double bankScale = 0.001;
        // The tokenizer starts with whitespace delimiters, and the first nextToken(";") switches
        // it to ';'. For example "t;0.5;banks/a" skips "t", sets scale 0.5 and path "banks/a".
        // With no scale token the scale stays 0.001, and a non-numeric scale throws
        // NumberFormatException.
        final StringTokenizer st = new StringTokenizer(paramsGOSet.tableId);
        if (st.hasMoreTokens()) {
            st.nextToken(";");
        }
        if (st.hasMoreTokens()) {
            bankScale = Double.parseDouble(st.nextToken(";"));
        }
        if (st.hasMoreTokens()) {
            bankPath = st.nextToken(";");
        }
        if (paramsGOSet.layerName == null) {
            paramsGOSet.layerName = String.valueOf(layerId);
        }
        // From here on tableId holds the layer name, and that name is the key into
        // graphicSourceCache.
        paramsGOSet.tableId = paramsGOSet.layerName;
        final ClientLayerValue layer = new ClientLayerValue();
        layer.setId(layerId);
        layer.setName(paramsGOSet.layerName);
        layer.setSettings(paramsGOSet.getSettings(false));
        // The settings belong to the GOSet while the source is built and are handed to the layer
        // near the end.
        paramsGOSet.getSettings(false).setOwner(paramsGOSet);
        StrongCacheGraphicSource graphicSource = null;
        if (graphicSourceCache != null) {
            if (graphicSourceCache.containsKey(paramsGOSet.tableId)) {
                graphicSource = (StrongCacheGraphicSource) graphicSourceCache.get(paramsGOSet.tableId);
                // A cached source is topped up only for sets not loaded from file. Each object
                // with a nonzero graphId that is not yet cached is fetched from a fresh standalone
                // source. Failures are only printed, because a usable source is already in hand.
                if (!paramsGOSet.fromFile) {
                    try {
                        final GraphicSourceInterface gs = new StandaloneGraphicSource();
                        if (bankPath != null) {
                            ((StandaloneGraphicSource)gs).setBankPath(bankPath);
                        }
                        ((StandaloneGraphicSource)gs).setScale(bankScale);
                        final GPair[] objectsToAddInRender = paramsGOSet.objects;
                        if (objectsToAddInRender != null) {
                            final Set cachedIds = graphicSource.getCachedGraphIds();
                            for (int i = 0; i < objectsToAddInRender.length; ++i) {
                                if (objectsToAddInRender[i].graphId != 0 && !cachedIds.contains(new Integer(objectsToAddInRender[i].graphId))) {
                                    graphicSource.putToCache(gs.getGraphicObject(objectsToAddInRender[i].graphId));
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (paramsGOSet.gs == null) {
                try {
                    final GraphicSourceInterface gs = new StandaloneGraphicSource();
                    if (bankPath != null) {
                        ((StandaloneGraphicSource)gs).setBankPath(bankPath);
                    }
                    ((StandaloneGraphicSource)gs).setScale(bankScale);
                    graphicSource = new StrongCacheGraphicSource(bankId);
                    graphicSource.setEditableObjects(false);
                    final GPair[] objectsToAddInRender2 = paramsGOSet.objects;
                    if (objectsToAddInRender2 != null) {
                        for (int j = 0; j < objectsToAddInRender2.length; ++j) {
                            if (objectsToAddInRender2[j].graphId != 0) {
                                graphicSource.putToCache(gs.getGraphicObject(objectsToAddInRender2[j].graphId));
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // The exception is rethrown only when it struck before the cache existed. A
                    // failure while filling keeps the partly filled cache.
                    if (graphicSource == null) {
                        throw new RuntimeException(e);
                    }
                }
            }
            else {
                graphicSource = (StrongCacheGraphicSource) paramsGOSet.gs;
            }
        }
        else if (paramsGOSet.gs != null) {
            graphicSource = (StrongCacheGraphicSource) paramsGOSet.gs;
        }
        else {
            // Same build as above, used when no shared map is passed and the GOSet has no source.
            try {
                final GraphicSourceInterface gs = new StandaloneGraphicSource();
                if (bankPath != null) {
                    ((StandaloneGraphicSource)gs).setBankPath(bankPath);
                }
                ((StandaloneGraphicSource)gs).setScale(bankScale);
                graphicSource = new StrongCacheGraphicSource(bankId);
                graphicSource.setEditableObjects(false);
                final GPair[] objectsToAddInRender3 = paramsGOSet.objects;
                if (objectsToAddInRender3 != null) {
                    for (int j = 0; j < objectsToAddInRender3.length; ++j) {
                        if (objectsToAddInRender3[j].graphId != 0) {
                            graphicSource.putToCache(gs.getGraphicObject(objectsToAddInRender3[j].graphId));
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                if (graphicSource == null) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Frame layers leave their objects unparented. Every other type makes each cached object a
        // child of this layer.
        if (paramsGOSet.dataType != RGPParams.GOSet.LayerDataType.Frame) {
            final List gos = graphicSource.getAllObjectsFromCache();
            for (int k = 0; k < gos.size(); ++k) {
                ((GraphicObject) gos.get(k)).setParent(layer);
            }
        }
        layer.setGraphicSource(graphicSource);
        // Storing the source on the GOSet lets the next createLayer call with it reuse this source
        // instead of rebuilding it.
        paramsGOSet.gs = graphicSource;
        // Only the first layer for a name fills the shared map; later ones find it at the lookup
        // above.
        if (graphicSourceCache != null && !graphicSourceCache.containsKey(paramsGOSet.tableId)) {
            graphicSourceCache.put(paramsGOSet.tableId, layer.getGraphicSource(modelId, false, null));
        }
        layer.setFilter(paramsGOSet.filter);
        // The hidden flag is inverted to get the on state.
        layer.setOn(!paramsGOSet.getSettings(false).getHid(true));
        layer.setActive(paramsGOSet.getSettings(false).getAct(true));
        if (scriptMode == 0) {
            // A script value is built only when none exists, which covers new layers and file
            // layers whose value was cleared above.
            if (((LayerSettings) layer.getSettings(false)).getScriptSettings(true).scriptValue == null) {
                ((LayerSettings) layer.getSettings(false)).getScriptSettings(true).scriptValue = ScriptValueFactory.createScriptValue(this.sessionInterface, this.cmf, modelId, layer.getBankId(), layer.getId(), paramsGOSet, LayerSourceType.Standalone);
            }
            // With showText set, the script object is given the name attribute.
            if (((LayerSettings) layer.getSettings(false)).getShowText(true)) {
                ((LayerSettings) layer.getSettings(false)).getScriptSettings(true).scriptValue.getScriptObject().setAttrToScript("name");
            }
        }
        // Ownership of the settings moves from the GOSet to the layer.
        layer.getSettings(false).setOwner(layer);
        // Kept under goSet so deparseLayer can return this same GOSet.
        layer.prop.put("goSet", paramsGOSet);
        layer.setAlpha(0.25f);
        // Marked as from file, so later calls with this GOSet no longer top up a cached source.
        paramsGOSet.fromFile = true;
        layer.viewIfEmpty = paramsGOSet.viewIfEmpty;
        return layer;
    }
    
    @Override
	public List<ClientLayerValue> getLayersByBank(RGPParams params) {
        final List result = new ArrayList();
        for (int i = 0; i < params.sets.size(); ++i) {
            // No shared map is passed and the bank id is fixed at 1, so each set either reuses its
            // own source or gets a new one.
            result.add(this.createLayer(params.sets.get(i), params.modelId, Integer.valueOf(1), null, false));
        }
        return result;
    }


    @Override
	public RGPParams.GOSet deparseLayer(RGPParams.GOSet layer, ClientLayerValue layerSettings, int modelId) {
        // When the layer holds the GOSet stored by createLayer, it replaces the passed one, so its
        // current fields are the ones turned into parameters.
        if (layerSettings.prop.get("goSet") != null) {
            layer = (RGPParams.GOSet) layerSettings.prop.get("goSet");
        }
        return this.deparseLayerUniParams(layer, layerSettings, modelId, LayerSourceType.Standalone);
    }
}
