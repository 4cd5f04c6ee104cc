/*
 * Turns the metamodel's nullable lookups into lookups that must succeed. Each getter calls the
 * matching value-class lookup or accessor and passes its result through found, which throws
 * META_MODEL_OBJECT_NOT_FOUND with a short description of what was sought. Beyond these wrappers,
 * the class picks the fact descriptor for a row's values, extracts one field from a list of
 * objects, and converts value maps between a table's field names and field ids. All methods are
 * static and hold no state.
 */
package com.galsavex.wc.metamodel;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.XmlValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lookups of metamodel objects that must exist: each returns the object or throws MetaException
 * META_MODEL_OBJECT_NOT_FOUND naming what was looked for, instead of returning null.
 */
public final class MetaUtil {

    private MetaUtil() {
    }

    @NotNull
    private static <T> T found(@Nullable T value, String what) throws MetaException {
        if (value == null) {
            throw new MetaException(MetaErrors.META_MODEL_OBJECT_NOT_FOUND, what);
        }
        return value;
    }

    @NotNull
    public static BankValue getBank(Object bankId, MetaModelManager mmm) throws MetaException {
        return found(BankValue.getBank(bankId, mmm), "bank " + bankId);
    }

    @NotNull
    public static ModelValue getModel(Object modelId, MetaModelManager mmm) throws MetaException {
        return found(ModelValue.getModel(modelId, mmm), "model " + modelId);
    }

    @NotNull
    public static LayerValue getLayerById(Object layerId, MetaModelManager mmm) throws MetaException {
        return found(LayerValue.getLayer(layerId, mmm), "layer " + layerId);
    }

    @NotNull
    public static RoleValue getRole(Object roleId, MetaModelManager mmm) throws MetaException {
        return found(RoleValue.getRole(roleId, mmm), "role " + roleId);
    }

    @NotNull
    public static FactDscrValue getFd(Object factDscrId, MetaModelManager mmm) throws MetaException {
        return found(FactDscrValue.getFactDscr(factDscrId, mmm), "fact descriptor " + factDscrId);
    }

    /**
     * The fact descriptor named by its unique key "PK!type@name" in the model.
     */
    @NotNull
    public static FactDscrValue getFdByUniqueKey(String key, int modelId, MetaModelManager mmm) throws MetaException {
        return found(FactDscrValue.getFactDscrByPKTableFieldNameAndInnerType(key, modelId, mmm), "fact descriptor " + key);
    }

    @NotNull
    public static FactDscrValue getFdByUniqueKey(String key, Object modelId, MetaModelManager mmm) throws MetaException {
        // The id must be a Number, since its int value is used; any other type throws
        // ClassCastException.
        return getFdByUniqueKey(key, ((Number) modelId).intValue(), mmm);
    }

