/*
 * Metamodel-backed layer factory. getLayersByBank wraps every layer of a bank in a
 * ClientLayerValue. createLayer resolves a LayerValue from a GOSet and builds a ClientLayerValue
 * with a graphic source, cloned settings, a script value and a filter, then stores the GOSet in
 * the layer's prop map under "goSet". deparseLayer reads that stored GOSet back, recomputes its
 * table id and delegates to deparseLayerUniParams, so the two methods form a round trip through
 * the "goSet" entry.
 */
package com.galsavex.wc.graphic2.model;

import com.galsavex.wc.graphicmodel.GPair;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.filter.GraphIdsFilter;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.script.ScriptValueFactory;
import com.galsavex.wc.kernel.graphic.CacheGraphicSource;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.report.element.RGPParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;

public class MetaModelLayerFactory extends LayerFactory {

    public MetaModelLayerFactory() {
    }

    /**
     * Any exception, such as a failed manager lookup, is printed and null is returned instead of a
     * list; a bank with no layers yields an empty list.
     */
    public List<ClientLayerValue> getLayersByBank(RGPParams reportParamsClass) {
        try {
            BankValue bv = BankValue.getBank(reportParamsClass.bankId, cmf.getManager(reportParamsClass.bankId));
            List list = bv.getAllLayers();

            List clientLayers = new ArrayList(list.size());
            for (int i = 0; i < list.size(); i++) {
                LayerValue lv = (LayerValue) list.get(i);
                clientLayers.add(new ClientLayerValue(cgsf, lv, reportParamsClass.bankId));
            }
            return clientLayers;
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }


    /**
     * bankId is the numeric bank used for lookups and graphic sources, while bankId1 is the key
     * passed to cmf.getManager. If the manager cannot be created, null is returned.
     */
    public ClientLayerValue createLayer(RGPParams.GOSet goSet, int bankId, Object bankId1, Map freezeParams, boolean flagLImodel) {

        MetaModelClientManager cmm;
        try {
            cmm = cmf.getManager(bankId1);
        } catch (CreateException e) {
            e.printStackTrace();
            return null;
        }
        goSet.layerSourceType = LayerSourceType.MetaModel;
        LayerValue layerValue = null;


        ClientLayerValue clientLayerValue = null;
        // Lookup order is a positive layer id first, then a non-empty tableId in the
        // "fieldName!innerType" form that getMetaModelTableId produces, and otherwise the negated
        // id. For example, a layerId of -5 looks up layer 5.
        if (goSet.layerId > 0) {
            layerValue = LayerValue.getLayer(goSet.layerId, cmm);
        } else if ((goSet.tableId.length()) != 0) {
            layerValue = LayerValue.getLayerByPKTableFieldNameAndInnerType(goSet.tableId, bankId, cmm);
        } else {
            layerValue = LayerValue.getLayer(-goSet.layerId, cmm);
        }

        if (layerValue == null) {
            layerValue = new LayerValue();
            layerValue.setName("#empty#");
        }
        boolean isFake = false;
        // With external bank ids the layer is built with bank id -1 and takes its name from goSet
        // instead of the stored layer.
        if (goSet.externalBankIds != null) {
            clientLayerValue = new ClientLayerValue(cgsf, goSet.externalBankIds, layerValue, -1);
            clientLayerValue.setName(goSet.layerName);
        } else {
                clientLayerValue = new ClientLayerValue(cgsf, layerValue, bankId1);
        }
        if (layerValue.getName().equals("#empty#")) {
            clientLayerValue.empty = true;
            clientLayerValue.setName("Текущий слой");
            clientLayerValue.newSettings();
            return clientLayerValue;
        } else {
            CacheGraphicSource gs = null;
            // A graphic source already on goSet is reused. Otherwise a new one is loaded in the
            // parent RGPParams' CRS, made non-editable and switched to advanced mode, then stored
            // on goSet so later calls reuse it.
            if (goSet.gs == null) {
                gs = clientLayerValue.getGraphicSource(bankId, true,
                        ((RGPParams) goSet.getParent()).crsId);
                if (gs != null) {
                    gs.setEditableObjects(false);
                    gs.setToAdvanced(true);
                }
                goSet.gs = gs;
            } else {
                gs = goSet.gs;
                clientLayerValue.setGraphicSource(goSet.gs);
            }

            if (goSet.dataType == RGPParams.GOSet.LayerDataType.Object){
                clientLayerValue.setActive(true);
            }
            // When goSet asks for it, the layer's stored settings are parsed into goSet's settings
            // before the clone below, so the client layer sees them.
            if (goSet.needReadSettings) {
                ClientLayerValue.parseSettings(layerValue.getSettings(), goSet.getSettings(false));
            }

            try {
                // Cloning gives the client layer its own settings copy. If cloning is unsupported,
                // the error is only printed and the layer keeps its previous settings.
                clientLayerValue.setSettings((PaintSettings) goSet.getSettings(false).clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }


            if (!isFake) {
                if (((LayerSettings) clientLayerValue.getSettings(false)).getScriptSettings(true).scriptValue == null) {
                    Object bankId2 ;
                    // bankId1 is cast to Integer here. A negative value, for example -1, makes the
                    // script value use the layer's own bank id instead.
                    if (((Integer)bankId1).intValue() < 0){
                        bankId2 = clientLayerValue.getBankId();
                    } else {
                        bankId2 = bankId1;
                    }

                    ((LayerSettings) clientLayerValue.getSettings(false)).getScriptSettings(true).scriptValue =
                            ScriptValueFactory.createScriptValue(sessionInterface, cmf, bankId, bankId2,
                                    clientLayerValue.getId(), goSet, LayerSourceType.MetaModel);
                }

                // The filter applies only to non-Zone layers and only when flagLImodel is false.
                // Without a filter on goSet, a GraphIdsFilter is built from the graphIds of
                // goSet.objects, and a null objects list gives a filter with no ids.
                if (!flagLImodel && goSet.dataType != RGPParams.GOSet.LayerDataType.Zone) {
                    if (goSet.filter == null) {
                        List flist = new ArrayList();
                        if (goSet.objects != null) {
                            for (GPair pair : goSet.objects) {
                                flist.add(pair.graphId);
                            }
                        }
                        clientLayerValue.setFilter(new GraphIdsFilter(flist));
                    } else {
                        clientLayerValue.setFilter(goSet.filter);
                    }
                }

                clientLayerValue.setOn(!goSet.getSettings(false).getHid(true));
                clientLayerValue.setActive(goSet.getSettings(false).getAct(true));
            }
            // For every data type except Frame, each object in the graphic source cache gets the
            // client layer as its parent.
            if (goSet.dataType != RGPParams.GOSet.LayerDataType.Frame && gs != null) {
                List images = gs.getAllObjectsFromCache();
                for (int i = 0; i < images.size(); i++) {
                    GraphicObject go = (GraphicObject) images.get(i);
                    go.setParent(clientLayerValue);
                }
            }
            // Writing the filter back and storing goSet under "goSet" lets deparseLayer later
            // recover this exact GOSet.
            goSet.filter = clientLayerValue.getFilter();
            clientLayerValue.prop.put("goSet", goSet);
            clientLayerValue.viewIfEmpty = goSet.viewIfEmpty;
            return clientLayerValue;
        }
    }

    /**
     * A GOSet stored by createLayer takes the place of the argument, so the passed goSet is used
     * only for layers that have no stored one.
     */
    public RGPParams.GOSet deparseLayer(RGPParams.GOSet goSet, ClientLayerValue clientLayerValue, int bankId) {
        if (clientLayerValue.prop.get("goSet") != null) {
            goSet = (RGPParams.GOSet) clientLayerValue.prop.get("goSet");
        }
        goSet.tableId = getMetaModelTableId(clientLayerValue, bankId);
        return deparseLayerUniParams(goSet, clientLayerValue, bankId, LayerSourceType.MetaModel);
    }

    /**
     * Builds "pkFieldName!innerType" from the layer's first fact descriptor for bankId; for
     * example, field "ID" with inner type 3 gives "ID!3". Any failure, including a layer with no
     * descriptors, yields "".
     */
    private String getMetaModelTableId(ClientLayerValue clientLayerValue, int bankId) {
        try {
            LayerValue layerValue = LayerValue.getLayer(clientLayerValue.getId(), cmf.getManager(clientLayerValue.getBankId()));
            FactDscrValue factDscrValue = layerValue.getFactDscrs(bankId).get(0);
            String pKTableFieldName = factDscrValue.getTable().getPkTableField().getName();
            int innerType = factDscrValue.getInnerTypeValue();
            return pKTableFieldName + "!" + innerType;
        } catch (Exception e) {
        }

        return "";
    }

}
