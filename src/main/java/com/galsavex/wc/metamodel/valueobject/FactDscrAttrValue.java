/*
 * Describes a fact descriptor attribute: a meta-object with eight indexed fields that ties one
 * fact descriptor to one table field under an alias, plus valid, editable and search flags. The
 * static arrays give the generic meta-object code the column names, types, links to FACTDSCR and
 * TABLEFIELD, and the unique pair of descriptor and alias. Derived answers (relation, logical
 * type, type code, inner type, foreign-key descriptors) all start from getTableField. Each one
 * falls back to a fixed default when that table field, or a table or descriptor it leads to, is
 * not found.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FactDscrAttrValue extends MetaObject implements ValidatableObject
{
    // field indexes
    public static final int ID = 0;
    /**
     * Each index is the position of its field in FIELDS and TYPES, so TABLEFIELDID (6) names
     * column "TABLEFIELDID" with type INTEGER.
     */
    public static final int FACTDSCRID = 1;
    public static final int NAME = 2;
    public static final int VALID = 3;
    public static final int EDITABLE = 4;
    public static final int ALIAS = 5;
    public static final int TABLEFIELDID = 6;
    public static final int SEARCH = 7;
    /* fields */
    private static final String[] FIELDS =
            new String[]{"FACTDSCRATTRID", "FACTDSCRID", "NAME", "VALID", "EDITABLE", "ALIAS", "TABLEFIELDID", "SEARCH"};
    private static final int[] TYPES = new int[]{FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.BOOLEAN, FieldTypes.BOOLEAN, FieldTypes.STRING, FieldTypes.INTEGER, FieldTypes.BOOLEAN};
    /**
     * Rows of {linked type, field index here}: FACTDSCRID points at a fact descriptor,
     * TABLEFIELDID at a table field.
     */
    private static final int[][] LINKED_TYPES =
            new int[][]{{MetaObjectTypes.FACTDSCR, FACTDSCRID},
                        {MetaObjectTypes.TABLEFIELD, TABLEFIELDID}};
    /**
     * One unique key of descriptor and alias, so an alias may repeat only across different
     * descriptors.
     */
    private static final int[][] UNIQUE_FIELDS = new int[][]{{FACTDSCRID, ALIAS}};
    /**
     * Sorted by descriptor id first, then by name within a descriptor.
     */
    public static final int[] SORT_FIELDS = new int[]{FACTDSCRID, NAME};

    private static final long serialVersionUID = 8980103370694545746L;

    public FactDscrAttrValue()
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(FACTDSCRID, null);
        setMetaObjectFieldValue(NAME, null);
        // Unlike the other fields, VALID starts true, so a new attribute counts as valid, while
        // EDITABLE and SEARCH stay null and their boolean getters throw until set.
        setMetaObjectFieldValue(VALID, true);
        setMetaObjectFieldValue(EDITABLE, null);
        setMetaObjectFieldValue(ALIAS, null);
        setMetaObjectFieldValue(TABLEFIELDID, null);
        setMetaObjectFieldValue(SEARCH, null);
    }

    public FactDscrAttrValue(Integer factdscrid, String name, Boolean valid, Boolean editable, String alias,
                             Integer tablefieldid, Boolean search)
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(FACTDSCRID, factdscrid);
        setMetaObjectFieldValue(NAME, name);
        // Every argument is stored as passed, so a null valid here leaves isValid throwing, unlike
        // the no-argument constructor's default of true.
        setMetaObjectFieldValue(VALID, valid);
        setMetaObjectFieldValue(EDITABLE, editable);
        setMetaObjectFieldValue(ALIAS, alias);
        setMetaObjectFieldValue(TABLEFIELDID, tablefieldid);
        setMetaObjectFieldValue(SEARCH, search);
    }

    // meta constants
    @Override
    public int getMetaObjectType()
    { return MetaObjectTypes.FACTDSCRATTR; }

    @Override
    public String getMetaObjectName()
    { return "FACTDSCRATTR"; }

    @Override
    public String[] getMetaObjectFieldNames()
    { return FIELDS; }

    @Override
    public int[] getMetaObjectFieldTypes()
    { return TYPES; }

    @Override
    public int[][] getLinkedObjectTypes()
    { return LINKED_TYPES; }

    @Override
    public int[][] getUniqueFields()
    { return UNIQUE_FIELDS; }

    @Override
    public int[] getSortFields()
    { return SORT_FIELDS; }

    /**
     * Unboxes the stored Integer, so a null FACTDSCRID throws NullPointerException here and in
     * getFactDscr.
     */
    public int getFactDscrId()
    { return (Integer) getMetaObjectFieldValue(FACTDSCRID); }

    public void setFactDscrId(int factDscrId)
    { setMetaObjectFieldValue(FACTDSCRID, new Integer(factDscrId)); }

    @Override
    @NotNull
    public String getName()
    { return (String) getMetaObjectFieldValue(NAME); }

    public void setName(@NotNull String name)
    { setMetaObjectFieldValue(NAME, name); }

    @NotNull
    public String getAlias()
    { return (String) getMetaObjectFieldValue(ALIAS); }

    public void setAlias(@NotNull String alias)
    { setMetaObjectFieldValue(ALIAS, alias); }

    public boolean isValid()
    { return (Boolean) getMetaObjectFieldValue(VALID); }

    public void setValid(boolean valid)
    { setMetaObjectFieldValue(VALID, valid); }

    public boolean isEditable()
    { return (Boolean) getMetaObjectFieldValue(EDITABLE); }

    public void setEditable(boolean editable)
    { setMetaObjectFieldValue(EDITABLE, editable); }

    /**
     * A null TABLEFIELDID throws here, and every derived method below reaches this call through
     * getTableField.
     */
    public int getTableFieldId()
    { return (Integer) getMetaObjectFieldValue(TABLEFIELDID); }

    public void setTableFieldId(int tableFieldId)
    { setMetaObjectFieldValue(TABLEFIELDID, new Integer(tableFieldId)); }

    public boolean isSearch()
    { return (Boolean) getMetaObjectFieldValue(SEARCH); }

    public void setSearch(boolean search)
    { setMetaObjectFieldValue(SEARCH, search); }

    @Nullable
    public static FactDscrAttrValue getFactDscrAttr(int id, MetaModelManager mmm)
    {
        return (FactDscrAttrValue) getMetaObject(MetaObjectTypes.FACTDSCRATTR, id, mmm);
    }

    @Nullable
    public static FactDscrAttrValue getFactDscrAttr(@NotNull Object id, MetaModelManager mmm)
    {
        return (FactDscrAttrValue) getMetaObject(MetaObjectTypes.FACTDSCRATTR, id, mmm);
    }

    @Nullable
    public FactDscrValue getFactDscr()
    {
        return FactDscrValue.getFactDscr(getFactDscrId(), mmm);
    }

    @Nullable
    public TableFieldValue getTableField()
    {
        return TableFieldValue.getTableField(getTableFieldId(), mmm);
    }

    @NotNull
    public List<Object> getFkFactDscrIds(int factDscrId)
    {
        // Walks from the table field to its foreign-key table and then to that table's descriptor
        // ids; a missing link at either step gives an empty list instead of null.
        TableFieldValue tableFieldValue = getTableField();
        if (tableFieldValue == null)
            return new ArrayList<Object>(0);
        TableValue tableValue = TableValue.getTable(tableFieldValue.getFkTableId(), mmm);
        if (tableValue == null)
            return new ArrayList<Object>(0);
        // factDscrId is handed to the table's own lookup unchanged, and that lookup decides how it
        // narrows the result.
        return tableValue.getFactDscrIds(factDscrId);
    }

    @NotNull
    public List<FactDscrValue> getFkFactDscrs(int factDscrId)
    {
        // Same walk as getFkFactDscrIds, but it returns descriptor objects instead of ids.
        TableFieldValue tableFieldValue = getTableField();
        if (tableFieldValue == null)
            return new ArrayList<FactDscrValue>(0);
        TableValue tableValue = TableValue.getTable(tableFieldValue.getFkTableId(), mmm);
        if (tableValue == null)
            return new ArrayList<FactDscrValue>(0);
        return tableValue.getFactDscrs(factDscrId);
    }

    public boolean isRelation()
    {
        boolean res = false;

        TableFieldValue field = getTableField();
        FactDscrValue factDscr = getFactDscr();

        // True only when the table field lies in a different table than the descriptor's table,
        // e.g. a field of table 7 on a descriptor over table 3; if either object is missing the
        // answer stays false.
        if ((field != null) && (factDscr != null))
            res = field.getTableId() != factDscr.getTableId();

        return res;
    }

    public FieldLogicalType getLogicalType()
    {
        TableFieldValue field = getTableField();
        // An attribute without a table field is treated as ORDINARY.
        if (field == null)
            return FieldLogicalType.ORDINARY;

        return field.getLogicalType();
    }

    public int getType()
    {
        TableFieldValue tableField = getTableField();
        // -1 stands for "no table field"; otherwise the table field's own type code is returned.
        if (tableField == null)
            return -1;
        return tableField.getType();
    }

    public boolean isInnerType()
    {
        // With no table field the attribute is not counted as an inner type.
        TableFieldValue tableField = getTableField();
        if (tableField == null)
            return false;
        return tableField.isInnerType();
    }

    /**
     * The fact descriptors the attribute refers to, limited to those of the model.
     */
    @NotNull
    public List<FactDscrValue> getFkFactDscrsLimited(Integer modelId)
    {
        // Passes 0 as the descriptor id to getFkFactDscrs and then keeps only descriptors of the
        // given model; with no table field or foreign-key table, the filter receives an empty
        // list.
        return FactDscrValue.filterFactDscrsByModelId(getFkFactDscrs(0), modelId);
    }
}
