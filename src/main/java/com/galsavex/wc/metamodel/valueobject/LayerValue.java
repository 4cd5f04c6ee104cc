/*
 * Describes a layer record stored by the metamodel manager as four indexed field slots: key, name,
 * validity flag and a link to a settings document. It also offers static finders and instance
 * navigation to related fact descriptors, tables, cartridge parameters and the settings document.
 * Field values live in the inherited slot store addressed by the index constants, so FIELDS and
 * TYPES must list names and types in that same index order. Static finders work through a
 * MetaModelManager passed in, while instance methods use the inherited mmm. Related objects are
 * found by querying other types' fields that hold this layer's key.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LayerValue extends MetaObject implements ValidatableObject {
    private static final long serialVersionUID = 1092036184529223570L;

    /**
     * Ключ
     */
    public static final int ID = 0;
    /**
     * Наименование
     */
    public static final int NAME = 1;
    /**
     * Признак актуальности
     */
    public static final int VALID = 2;
    /**
     * Ссылка на документ
     */
    public static final int CLOBID = 3;

    /**
     * Fills every slot so each index has an entry, with the layer marked valid and no key, name or
     * document.
     */
    public LayerValue() {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, null);
        setMetaObjectFieldValue(VALID, Boolean.TRUE);
        setMetaObjectFieldValue(CLOBID, null);
    }

    /**
     * Unlike the no-arg constructor, validity is stored as given, so a null valid leaves VALID
     * empty; ID always starts null.
     */
    public LayerValue(String name,
                      Boolean valid,
                      Object CLOBId) {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, name);
        setMetaObjectFieldValue(VALID, valid);
        setMetaObjectFieldValue(CLOBID, CLOBId);
    }

    @Override
    public int getMetaObjectType() {
        return MetaObjectTypes.LAYER;
    }

    @Override
    public String getMetaObjectName() {
        return "LAYER";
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
     * Column names indexed by the field constants; position must match ID, NAME, VALID, CLOBID,
     * with the key column first.
     */
    private static final String[] FIELDS = new String[]{
            "LAYERID",
            "NAME",
            "VALID",
            "CLOBID"
    };
    /**
     * Parallel to FIELDS; the document link CLOBID is stored as an integer key.
     */
    private static final int[] TYPES = new int[]{
            FieldTypes.INTEGER,
            FieldTypes.STRING,
            FieldTypes.BOOLEAN,
            FieldTypes.INTEGER
    };

    private static final int[] PARENT_TYPES = new int[] {
        MetaObjectTypes.GRAPHICCARTRIDGE
    };

    /**
     * Each inner array is one group of field indexes whose values must be unique together; here
     * the name alone forms the group.
     */
    private static final int[][] UNIQUE_FIELDS = new int[][]{
            {NAME}
    };

    /**
     * Pairs of {linked object type, field index holding its key}: CLOBID holds the key of an XML
     * object.
     */
    private static final int[][] LINKED_TYPES = new int[][]{
        {MetaObjectTypes.XML, CLOBID}
    };

    public static final int[] SORT_FIELDS = new int[] {NAME};

    @Override
    public int[] getParentObjectTypes() {
        return PARENT_TYPES;
    }

    @Override
    public int[][] getUniqueFields() {
        return UNIQUE_FIELDS;
    }

    @Override
    public int[][] getLinkedObjectTypes() {
        return LINKED_TYPES;
    }

    @Override
    public int[] getSortFields() {
        return SORT_FIELDS;
    }

    /**
     * Unboxes the VALID slot, so it expects a Boolean there; a null value throws
     * NullPointerException.
     */
    public boolean isValid () {
        return ((Boolean) getMetaObjectFieldValue(VALID)).booleanValue();
    }

    public void setValid (boolean valid) {
        setMetaObjectFieldValue(VALID, valid);
    }

    @Override
    @NotNull
    public String getName() {
        return (String) getMetaObjectFieldValue(NAME);
    }

    public void setName(@NotNull String name) {
        setMetaObjectFieldValue(NAME, name);
    }

    /**
     * Возвращает настройки слоя на основе документа, проассоциированного со
     * слоем
     *
     * @return строка с данными документа
     */
    @Nullable
    public String getSettings() {
        // Resolves the CLOBID key to an XML object through the instance's manager; a missing link
        // or missing document gives null.
        XmlValue xmlValue = XmlValue.getXml(getMetaObjectFieldValue(CLOBID), mmm);
        if (xmlValue != null) {
            return xmlValue.getXmlData();
        }
        return null;
    }

    @Nullable
    public static LayerValue getLayer(int layerId, MetaModelManager mmm) {
        return (LayerValue) getMetaObject(MetaObjectTypes.LAYER, layerId, mmm);
    }

    @Nullable
    public static LayerValue getLayer(@NotNull Object layerId, MetaModelManager mmm) {
        return (LayerValue) getMetaObject(MetaObjectTypes.LAYER, layerId, mmm);
    }

    @Nullable
    public static LayerValue getLayerByName(@NotNull String name, MetaModelManager mmm) {
        // Queries layer keys by exact NAME and loads only the first key returned; an empty result
        // gives null.
        List _ids = mmm.findIdsByFieldValues(MetaObjectTypes.LAYER, NAME, name);
        if (_ids.size() > 0) {
            return getLayer(_ids.get(0), mmm);
        }
        return null;
    }

    @NotNull
    public static List<LayerValue> getLayersByPKTableFieldName(@NotNull String pkTableFieldName, int logicalType, MetaModelManager mmm) {
        // A name containing '!' or '@' is resolved through the fact descriptor lookup with an
        // inner type, giving at most one layer; any other name is treated as a plain primary-key
        // field name.
        if (pkTableFieldName.indexOf('!') >= 0 || pkTableFieldName.indexOf('@') >= 0) {
            LayerValue layer = LayerValue.getLayerByPKTableFieldNameAndInnerType(pkTableFieldName, logicalType, mmm);
            List<LayerValue> result = new ArrayList<LayerValue>(1);
            if (layer != null) {
                result.add(layer);
            }
            return result;
        } else {
            // Plain path: field, then its table, then the table's fact descriptors for the logical
            // type. A missing field or table gives an empty list rather than null.
            TableFieldValue tableField = TableFieldValue.getPKTableFieldByPKTableFieldName(pkTableFieldName, mmm);
            if (tableField == null) {
                return new ArrayList<LayerValue>(0);
            }
            TableValue table = tableField.getTable();
            if (table == null) {
                return new ArrayList<LayerValue>(0);
            }
            List<FactDscrValue> factDscrs = table.getFactDscrs(logicalType);
            // The LinkedHashSet drops repeated layers and keeps first-seen order: descriptors on
            // layers L1, L2, L1 give [L1, L2].
            Set<LayerValue> layers = new LinkedHashSet<LayerValue>(factDscrs.size());
            for (int i = 0; i < factDscrs.size(); i++) {
                layers.add(factDscrs.get(i).getLayer());
            }
            return new ArrayList<LayerValue>(layers);
        }
    }

    @Nullable
    public static LayerValue getLayerByPKTableFieldNameAndInnerType(@NotNull String pkTableFieldName, int logicalType,
                                                                    MetaModelManager mmm) {
        FactDscrValue factDscr = FactDscrValue.getFactDscrByPKTableFieldNameAndInnerType(pkTableFieldName, logicalType,
                mmm);
        if (factDscr != null) {
            return factDscr.getLayer();
        }
        return null;
    }

    @NotNull
    public static List<LayerValue> getLayersAny(@NotNull String name, int logicalType, MetaModelManager mmm) {
        List<LayerValue> result = getLayersByPKTableFieldName(name, logicalType, mmm);
        // The same string is tried as a layer name only when the key lookup finds nothing, so the
        // result then holds zero or one layer.
        if (result.isEmpty()) {
            result = new ArrayList<LayerValue>(1);
            LayerValue layer = getLayerByName(name, mmm);
            if (layer != null) {
                result.add(layer);
            }
        }
        return result;
    }

    /**
     * Возвращает список ключей фактографических дескрипторов,
     * привязанных к слою
     *
     * @return Список ключей фактографических дескрипторов
     */
    @NotNull
    public List<Object> getFactDscrIds(Object logicalType) {
        // ключи дескрипторов, ссылающихся на этот слой
        List<Object> factDscrIds = mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCR, FactDscrValue.LAYERID,
                getObjectId(), FactDscrValue.LOGICALTYPE, Integer.valueOf(0));
        // The query above selects descriptors whose LAYERID is this layer's key and whose
        // LOGICALTYPE is 0. The argument is used only here, to filter those keys by model id.
        return FactDscrValue.filterFactDscrIdsByModelId(factDscrIds, logicalType, mmm);
    }

    /**
     * Возвращает список фактографических дескрипторов,
     * привязанных к слою
     *
     * @return Список фактографических дескрипторов
     */
    @NotNull
    public List<FactDscrValue> getFactDscrs(Object logicalType) {
        // Gets the keys first, then loads all descriptor objects in one bulk call.
        List<Object> factDscrIds = getFactDscrIds(logicalType);
        return MetaObject.getMetaObjects(MetaObjectTypes.FACTDSCR, factDscrIds, mmm);
    }

    @NotNull
    public List<FactDscrValue> getLayerScriptFactDscrs(int logicalType) {
        // ключи дескрипторов, ссылающихся на этот слой
        List<Object> factDscrIds = mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCR, FactDscrValue.LAYERID,
                getObjectId(), FactDscrValue.LOGICALTYPE, Integer.valueOf(1));
        // Same query as getFactDscrIds but with LOGICALTYPE 1, so these descriptors never overlap
        // those from getFactDscrs; the model filter and bulk load then follow.
        factDscrIds = FactDscrValue.filterFactDscrIdsByModelId(factDscrIds, logicalType, mmm);
        return MetaObject.getMetaObjects(MetaObjectTypes.FACTDSCR, factDscrIds, mmm);
    }

    @Nullable
    public TableValue getTable() {
        // Selects descriptors with LOGICALTYPE 0 and applies no model filter, so with several
        // matches it uses whichever key the manager returns first.
        List<Object> ids = mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCR, FactDscrValue.LAYERID,
                getObjectId(), FactDscrValue.LOGICALTYPE, Integer.valueOf(0));
        if (ids.isEmpty()) {
            return null;
        }
        // A key whose object cannot be loaded also gives null.
        FactDscrValue factDscr = FactDscrValue.getFactDscr(ids.get(0), mmm);
        if (factDscr == null) {
            return null;
        }
        return factDscr.getTable();
    }

    /**
     * Возвращает значение параметра для кадра карточки графики,
     * привязанное к слою
     *
     * @param graphicCartridge    кадр карточки для поиска значения
     * @param paramName           наименование параметра
     * @return Значение параметра. Если привязка отсутствует, то результат равен
     *         null.
     */
    @Nullable
    public String getParameterForCartridge(@NotNull GraphicCartridgeValue graphicCartridge, @NotNull String paramName) {
        // Looks up the single parameter row matching this cartridge, this layer and the given
        // name.
        LinkGCtoLayerParamValue link = LinkGCtoLayerParamValue.getLinkGCtoLayerParam(graphicCartridge.getObjectId(),
                getObjectId(), paramName, mmm);
        if (link == null) {
            return null;
        } else {
            return link.getValue();
        }
    }

    @Nullable
    public String getLayerUniqueName(int logicalType) {
        // Uses the first descriptor of the model-filtered list; with none there is no unique name.
        List<FactDscrValue> factDscrs = getFactDscrs(logicalType);
        if (factDscrs.isEmpty()) {
            return null;
        }
        return factDscrs.get(0).getFactDscrUniqueName(logicalType);
    }

    /**
     * The unique key of the layer in the model: the unique key of its first fact descriptor.
     */
    @Nullable
    public String getLayerUniqueKey(Integer modelId) {
        // The Integer is unboxed to call the int overload, so a null modelId throws
        // NullPointerException.
        return getLayerUniqueName(modelId);
    }

    @Nullable
    public Object getTableId() {
        TableValue table = getTable();
        // Null when no descriptor or no table is found.
        return table == null ? null : table.getObjectId();
    }

    /**
     * The graphic cartridge of the bank that holds this layer, or null.
     */
    @Nullable
    public GraphicCartridgeValue getGraphicCartridge(Object bankId) {
        // Loads the bank, then asks it for the cartridge that holds this layer's key; a missing
        // bank gives null.
        BankValue bank = BankValue.getBank(bankId, mmm);
        return bank == null ? null : bank.getLayerCartridge(getObjectId());
    }
}