    /**
     * The fact descriptor of the table in the model that the values belong to: the one whose inner
     * type equals the value of the table's inner type field, else the one with no inner type (0),
     * else the first.
     */
    @NotNull
    public static FactDscrValue getFdByTableAndValues(TableValue table, int modelId, MetaModelManager mmm,
                                                      @Nullable Map<String, Object> values) throws MetaException {
        // Only this table's descriptors in the given model are considered, and an empty list is an
        // error described by the table's name.
        List<FactDscrValue> fds = table.getFactDscrs(modelId);
        if (fds.isEmpty()) {
            throw new MetaException(MetaErrors.META_MODEL_OBJECT_NOT_FOUND, "fact descriptor of table " + table.getName());
        }
        TableFieldValue innerField = table.getInnerTypeTableField();
        Object innerValue = null;
        // Without an inner type field or without values, the inner type stays 0 and the search
        // falls back to the main descriptor.
        if (innerField != null && values != null) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                // Keys match the field name ignoring case; the loop does not stop, so if several
                // keys match, the last one in the map's iteration wins.
                if (e.getKey().equalsIgnoreCase(innerField.getName())) {
                    innerValue = e.getValue();
                }
            }
        }
        // Only a Number counts: a String "5" gives 0, as does a missing value.
        int innerType = innerValue instanceof Number ? ((Number) innerValue).intValue() : 0;
        FactDscrValue main = null;
        for (FactDscrValue fd : fds) {
            // Returns at the first exact match, even after a main descriptor was seen; with inner
            // type 0 this branch never fires. With inner types [0, 3, 5], a value 5 returns the
            // third descriptor, and a value 7 returns the first one, whose inner type is 0.
            if (innerType != 0 && fd.getInnerTypeValue() == innerType) {
                return fd;
            }
            if (main == null && fd.getInnerTypeValue() == 0) {
                main = fd;
            }
        }
        // With inner types [3, 5] and value 7 there is no match and no 0, so the first descriptor,
        // with inner type 3, is returned.
        return main != null ? main : fds.get(0);
    }

    @NotNull
    public static FactDscrAttrValue getPkFdaByFd(FactDscrValue fd) throws MetaException {
        // Accessor wrappers like this one take the value object itself and describe it by its
        // name.
        return found(fd.getPkFactDscrAttr(), "primary key attribute of " + fd.getName());
    }

    @NotNull
    public static FactDscrAttrValue getFdaByAlias(FactDscrValue fd, String alias) throws MetaException {
        return found(fd.getFactDscrAttrByAlias(alias), "attribute " + alias + " of " + fd.getName());
    }

    @NotNull
    public static TableValue getTableByFd(FactDscrValue fd) throws MetaException {
        return found(fd.getTable(), "table of " + fd.getName());
    }

    @NotNull
    public static TableValue getTableByName(String name, MetaModelManager mmm) throws MetaException {
        return found(TableValue.getTableByName(name, mmm), "table " + name);
    }

    @NotNull
    public static TableValue getTableByPkName(String pkName, MetaModelManager mmm) throws MetaException {
        return found(TableValue.getTableByPkName(pkName, mmm), "table of key " + pkName);
    }

    @NotNull
    public static TableValue getTableByLogicalType(BankValue bank, TableLogicalType logicalType) throws MetaException {
        return found(bank.getTableByLogicalType(logicalType), logicalType + " table of bank " + bank.getName());
    }

    @NotNull
    public static TableValue getFkTableByField(TableFieldValue field) throws MetaException {
        // A field without a foreign-key table id gives the same not-found error as an id that
        // resolves to no table.
        Object fkTableId = field.getFkTableId();
        TableValue table = fkTableId == null ? null : TableValue.getTable(fkTableId, field.getMetaModelManager());
        return found(table, "table referenced by " + field.getName());
    }

    @NotNull
    public static TableFieldValue getTableField(Object tableFieldId, MetaModelManager mmm) throws MetaException {
        return found(TableFieldValue.getTableField(tableFieldId, mmm), "table field " + tableFieldId);
    }

    @NotNull
    public static TableFieldValue getTableField(TableValue table, String name) throws MetaException {
        return found(table.getTableFieldByName(name), "field " + name + " of " + table.getName());
    }

    @NotNull
    public static TableFieldValue getTableFieldByFda(FactDscrAttrValue fda) throws MetaException {
        return found(fda.getTableField(), "table field of attribute " + fda.getName());
    }

    @NotNull
    public static TableFieldValue getPkFieldByTable(TableValue table) throws MetaException {
        return found(table.getPkTableField(), "primary key of " + table.getName());
    }

    @NotNull
    public static TableFieldValue getGraphicTableField(TableValue table) throws MetaException {
        return getTableFieldByLogicalType(table, FieldLogicalType.GRAPHIC_ID);
    }

    @NotNull
    public static TableFieldValue getTableFieldByLogicalType(TableValue table, FieldLogicalType logicalType)
            throws MetaException {
        return found(table.getTableFieldByLogicalType(logicalType), logicalType + " field of " + table.getName());
    }

    @NotNull
    public static SQLValue getSqlByNameAndType(String name, SqlLogicalType type, MetaModelManager mmm) throws MetaException {
        // The lookup goes by the type's metamodel id, while the message shows the type itself.
        return found(SQLValue.getSqlByNameAndType(name, type.getMetaModelId(), mmm), "sql " + name + " (" + type + ")");
    }

    @NotNull
    public static XmlValue getXmlByNameAndType(String name, ClobType type, MetaModelManager mmm) throws MetaException {
        return found(XmlValue.getXmlByNameAndType(name, type, mmm), "xml " + name + " (" + type + ")");
    }

    /**
     * The values of one field of the objects, in their order.
     */
    @NotNull
    public static <T> List<T> getValues(List<? extends MetaObject> objects, int field) {
        // Presized to the input; there is one value per object, nulls included, in list order.
        List<T> result = new ArrayList<T>(objects.size());
        for (MetaObject mo : objects) {
            // Unchecked cast: a wrong T only shows up as ClassCastException where the caller reads
            // an element.
            result.add((T) mo.getMetaObjectFieldValue(field));
        }
        return result;
    }

    /**
     * The values keyed by the ids of the table's fields instead of their names (names compare
     * ignoring case).
     */
    @NotNull
    public static Map<Object, Object> fieldName2id(TableValue table, @Nullable Map<String, Object> values)
            throws MetaException {
        Map<Object, Object> result = new HashMap<Object, Object>();
        // A null map yields an empty, modifiable map.
        if (values == null) {
            return result;
        }
        List<TableFieldValue> fields = table.getTableFields();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            TableFieldValue field = null;
            // Scans all fields for each key, and the last match wins; a key naming no field throws
            // before the map is complete.
            for (TableFieldValue f : fields) {
                if (f.getName().equalsIgnoreCase(e.getKey())) {
                    field = f;
                }
            }
            // Keys that differ only in case, such as "NAME" and "name", map to one id, and
            // whichever comes later in iteration overwrites the other.
            result.put(found(field, "field " + e.getKey() + " of " + table.getName()).getObjectId(), e.getValue());
        }
        return result;
    }

    /**
     * The values keyed by the names of the table's fields instead of their ids.
     */
    @NotNull
    public static Map<String, Object> fieldId2name(TableValue table, @Nullable Map<Object, Object> values)
            throws MetaException {
        Map<String, Object> result = new HashMap<String, Object>();
        if (values == null) {
            return result;
        }
        List<TableFieldValue> fields = table.getTableFields();
        for (Map.Entry<Object, Object> e : values.entrySet()) {
            TableFieldValue field = null;
            for (TableFieldValue f : fields) {
                // Ids compare with equals, so a key of a different numeric class than the field's
                // id, such as Integer 5 against Long 5, does not match, and the call throws.
                if (f.getObjectId().equals(e.getKey())) {
                    field = f;
                }
            }
            // The result is keyed by the field's name exactly as the metamodel spells it.
            result.put(found(field, "field " + e.getKey() + " of " + table.getName()).getName(), e.getValue());
        }
        return result;
    }
}
