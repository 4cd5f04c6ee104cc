/*
 * Models a fact descriptor in the metamodel as eight indexed field slots: a name, a validity flag,
 * an inner type, a logical type, and the ids of a table, an SQL object and a layer. The slots are
 * read and written through MetaObject's generic field accessors. Most queries go through the
 * MetaModelManager held in mmm: attributes are found by matching their FACTDSCRID and TABLEFIELDID
 * slots, and related descriptors are reached through table fields whose FK table id points at this
 * descriptor's table. Filtering by model goes through parent aspects and their model id lists.
 * getFactDscrUniqueName builds a textual key of the form "PK!type@name", and
 * getFactDscrByPKTableFieldNameAndInnerType parses that key back.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The static arrays below describe this object's structure: field names and types, parent aspect
 * type, children keyed by their own FACTDSCRID slot, and linked objects. The structure getters
 * return these arrays as they are.
 */
public class FactDscrValue extends MetaObject implements ValidatableObject{
    private static final long serialVersionUID = -7444514132182799748L;
    /**
     * Slot indexes into the field storage. Each index must equal the position of the same field in
     * FIELDS and TYPES, so slot 0 (ID) is stored under the name "FACTDSCRID".
     */
    public static final int ID = 0;
    public static final int NAME = ID + 1;
    public static final int VALID = ID + 2;
    public static final int INNERTYPEVALUE = ID + 3;
    public static final int LOGICALTYPE = ID + 4;

    public static final int TABLEID = ID + 5;
    public static final int SQLID = ID + 6;
    public static final int LAYERID = ID + 7;

