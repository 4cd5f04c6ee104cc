/*
 * Abstract factory that picks a layer factory by layer source type. getInstance creates the
 * concrete subclass reflectively through its no-argument constructor, then injects the session,
 * the client manager factory and the cache graphic source factory into the protected fields.
 * Subclasses use those fields in createLayer, getLayersByBank and deparseLayer.
 * deparseLayerUniParams is the shared last step of deparsing: it copies a client layer's state
 * back into a GOSet.
 */
package com.galsavex.wc.graphic2.model;

import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.script.ScriptValueFactory;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.report.element.RGPParams;

import java.util.List;
import java.util.Map;

public abstract class LayerFactory {
    protected SessionInstanceInterface sessionInterface;
    protected ClientManagerFactory cmf;
    protected CacheGraphicSourceFactory cgsf;
    protected static int fileCopyIndex = 0;

    /**
     * NotDefined falls through to MetaModel, so both get the metamodel factory, and any other
     * source type returns null. Any failure to find, instantiate or cast the class is rethrown as
     * an IllegalArgumentException whose cause is the original exception.
     */
    public static LayerFactory getInstance(SessionInstanceInterface sii, ClientManagerFactory cmf,
                                           CacheGraphicSourceFactory cgsf, LayerSourceType layerSourceType) {
        LayerFactory lf;
        String className;
        try {
            switch (layerSourceType) {
                case NotDefined:
                case MetaModel:
                    className = "com.galsavex.wc.graphic2.model.MetaModelLayerFactory";
                    lf = (LayerFactory) Class.forName(className).newInstance();
                    // The fields are set only after construction, so a subclass constructor cannot
                    // rely on them being filled in yet.
                    lf.sessionInterface = sii;
                    lf.cmf = cmf;
                    lf.cgsf = cgsf;
                    return lf;
                case Standalone:
                    className = "com.galsavex.wc.graphic2.model.StandaloneLayerFactory";
                    lf = (LayerFactory) Class.forName(className).newInstance();
                    lf.sessionInterface = sii;
                    lf.cmf = cmf;
                    lf.cgsf = cgsf;
                    return lf;
                default:
                    return null;
            }
        } catch (Exception e) {
            IllegalArgumentException iae = new IllegalArgumentException();
            iae.initCause(e);
            throw iae;
        }
    }

    public abstract ClientLayerValue createLayer(RGPParams.GOSet goSet, int lid, Object bankId, Map freezeParams,
                                                 boolean flagLImodel);

    public abstract List<ClientLayerValue> getLayersByBank(RGPParams reportParamsClass);

    public abstract RGPParams.GOSet deparseLayer(RGPParams.GOSet goSet, ClientLayerValue clientLayerValue, int bankId);

    /**
     * Writes the client layer's settings, filter, name, graphic source and empty-view flag into
     * goSet and returns that same object, so callers may chain on the result.
     */
    protected RGPParams.GOSet deparseLayerUniParams(RGPParams.GOSet goSet, ClientLayerValue clientLayerValue,
                                                    int bankId, LayerSourceType layerSourceType) {
        // A GOSet with no meta source is given the wildcard source "*" and treated as a Zone
        // layer; an existing meta source and data type are left untouched.
        if (goSet.metaSource == null) {
            goSet.metaSource = "*";
            goSet.dataType = RGPParams.GOSet.LayerDataType.Zone;
        }
        goSet.setSettings(clientLayerValue.getSettings(false));
        goSet.filter = clientLayerValue.getFilter();
        goSet.layerName = clientLayerValue.getName();
        goSet.gs = clientLayerValue.gsi;
        goSet.viewIfEmpty = clientLayerValue.viewIfEmpty;
        // The stored hidden flag is the inverse of the layer's on state, so a switched-off layer
        // is written out as hidden.
        goSet.getSettings(false).setHid(!clientLayerValue.isOn());
        goSet.getSettings(false).setAct(clientLayerValue.isActive());

        // Empty layers get no script value. For other layers one is created only when missing, so
        // a script value that is already present is kept as is.
        if (!clientLayerValue.empty) {
            if (((LayerSettings) clientLayerValue.getSettings(false)).getScriptSettings(true).scriptValue == null) {
                ((LayerSettings) clientLayerValue.getSettings(false)).getScriptSettings(true).scriptValue =
                        ScriptValueFactory.createScriptValue(sessionInterface, cmf, bankId, clientLayerValue.getBankId(),
                                clientLayerValue.getId(), goSet, layerSourceType);
            }
        }
        return goSet;
    }

}
