/*
 * Stores one named string parameter that a graphic cartridge sets for a layer, as five indexed
 * slots in the inherited store: key, cartridge key, layer key, name and value. The cartridge,
 * layer and name together must be unique, and LINKED_TYPES ties the two key slots to the cartridge
 * and layer types. Static finders look up a row by its key or by the full cartridge-layer-name
 * triple. They can also list every parameter row for a cartridge and layer pair.
 * LayerValue.getParameterForCartridge relies on the triple lookup.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

public final class LinkGCtoLayerParamValue extends MetaObject {
    private static final long serialVersionUID = 8435415151382157661L;

    /**
     * Ключ
     */
    public static final int ID = 0;

    /**
     * Ссылка на объект "Кадр графики"
     */
    public static final int GRAPHICCARTRIDGEID = 1;

    /**
     * Идентификатор слоя
     */
    public static final int LAYERID = 2;

    /**
     * Наименование параметра
     */
    public static final int NAME = 3;

    /**
     * Значение параметра
     */
    public static final int VALUE = 4;

    /**
     * Every slot starts empty, VALUE included.
     */
    public LinkGCtoLayerParamValue() {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(GRAPHICCARTRIDGEID, null);
        setMetaObjectFieldValue(LAYERID, null);
        setMetaObjectFieldValue(NAME, null);
        setMetaObjectFieldValue(VALUE, null);
    }

    /**
     * ID always starts null; the other four values are stored as given.
     */
    public LinkGCtoLayerParamValue(
            Object graphicCartridgeId,
            Object layerId,
            String name,
            String value) {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(GRAPHICCARTRIDGEID, graphicCartridgeId);
        setMetaObjectFieldValue(LAYERID, layerId);
        setMetaObjectFieldValue(NAME, name);
        setMetaObjectFieldValue(VALUE, value);
    }

    @Override
    public int getMetaObjectType() {
        return MetaObjectTypes.LINKGCTOLAYERPARAM;
    }

    @Override
    public String getMetaObjectName() {
        return "LINKGCTOLAYERPARAM";
    }

    @Override
    public String[] getMetaObjectFieldNames() {
        return FIELDS;
    }

    @Override
    public int[] getMetaObjectFieldTypes() {
        return TYPES;
    }

    /**
     * Column names in index order; the key column comes first.
     */
    private static final String[] FIELDS = new String[]{
            "LINKGCTOLAYERPARAMID",
            "GRAPHICCARTRIDGEID",
            "LAYERID",
            "NAME",
            "VALUE"
    };

    /**
     * Parallel to FIELDS: three integer keys, then the string name and value.
     */
    private static final int[] TYPES = new int[]{
            FieldTypes.INTEGER,
            FieldTypes.INTEGER,
            FieldTypes.INTEGER,
            FieldTypes.STRING,
            FieldTypes.STRING
    };

    /**
     * Pairs of {linked type, slot holding its key} for the cartridge and the layer.
     */
    private static final int[][] LINKED_TYPES = new int[][]{
            {MetaObjectTypes.GRAPHICCARTRIDGE, GRAPHICCARTRIDGEID},
            {MetaObjectTypes.LAYER, LAYERID}
    };

    /**
     * A cartridge may hold only one value per parameter name for a given layer.
     */
    private static final int[][] UNIQUE_FIELDS = new int[][] {
        {GRAPHICCARTRIDGEID, LAYERID, NAME}
    };

    /**
     * The sort key reported through getSortFields is the parameter name.
     */
    public static final int[] SORT_FIELDS = new int[] {NAME};


    @Override
    public int[][] getLinkedObjectTypes() {
        return LINKED_TYPES;
    }

    @Override
    public int[][] getUniqueFields() {
        return UNIQUE_FIELDS;
    }

    @Override
    public int[] getSortFields() {
        return SORT_FIELDS;
    }

    public Object getGraphicCartridgeId() {
        return getMetaObjectFieldValue(GRAPHICCARTRIDGEID);
    }

    public void setGraphicCartridgeId(Object graphicCartridgeId) {
        setMetaObjectFieldValue(GRAPHICCARTRIDGEID, graphicCartridgeId);
    }

    public Object getLayerId() {
        return getMetaObjectFieldValue(LAYERID);
    }

    public void setLayerId(Object layerId) {
        setMetaObjectFieldValue(LAYERID, layerId);
    }

    public void setName(String name) {
        setMetaObjectFieldValue(NAME, name);
    }

    @Override
    public String getName() {
        return (String) getMetaObjectFieldValue(NAME);
    }

    public void setValue(String value) {
        setMetaObjectFieldValue(VALUE, value);
    }

    public String getValue() {
        return (String) getMetaObjectFieldValue(VALUE);
    }


    public static LinkGCtoLayerParamValue getLinkGCtoLayerParam(int linkGCtoLayerParamId, MetaModelManager mmm) {
        return (LinkGCtoLayerParamValue) getMetaObject(MetaObjectTypes.LINKGCTOLAYERPARAM, linkGCtoLayerParamId, mmm);
    }

    public static LinkGCtoLayerParamValue getLinkGCtoLayerParam(Object linkGCtoLayerParamId, MetaModelManager mmm) {
        return (LinkGCtoLayerParamValue) getMetaObject(MetaObjectTypes.LINKGCTOLAYERPARAM, linkGCtoLayerParamId, mmm);
    }

    public static LinkGCtoLayerParamValue getLinkGCtoLayerParam(Object graphicCartridgeId, Object layerId, String paramName, MetaModelManager mmm) {
        // Uses the array form of the query, so all three fields must match; the first key found is
        // loaded, or null is returned when there is none.
        List ids = mmm.findIdsByFieldValues(MetaObjectTypes.LINKGCTOLAYERPARAM,
                new int[]{GRAPHICCARTRIDGEID, LAYERID, NAME},
                new Object[]{graphicCartridgeId, layerId, paramName});
        if (ids.isEmpty()) {
            return null;
        }
        return getLinkGCtoLayerParam(ids.get(0), mmm);
    }

    public static List<LinkGCtoLayerParamValue> getLinkGCtoLayerParams(Object graphicCartridgeId,
                           Object layerId, MetaModelManager mmm) {
        // Matches on cartridge and layer only, so every parameter name for that pair is returned,
        // and an empty key list gives an empty result.
        List<Object> ids = mmm.findIdsByFieldValues(MetaObjectTypes.LINKGCTOLAYERPARAM, new int[]{GRAPHICCARTRIDGEID, LAYERID},
                                                       new Object[]{graphicCartridgeId, layerId});
        return getMetaObjects(MetaObjectTypes.LINKGCTOLAYERPARAM, ids, mmm);
    }

}