    /**
     * Only VALID gets a value here (TRUE). The int getters for inner type, logical type, SQL,
     * table and layer unbox their slots, so they throw NullPointerException until the matching
     * setter has run.
     */
    public FactDscrValue() {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, null);
        setMetaObjectFieldValue(VALID, Boolean.TRUE);
        setMetaObjectFieldValue(INNERTYPEVALUE, null);
        setMetaObjectFieldValue(LOGICALTYPE, null);
        setMetaObjectFieldValue(TABLEID, null);
        setMetaObjectFieldValue(SQLID, null);
        setMetaObjectFieldValue(LAYERID, null);
    }

    /**
     * The id slot stays null. sqlId comes before tableId in the parameter list while the slots are
     * filled by index, so swapping those two arguments would silently link the wrong objects.
     */
    public FactDscrValue(String name, Boolean valid, Integer innerTypeValue, Integer logicalType, Integer sqlId, Integer tableId, Integer layerId) {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, name);
        setMetaObjectFieldValue(VALID, valid);
        setMetaObjectFieldValue(INNERTYPEVALUE, innerTypeValue);
        setMetaObjectFieldValue(LOGICALTYPE, logicalType);
        setMetaObjectFieldValue(TABLEID, tableId);
        setMetaObjectFieldValue(SQLID, sqlId);
        setMetaObjectFieldValue(LAYERID, layerId);
    }

    public int getMetaObjectType() {
        return MetaObjectTypes.FACTDSCR;
    }

    public String getMetaObjectName() {
        return "FACTDSCR";
    }

    public String[] getMetaObjectFieldNames() {
        return FIELDS;
    }

    public int[] getMetaObjectFieldTypes() {
        return TYPES;
    }

    private static final String[] FIELDS = {
            "FACTDSCRID", "NAME", "VALID", "INNERTYPEVALUE", "LOGICALTYPE", "TABLEID", "SQLID", "LAYERID"
    };

    private static final int[] TYPES = {FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.BOOLEAN, FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.INTEGER};

    /**
     * Each row pairs a linked object type with the slot in this object that holds that object's
     * id; for example, {TABLE, TABLEID} means slot 5 names the table.
     */
    private static final int[][] LINKED_TYPES = {
            {MetaObjectTypes.TABLE,  TABLEID},
            {MetaObjectTypes.LAYER,  LAYERID},
            {MetaObjectTypes.SQL,  SQLID}
    };

    private static final int[] PARENT_TYPES = {MetaObjectTypes.ASPECT};
    /**
     * Each row pairs a child type with the slot in the child's own fields that stores this
     * descriptor's id. getFactDscrAttrs and getFactForms pass the same pairs to getChildsById.
     */
    private static final int[][] CHILD_TYPES_BY_ID = {
            {MetaObjectTypes.FACTDSCRATTR, FactDscrAttrValue.FACTDSCRID},
            {MetaObjectTypes.FACTFORM, FactFormValue.FACTDSCRID},
            {MetaObjectTypes.LIGHTFORM, LightFormValue.FACTDSCRID}
    };
    /**
     * Sorting uses the NAME slot alone.
     */
    public static final int[] SORT_FIELDS = {NAME};

    public int[] getParentObjectTypes() {
        return PARENT_TYPES;
    }

    public int[][] getChildObjectByIdTypes() {
        return CHILD_TYPES_BY_ID;
    }

    public int[][] getLinkedObjectTypes() {
        return LINKED_TYPES;
    }

    public int[] getSortFields() {
        return SORT_FIELDS;
    }

    public int getFactDscrId() {
        return getId();
    }

    @NotNull
    public String getName() {
        return (String) getMetaObjectFieldValue(NAME);
    }

    public void setName(String name) {
        setMetaObjectFieldValue(NAME, name);
    }

    /**
     * Unboxes the SQLID slot, so this throws NullPointerException when the slot was never set;
     * getSQL depends on it.
     */
    public int getSqlId() {
        return ((Integer) getMetaObjectFieldValue(SQLID)).intValue();
    }

    public void setSqlId(int sqlId) {
        setMetaObjectFieldValue(SQLID, new Integer(sqlId));
    }

    public boolean isValid() {
        return ((Boolean) getMetaObjectFieldValue(FactDscrValue.VALID)).booleanValue();
    }

    public void setValid(boolean valid) {
        setMetaObjectFieldValue(FactDscrValue.VALID, valid);
    }

    public int getInnerTypeValue() {
        return ((Integer) getMetaObjectFieldValue(FactDscrValue.INNERTYPEVALUE)).intValue();
    }

    public void setInnerTypeValue(int innerTypeValue) {
        setMetaObjectFieldValue(FactDscrValue.INNERTYPEVALUE, new Integer(innerTypeValue));
    }

    public int getLogicalType() {
        return ((Integer) getMetaObjectFieldValue(FactDscrValue.LOGICALTYPE)).intValue();
    }

    public void setLogicalType(int logicalType) {
        setMetaObjectFieldValue(FactDscrValue.LOGICALTYPE, logicalType);
    }

    /**
     * Auto-unboxing behaves the same as the explicit intValue calls above: a null layer slot
     * throws here.
     */
    public int getLayerId() {
        return (Integer) getMetaObjectFieldValue(FactDscrValue.LAYERID);
    }

    public void setLayerId(int layerId) {
        setMetaObjectFieldValue(FactDscrValue.LAYERID, new Integer(layerId));
    }

    public int getTableId() {
        return (Integer) getMetaObjectFieldValue(FactDscrValue.TABLEID);
    }

    public void setTableId(int tableId) {
        setMetaObjectFieldValue(FactDscrValue.TABLEID, new Integer(tableId));
    }

    @Nullable
    public static FactDscrValue getFactDscr(final int id, final MetaModelManager mmm) {
        return (FactDscrValue) getMetaObject(MetaObjectTypes.FACTDSCR, id, mmm);
    }

    @Nullable
    public static FactDscrValue getFactDscr(final Object id, final MetaModelManager mmm) {
        return (FactDscrValue) getMetaObject(MetaObjectTypes.FACTDSCR, id, mmm);
    }

    /**
     * Returns a fresh empty list when no PK table field has that name or when its table cannot be
     * loaded; otherwise returns the table's descriptors for the model.
     */
    @NotNull
    public static List<FactDscrValue> getFactDscrsByPKTableFieldName(final String pkTableFieldName, final int modelId, final MetaModelManager mmm) {
        final TableFieldValue tf = TableFieldValue.getPKTableFieldByPKTableFieldName(pkTableFieldName, mmm);
        if (tf == null) {
            return new ArrayList<FactDscrValue>(0);
        }

        final TableValue t = tf.getTable();
        if (t == null) {
            return new ArrayList<FactDscrValue>(0);
        }

        return t.getFactDscrs(modelId);
    }

    @Nullable
    public static FactDscrValue getFactDscrByPKTableFieldNameAndInnerType(final String pkTableFieldName, final int modelId, final MetaModelManager mmm) {
        // Example trace for "CUST_ID!2@Main": '!' is at 7 and '@' is at 9, so type = parse("2") =
        // 2, fixedName = "CUST_ID" and name = "Main". For "CUST_ID@Main", '!' is absent, so type
        // stays 0 and fixedName is cut at '@'.
        int endNameIndex = pkTableFieldName.indexOf('!');
        int endTypeIndex = pkTableFieldName.indexOf('@');
        int type = 0;
        String name = null;

        String fixedName = pkTableFieldName;
        // Both checks test for an index above 0, so a marker in the first position counts as
        // absent. A type part that is not numeric throws NumberFormatException.
        if (endNameIndex > 0) {
            if (endTypeIndex > 0) {
                type = Integer.parseInt(pkTableFieldName.substring(endNameIndex + 1, endTypeIndex));
            } else {
                type = Integer.parseInt(pkTableFieldName.substring(endNameIndex + 1));
            }
            fixedName = pkTableFieldName.substring(0, endNameIndex);
        }
        // When both markers are present, fixedName was already cut at '!'; it is cut at '@' only
        // when there is no '!'.
        if (endTypeIndex > 0) {
            name = pkTableFieldName.substring(endTypeIndex + 1);
            if (endNameIndex < 0) {
                fixedName = pkTableFieldName.substring(0, endTypeIndex);
            }
        }

        List<FactDscrValue> fds = getFactDscrsByPKTableFieldName(fixedName, modelId, mmm);
        if (fds.isEmpty()) {
            return null;
        }
        // A type of 0 means no "!" part was given, and only inner type 0 is kept, as in the names
        // built by getFactDscrUniqueName.
        for (final Iterator<FactDscrValue> iterator = fds.iterator(); iterator.hasNext();) {
            FactDscrValue fd = iterator.next();
            if (fd.getInnerTypeValue() != type) {
                iterator.remove();
            }
        }
        if (fds.isEmpty()) {
            return null;
        }

        // The name comparison ignores case. When a name was given and none matches, the result is
        // null even if a single candidate remains.
        if (name != null) {
            for (FactDscrValue fd : fds) {
                if (fd.getName().equalsIgnoreCase(name)) {
                    return fd;
                }
            }
            return null;
        }

        // Without a name, two or more remaining candidates are treated as ambiguous and give null
        // rather than an arbitrary pick.
        if (fds.size() != 1) {
            return null;
        }

        return fds.get(0);
    }

    @NotNull
    public static List<Object> filterFactDscrIdsByModelId(final List<Object> factDscrIds, final Object modelId, final MetaModelManager mmm) {
        // Converts a numeric model id to Integer, because contains() relies on equals and a Long 5
        // is not equal to an Integer 5.
        final Object modelIdInt = modelId instanceof Number ? Integer.valueOf(((Number) modelId).intValue()) : modelId;

        // The LinkedHashSet keeps input order and drops repeats, so an id whose aspects match the
        // model more than once appears once. The capacity capped at 16 is only a sizing hint.
        final Set<Object> result = new LinkedHashSet<Object>(Math.min(factDscrIds.size(), 0x10));
        for (int i = 0; i < factDscrIds.size(); i++) {
            Object factDscrId = factDscrIds.get(i);
            // todo: оптимизировать когда все заработает вторая выборка не нужна!
            final List<Object> aspectIds = mmm.getParentIDsByLink(MetaObjectTypes.FACTDSCR, factDscrId, MetaObjectTypes.ASPECT);
            final List<AspectValue> aspects = MetaObject.getMetaObjects(MetaObjectTypes.ASPECT, aspectIds, mmm);
            // An id is kept when any of its parent aspects lists the model; ids with no aspects
            // are dropped.
            for (int j = 0; j < aspects.size(); j++) {
                if (aspects.get(j).getModelIds().contains(modelIdInt)) {
                    result.add(factDscrId);
                }
            }
        }

        return new ArrayList<Object>(result);
    }

    @NotNull
    public static List<FactDscrValue> filterFactDscrsByModelId(final List<FactDscrValue> factDscrs, final int modelId) {
        // Applies the same rule as the id-based filter above, but reads each descriptor's own
        // getAspects instead of querying aspect links by id.
        final Integer modelIdInt = new Integer(modelId);

        final Set<FactDscrValue> result = new LinkedHashSet<FactDscrValue>(Math.min(factDscrs.size(), 0x10));
        for (int i = 0; i < factDscrs.size(); i++) {
            FactDscrValue factDscr = factDscrs.get(i);
            final List<AspectValue> aspects = factDscr.getAspects();
            for (int j = 0; j < aspects.size(); j++) {
                if (aspects.get(j).getModelIds().contains(modelIdInt)) {
                    result.add(factDscr);
                }
            }
        }

        return new ArrayList<FactDscrValue>(result);
    }

    @NotNull
    public String getFactDscrUniqueName(final int modelId) {
        // Returns a placeholder string instead of null when the table or its PK field cannot be
        // found.
        final TableValue table = getTable();
        if (table == null) {
            return "table-not-found";
        }
        final TableFieldValue pkField = table.getPkTableField();
        if (pkField == null) {
            return "pk-not-found";
        }
        String uniqueName = pkField.getName();
        // Collects the model's descriptors on the same PK field name, then keeps only those with
        // this descriptor's inner type.
        final List<FactDscrValue> listRec = getFactDscrsByPKTableFieldName(uniqueName, modelId, getMetaModelManager());
        int innerType = getInnerTypeValue();
        for (final Iterator<FactDscrValue> iterator = listRec.iterator(); iterator.hasNext();) {
            FactDscrValue fd = iterator.next();
            if (fd.getInnerTypeValue() != innerType) {
                iterator.remove();
            }
        }
        // Only a positive inner type adds "!type". Inner type 0 adds nothing, which matches the
        // parser's default of type 0.
        if (innerType > 0) {
            uniqueName = uniqueName + '!' + innerType;
        }
        // "@name" is appended only when more than one descriptor shares the PK name and inner
        // type. Example: PK "ORDER_ID", inner type 2, and two such descriptors named Draft and
        // Final give "ORDER_ID!2@Draft" for Draft. A single such descriptor gives "ORDER_ID!2",
        // which the parser resolves through its single-candidate rule.
        if (listRec.size() > 1) {
            uniqueName = uniqueName + '@' + this.getName();
        }

        return uniqueName;
    }

    /**
     * Get list of autoid of the attribute of this FactDscr
     *
     * @return list of autoid of the attribute of this FactDscr
     */
    @NotNull
    public List<Object> getFactDscrAttrIds() {
        // Matches attributes whose FACTDSCRID slot equals this object's id.
        return mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCRATTR, FactDscrAttrValue.FACTDSCRID, getObjectId());
    }

    /**
     * Get list of attribute of this FactDscr (List<FactDscrAttrValue>)
     *
     * @return list of attribute of this FactDscr
     */
    @NotNull
    public List<FactDscrAttrValue> getFactDscrAttrs() {
        return getChildsById(MetaObjectTypes.FACTDSCRATTR, FactDscrAttrValue.FACTDSCRID);
    }

    @NotNull
    public List<Object> getMainFactDscrAttrIds() {
        // Ids are taken from getMainFactDscrAttrs and keep its order.
        List<FactDscrAttrValue> listMainAttrs = getMainFactDscrAttrs();
        List<Object> autoIds = new ArrayList<Object>(listMainAttrs.size());
        for (int i = 0; i < listMainAttrs.size(); i++) {
            autoIds.add(listMainAttrs.get(i).getObjectId());
        }
        return autoIds;
    }

    /**
     * Get list of main attribute of this FactDscr (List<FactDscrAttrValue>)
     *
     * @return list of main attribute of this FactDscr
     */
    @NotNull
    public List<FactDscrAttrValue> getMainFactDscrAttrs() {
        // Получаем список главных атрибутов для базовой таблицы
        Set<Object> pkTableFields = new HashSet<Object>(mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD, TableFieldValue.TABLEID, getMetaObjectFieldValue(TABLEID)));

        // The set holds the id of every field whose TABLEID is this descriptor's table, not only
        // the PK field. Attributes bound to fields of other tables are left out.
        List<FactDscrAttrValue> factDscrAttrs = getFactDscrAttrs();
        List<FactDscrAttrValue> ret = new ArrayList<FactDscrAttrValue>();
        for (int i = 0; i < factDscrAttrs.size(); i++) {
            FactDscrAttrValue attr = factDscrAttrs.get(i);
            if (pkTableFields.contains(attr.getMetaObjectFieldValue(FactDscrAttrValue.TABLEFIELDID))) {
                ret.add(attr);
            }
        }
        return ret;
    }

    @NotNull
    public List<FactDscrAttrValue> getFactDscrAttrsByLogicalType(final FieldLogicalType logicalType) {
        // Loads the ids found by getFactDscrAttrIdsByLogicalType as attribute objects.
        return getMetaObjects(MetaObjectTypes.FACTDSCRATTR, getFactDscrAttrIdsByLogicalType(logicalType), mmm);
    }


    @NotNull
    public List<Object> getFactDscrAttrIdsByLogicalType(final FieldLogicalType logicalType) {
        final TableValue table = getTable();
        if (table == null) {
            return new ArrayList<Object>(0);
        }
        final List<Object> tfIds = table.getTableFieldIdsByLogicalType(logicalType);
        // For each table field of the given logical type, adds the attributes bound to both this
        // descriptor and that field, so the order follows the table's field id list.
        final List<Object> fdaIds = new ArrayList<Object>(2);
        Integer fdId = getObjectId();
        for (Iterator<Object> iterator = tfIds.iterator(); iterator.hasNext();) {
            Object tfId = iterator.next();
            fdaIds.addAll(mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCRATTR, new int[]{FactDscrAttrValue.FACTDSCRID, FactDscrAttrValue.TABLEFIELDID}, new Object[]{fdId, tfId}));
        }

        return fdaIds;
    }


    @Nullable
    public Object getFactDscrAttrIdByLogicalType(final FieldLogicalType logicalType) {
        final TableValue table = getTable();
        if (table == null) {
            return null;
        }
        // Expects at most one field of this logical type in the table.
        final Object tfId = table.getTableFieldIdByLogicalType(logicalType);
        if (tfId == null) {
            return null;
        }
        final List<Object> fdattrIds = mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCRATTR, new int[]{FactDscrAttrValue.FACTDSCRID, FactDscrAttrValue.TABLEFIELDID}, new Object[]{getObjectId(), tfId});
        if (fdattrIds.isEmpty()) {
            return null;
        }
        // More than one attribute on that field counts as a configuration error and throws,
        // instead of picking one.
        if (fdattrIds.size() > 1) {
            throw new IllegalArgumentException("Not a single instance for type " + logicalType);
        }
        return fdattrIds.get(0);
    }


    @Nullable
    public FactDscrAttrValue getFactDscrAttrByLogicalType(final FieldLogicalType logicalType) {
        // The local fdId holds an attribute id, not a descriptor id.
        final Object fdId = getFactDscrAttrIdByLogicalType(logicalType);
        if (fdId == null) {
            return null;
        }
        return FactDscrAttrValue.getFactDscrAttr(fdId, mmm);
    }


    @Nullable
    public FactDscrAttrValue getPkFactDscrAttr() {
        final Object id = getPkFactDscrAttrId();
        if (id == null) {
            return null;
        }
        return FactDscrAttrValue.getFactDscrAttr(id, mmm);
    }


    @Nullable
    public Object getPkFactDscrAttrId() {
        final TableValue table = getTable();
        if (table == null) {
            return null;
        }
        final Object tfId = table.getPkTableFieldId();
        if (tfId != null) {
            List<Object> fdattrIds = mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCRATTR, FactDscrAttrValue.FACTDSCRID, getObjectId(), FactDscrAttrValue.TABLEFIELDID, tfId);
            // When several attributes map to the PK field, the first id returned is used.
            if (!fdattrIds.isEmpty()) {
                return fdattrIds.get(0);
            }
        }
        return null;
    }

    @Nullable
    public FactDscrAttrValue getFactDscrAttrByName(@NotNull final String name) {
        // Reads the raw ID slot instead of calling getObjectId. When several attributes share the
        // name, the first id wins.
        final List<Object> fdAttrIds = mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCRATTR, FactDscrAttrValue.FACTDSCRID, getMetaObjectFieldValue(FactDscrValue.ID), FactDscrAttrValue.NAME, name);
        if (fdAttrIds.isEmpty()) {
            return null;
        }
        return FactDscrAttrValue.getFactDscrAttr(fdAttrIds.get(0), mmm);
    }

    @Nullable
    public FactDscrAttrValue getFactDscrAttrByAlias(@NotNull final String alias) {
        // Uses the same lookup as getFactDscrAttrByName, keyed on the ALIAS slot.
        final List<Object> fdAttrIds = mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCRATTR, FactDscrAttrValue.FACTDSCRID, getMetaObjectFieldValue(FactDscrValue.ID), FactDscrAttrValue.ALIAS, alias);
        if (fdAttrIds.isEmpty()) {
            return null;
        }
        return FactDscrAttrValue.getFactDscrAttr(fdAttrIds.get(0), mmm);
    }

    @Nullable
    public FactDscrAttrValue getFactDscrAttrByTableFieldName(@NotNull final String tableFieldName) {
        final TableValue table = getTable();
        if (table == null) {
            return null;
        }
        // Resolves the field name in this descriptor's own table first, then matches the attribute
        // by field id.
        final Object tableFieldId = table.getTableFieldIdByName(tableFieldName);
        if (tableFieldId == null) {
            return null;
        }
        return getFactDscrAttrByTableFieldId(tableFieldId);
    }

    @Nullable
    public FactDscrAttrValue getFactDscrAttrByTableFieldId(@NotNull final Object tableFieldId) {
        final List<Object> fdAttrIds = mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCRATTR, FactDscrAttrValue.FACTDSCRID, getMetaObjectFieldValue(FactDscrValue.ID), FactDscrAttrValue.TABLEFIELDID, tableFieldId);
        if (fdAttrIds.isEmpty()) {
            return null;
        }
        return FactDscrAttrValue.getFactDscrAttr(fdAttrIds.get(0), mmm);
    }


    /**
     * Get foreign key of this FactDscr and the factDscr from another fact dscr
     *
     * @param fkFactDscrId id of FactDscr to which foreign key
     * @return the atribut of dscr key to another fact dscr, or null if this no foreign key
     */
    @Nullable
    public FactDscrAttrValue getFkFactDscrAttr(final Object fkFactDscrId) {
        // Returns null when the other descriptor cannot be loaded.
        final FactDscrValue fkFactDscr = getFactDscr(fkFactDscrId, mmm);
        if (fkFactDscr == null) {
            return null;
        }
        // The other descriptor's table id is compared with the FK target table of each FK or
        // CLS_FK field of this descriptor.
        final Object fkTableId = fkFactDscr.getMetaObjectFieldValue(FactDscrValue.TABLEID);
        List<FactDscrAttrValue> fkFactDscrAttrs = getFactDscrAttrsByLogicalType(FieldLogicalType.FK);
        // FK attributes come first and CLS_FK attributes are appended, so an FK match wins over a
        // CLS_FK match to the same table.
        fkFactDscrAttrs.addAll(getFactDscrAttrsByLogicalType(FieldLogicalType.CLS_FK));
        if (fkFactDscrAttrs.size() == 0) {
            return null;
        }
        for (int i = 0; i < fkFactDscrAttrs.size(); i++) {
            final FactDscrAttrValue fkDscrAttr = fkFactDscrAttrs.get(i);
            final TableFieldValue tableField = fkDscrAttr.getTableField();
            if (tableField != null && tableField.getFkTableId().equals(fkTableId)) {
                return fkDscrAttr;
            }
        }
        return null;
    }

    /*
     * Finds FK attribute in this Fact Dscr for relation identified by source attribute
     * Returns FK in this FD for skipping of connection (this FD -> source FD -> source attribute) and direct FK (this FD -> source attribute)
     */
    @Nullable
    public FactDscrAttrValue getFkFactDscrAttrForRelationAttr(final Object relationAttrId) {
        FactDscrAttrValue relationAttr = FactDscrAttrValue.getFactDscrAttr(relationAttrId, mmm);
        if (relationAttr == null) {
            return null;
        }
        TableFieldValue relationTableField = relationAttr.getTableField();
        if (relationTableField == null) {
            return null;
        }
        // A relation attribute on this descriptor's own table has no FK to find, so the result is
        // null.
        if (relationTableField.getTableId() == getTableId()) {
            // Error configuration: there is no sense to find FK to itself
            return null;
        }
        // The FK scan runs before the CLS_FK scan, so a plain FK to the source table takes
        // precedence.
        for (FactDscrAttrValue fk : getFactDscrAttrsByLogicalType(FieldLogicalType.FK)) {
            TableFieldValue fkTableField = fk.getTableField();
            if (fkTableField != null && fkTableField.getFkTableId().equals(relationTableField.getTableId())) {
                return fk;
            }
        }
        for (FactDscrAttrValue clsFk : getFactDscrAttrsByLogicalType(FieldLogicalType.CLS_FK)) {
            TableFieldValue clsFkTableField = clsFk.getTableField();
            if (clsFkTableField != null && clsFkTableField.getFkTableId().equals(relationTableField.getTableId())) {
                return clsFk;
            }
        }
        return null;
    }

    /**
     * Returns relation attributes directly from this FD with the same source attribut for specified FK FD attribute
     * That source is FD which is FK (or multiple FK as cls_fk)
     */
    @NotNull
    public List<FactDscrAttrValue> getRelationAttrsByFkFactDscrAttrId(final Object fkFactDscrAttrId) {
        List<FactDscrAttrValue> result = new ArrayList<FactDscrAttrValue>();
        FactDscrAttrValue fkAttr = FactDscrAttrValue.getFactDscrAttr(fkFactDscrAttrId, mmm);
        if (fkAttr == null)
            return result;
        TableFieldValue fkTableField = fkAttr.getTableField();
        if (fkTableField == null)
            return result;
        // An attribute whose field is not an FK type gives an empty list.
        if (!fkTableField.getLogicalType().isFk())
            return result;

        // Despite its name, this set holds table ids, namely the FK target tables, which are
        // compared below with each attribute field's TABLEID.
        Set<Object> pkTableFieldIds = new HashSet<Object>(4);
        // A plain FK contributes its single target table.
        if (fkTableField.getLogicalType() == FieldLogicalType.FK) {
            if (fkTableField.getFkTableId() != null)
                pkTableFieldIds.add(fkTableField.getFkTableId());
        } else if (fkTableField.getLogicalType() == FieldLogicalType.CLS_FK) {
            // For CLS_FK, the loop walks a chain of tables. Example: a CLS_FK to B, where B has an
            // FK to C and C has no FK-type fields, collects {B, C} and stops at C.
            while (fkTableField.getFkTableId() != null) {
                // add returns false for a table already seen, so a cyclic chain ends instead of
                // looping.
                if (!pkTableFieldIds.add(fkTableField.getFkTableId()))
                    break;
                TableValue fkTable = TableValue.getTable(fkTableField.getFkTableId(), mmm);
                if (fkTable == null)
                    break;
                List<TableFieldValue> fkTableFields = fkTable.getTableFieldsByLogicalType(FieldLogicalType.FK);
                // Plain FK fields are preferred and CLS_FK fields are the fallback. Only the first
                // field found in each table is followed.
                if (fkTableFields.isEmpty())
                    fkTableFields = fkTable.getTableFieldsByLogicalType(FieldLogicalType.CLS_FK);
                if (fkTableFields.isEmpty())
                    break; // incorrect CLS_FK configuration
                fkTableField = fkTableFields.get(0);
            }
        }

        List<FactDscrAttrValue> allAttrs = getFactDscrAttrs();
        for (FactDscrAttrValue relAttr : allAttrs) {
            TableFieldValue relTableField = relAttr.getTableField();
            if (relTableField == null)
                continue;
            // Keeps attributes of this fact dscr whose table field's TABLEID is one of the
            // collected table ids.
            if (pkTableFieldIds.contains(relTableField.getMetaObjectFieldValue(TableFieldValue.TABLEID))) {
                result.add(relAttr);
            }
        }
        return result;
    }

    /**
     * Get foreign key of this FactDscr and the factDscr from another fact dscr
     *
     * @param fkFactDscrId id of FactDscr to which foreign key
     * @return the atribut of dscr key to another fact dscr, or null if this no foreign key
     */
    @Nullable
    public FactDscrAttrValue getFkFactDscrAttr(int fkFactDscrId) {
        // Boxes the int id and delegates to the Object overload.
        return getFkFactDscrAttr(new Integer(fkFactDscrId));
    }

    /**
     * Get foreign key of this FactDscr and eternal fact dscr (factdscr of the mapping table)
     *
     * @return the atribut of dscr key to external fact dscr, or null if this no foreign key
     */
    @Nullable
    public FactDscrAttrValue getFactDscrAttrFKToExternalFactDscr() {
        final TableValue table = getTable();
        if (table == null) {
            return null;
        }

        // extTableId may be null; in that case no field matches, because a non-null FK table id
        // never equals null.
        final Object extTableId = table.getExtTableId();

        // Despite its name, this list holds attribute ids. Each attribute is loaded in turn, and
        // the first whose field points at the external table wins.
        List<Object> allTableFieldIds = getFactDscrAttrIds();
        for (int i = 0; i < allTableFieldIds.size(); i++) {
            FactDscrAttrValue tableField = FactDscrAttrValue.getFactDscrAttr(allTableFieldIds.get(i), mmm);
            if (tableField != null) {
                final TableFieldValue field = tableField.getTableField();
                if (field != null && field.getFkTableId() != null && field.getFkTableId().equals(extTableId)) {
                    return tableField;
                }
            }
        }
        return null;
    }

    /**
     * Get the attributes of a child fact dscr that refer to this fact dscr
     *
     * @param childFactDscrId id of the child fact dscr
     * @return attributes of the child fact dscr referring to this fact dscr
     */
    @NotNull
    public List<FactDscrAttrValue> getChildFactDscrAttrs(int childFactDscrId) {
        FactDscrValue childFactDscr = getFactDscr(childFactDscrId, mmm);
        if (childFactDscr == null) {
            return new ArrayList<FactDscrAttrValue>(0);
        }
        List<FactDscrAttrValue> childAttrs = childFactDscr.getFactDscrAttrs();
        List<FactDscrAttrValue> attrsList = new ArrayList<FactDscrAttrValue>();
        // FK descriptor ids are compared with this Integer id through equals, so ids of another
        // numeric type would not match.
        Integer id = getObjectId();
        for (int i = 0; i < childAttrs.size(); i++) {
            FactDscrAttrValue attr = childAttrs.get(i);
            List<?> fkFactDscrIds = attr.getFkFactDscrIds(0);
            for (int k = 0; k < fkFactDscrIds.size(); k++) {
                if (fkFactDscrIds.get(k).equals(id)) {
                    attrsList.add(attr);
                }
            }
        }

        return attrsList;
    }

    /**
     * The attributes of the model's child fact dscrs that refer to this fact dscr; with onlyValid
     * the invalid attributes are left out.
     */
    @NotNull
    public List<FactDscrAttrValue> getChildFactDscrAttrs(final Integer modelId, final boolean onlyValid) {
        List<FactDscrAttrValue> result = new ArrayList<FactDscrAttrValue>();
        // modelId must be non-null because it is unboxed. Each child comes from getChildFactDscrs
        // and is filtered by validity only when onlyValid is set.
        for (FactDscrValue child : getChildFactDscrs(modelId.intValue())) {
            for (FactDscrAttrValue attr : getChildFactDscrAttrs(child.getId())) {
                if (!onlyValid || attr.isValid()) {
                    result.add(attr);
                }
            }
        }
        return result;
    }

    /**
     * @return параллельные факт-дескрипторы
     */
    @NotNull
    public List<FactDscrValue> getParallelFactDscrs(final int modelId) {
        // Selects descriptors on the same table with inner type 0 and logical type 0
        // (LOGICALTYPE_GENERAL).
        List<Object> factDscrIds = mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCR,
                new int[]{TABLEID, INNERTYPEVALUE, LOGICALTYPE},
                new Object[]{getMetaObjectFieldValue(TABLEID), Integer.valueOf(0), Integer.valueOf(0)});
        // getObjectId returns Integer, so this calls List.remove(Object) and drops the element
        // equal to this descriptor's id, not the element at that index.
        factDscrIds.remove(getObjectId());
        factDscrIds = filterFactDscrIdsByModelId(factDscrIds, modelId, mmm);
        return getMetaObjects(MetaObjectTypes.FACTDSCR, factDscrIds, mmm);
    }

    /**
     * @return дочерние факт-дескрипторы
     */
    @NotNull
    public List<FactDscrValue> getChildFactDscrs(final int modelId) {
        // Despite its name, this set collects descriptor ids, with duplicates dropped, in the
        // order they are found.
        final Set<Object> factDscrNames = new LinkedHashSet<Object>();
        final Object tableId = getMetaObjectFieldValue(TABLEID);
        // Finds fields in any table whose FK target is this descriptor's table; the attributes
        // bound to those fields belong to the child descriptors.
        List<Object> pkIds = mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD, TableFieldValue.FKTABLEID, tableId);
        for (int i = 0; i < pkIds.size(); i++) {
            Object fkId = pkIds.get(i);
            List<Object> factDscrAttrIds = mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCRATTR, FactDscrAttrValue.TABLEFIELDID, fkId);
            List<FactDscrAttrValue> list = getMetaObjects(MetaObjectTypes.FACTDSCRATTR, factDscrAttrIds, mmm);
            for (int j = 0; j < list.size(); j++) {
                FactDscrAttrValue v = list.get(j);
                factDscrNames.add(v.getMetaObjectFieldValue(FactDscrAttrValue.FACTDSCRID));
            }
        }
        List<Object> fkAttrIds = filterFactDscrIdsByModelId(new ArrayList<Object>(factDscrNames), modelId, mmm);
        final List<FactDscrValue> result = new ArrayList<FactDscrValue>(fkAttrIds.size());
        for (int i = 0; i < fkAttrIds.size(); i++) {
            FactDscrValue child = getFactDscr(fkAttrIds.get(i), mmm);
            // After the model filter, only descriptors with the general logical type are kept.
            if (child != null && child.getLogicalType() == LOGICALTYPE_GENERAL) {
                result.add(child);
            }
        }
        return result;
    }

    @Nullable
    public TableValue getTable() {
        // getTableId unboxes the TABLEID slot, so a descriptor without a table throws here instead
        // of returning null.
        return TableValue.getTable(getTableId(), mmm);
    }

    @Nullable
    public SQLValue getSQL() {
        return SQLValue.getSql(getSqlId(), mmm);
    }

    @Nullable
    public LayerValue getLayer() {
        // Passes the raw LAYERID slot, so no unboxing takes place and a null layer id reaches
        // getLayer as it is.
        return LayerValue.getLayer(getMetaObjectFieldValue(LAYERID), mmm);
    }

    @NotNull
    public List<AspectValue> getAspects() {
        return getParents(MetaObjectTypes.ASPECT);
    }

    @NotNull
    public List<AspectValue> getAspectsByModel(final int modelId) {
        List<AspectValue> aspects = getAspects();
        List<AspectValue> aspectsByModel = new ArrayList<AspectValue>(aspects.size());
        for (int i = 0; i < aspects.size(); i++) {
            AspectValue aspect = aspects.get(i);
            List<Object> modelIds = aspect.getModelIds();
            for (int j = 0; j < modelIds.size(); j++) {
                // Casts each model id to Integer. The break adds each aspect at most once, even if
                // its list repeats the model.
                if (((Integer) modelIds.get(j)).intValue() == modelId) {
                    aspectsByModel.add(aspect);
                    break;
                }
            }
        }
        return aspectsByModel;
    }

    @NotNull
    public List<FactFormValue> getFactForms() {
        return getChildsById(MetaObjectTypes.FACTFORM, FactFormValue.FACTDSCRID);
    }

    public boolean isAlternative() {
        // Any non-zero inner type counts as alternative, negative values included.
        return getInnerTypeValue() != 0;
    }

    @NotNull
    public List<LayerValue> getExternalLayers(final int layerType) {
        final TableValue table = getTable();
        if (table == null) {
            return new ArrayList<LayerValue>(0);
        }
        final TableValue extTable = table.getExtTable();
        if (extTable == null) {
            return new ArrayList<LayerValue>(0);
        }
        return extTable.getLayers(layerType);
    }

    /**
     * Values of the LOGICALTYPE slot. The child lookups keep only descriptors with
     * LOGICALTYPE_GENERAL.
     */
    public static final int LOGICALTYPE_GENERAL = 0;
    public static final int LOGICALTYPE_LAYER_SCRIPTS = 1;

    /**
     * The unique key of the descriptor in the model ("PK!type@name"), the form getFactDscrByPKTableFieldNameAndInnerType reads.
     */
    @NotNull
    public String getFactDscrUniqueKey(final int modelId) {
        return getFactDscrUniqueName(modelId);
    }

    @Nullable
    public Integer getFactDscrAttrIdByAlias(@NotNull final String alias) {
        final FactDscrAttrValue fda = getFactDscrAttrByAlias(alias);
        return fda == null ? null : fda.getObjectId();
    }

    /**
     * The attribute holding the id of the fact's graphic object, or null.
     */
    @Nullable
    public FactDscrAttrValue getGraphIdAttr() {
        return getFactDscrAttrByLogicalType(FieldLogicalType.GRAPHIC_ID);
    }

    @Nullable
    public Object getGraphIdAttrId() {
        return getFactDscrAttrIdByLogicalType(FieldLogicalType.GRAPHIC_ID);
    }

    /**
     * The general fact descriptors whose attributes refer to this descriptor's table, in any
     * model; with a layer only those of that layer; recursive adds their children in turn.
     */
    @NotNull
    public List<FactDscrValue> getChildFactDscrsImpl(@Nullable final Object layerId, final boolean recursive) {
        // The LinkedHashSet keeps discovery order and stops a descriptor reached through several
        // paths from being listed twice.
        final Set<FactDscrValue> result = new LinkedHashSet<FactDscrValue>();
        addChildFactDscrs(this, layerId, recursive, result);
        return new ArrayList<FactDscrValue>(result);
    }

    private void addChildFactDscrs(final FactDscrValue parent, @Nullable final Object layerId, final boolean recursive,
                                   final Set<FactDscrValue> result) {
        // Looks up fields whose FK target is the parent's table, then the attributes bound to each
        // of those fields.
        final List<Object> fkFieldIds = mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD, TableFieldValue.FKTABLEID, parent.getMetaObjectFieldValue(TABLEID));
        for (Object fkFieldId : fkFieldIds) {
            final List<FactDscrAttrValue> attrs = getMetaObjects(MetaObjectTypes.FACTDSCRATTR, mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCRATTR, FactDscrAttrValue.TABLEFIELDID, fkFieldId), mmm);
            for (FactDscrAttrValue attr : attrs) {
                final FactDscrValue child = getFactDscr(attr.getMetaObjectFieldValue(FactDscrAttrValue.FACTDSCRID), mmm);
                // Excludes this descriptor (the starting one), not the current parent, so a chain
                // that leads back to the start adds nothing.
                if (child == null || child.getLogicalType() != LOGICALTYPE_GENERAL || child.equals(this)) {
                    continue;
                }
                // The layer is compared through equals with the stored slot value, so layerId must
                // have the same boxed type as the stored id.
                if (layerId != null && !layerId.equals(child.getMetaObjectFieldValue(LAYERID))) {
                    continue;
                }
                // Recursion happens only when the child is newly added. Each descriptor is
                // therefore expanded at most once, which ends the walk on cycles such as B to C
                // and C back to B.
                if (result.add(child) && recursive) {
                    addChildFactDscrs(child, layerId, true, result);
                }
            }
        }
    }

    /**
     * The fact descriptor of the model named by its unique key ("PK!type@name"), or null.
     */
    @Nullable
    public static FactDscrValue getFactDscrByUniqueKey(final String key, final int modelId, final MetaModelManager mmm) {
        // Parses the key in the same way, including the rules for ambiguous and case-insensitive
        // names.
        return getFactDscrByPKTableFieldNameAndInnerType(key, modelId, mmm);
    }

    @Nullable
    public static FactDscrValue getFactDscrByUniqueKey(final String key, final Object modelId, final MetaModelManager mmm) {
        // modelId must be a Number: any other type throws ClassCastException and null throws
        // NullPointerException.
        return getFactDscrByPKTableFieldNameAndInnerType(key, ((Number) modelId).intValue(), mmm);
    }
}
