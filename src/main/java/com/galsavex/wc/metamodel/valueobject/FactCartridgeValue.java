/*
 * Describes a fact cartridge record as a meta-object: four indexed fields (id, name, archive flag,
 * bank id) are stored through the inherited field-value slots, and the static arrays give the
 * generic meta-object code their column names, types, links and constraints. Tables hang under a
 * cartridge by link. Fact parameters point back to it through their own cartridge-id field.
 * getProperty searches those parameters by name, and the connection accessors read named
 * parameters through it. Lookups of related objects use the inherited mmm manager.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

public final class FactCartridgeValue extends MetaObject
{
    // field indexes
    public static final int ID = 0;
    /**
     * Each index is the position of its field in FIELDS and TYPES, so ARCHIVE (2) names column
     * "ARCHIVE" with type BOOLEAN; a new field must be appended to both arrays in the same order.
     */
    public static final int NAME = 1;
    public static final int ARCHIVE = 2;
    public static final int BANKID = 3;
    /* fields */
    private static final String[] FIELDS = new String[] {"FACTCARTRIDGEID", "NAME", "ARCHIVE", "BANKID"};
    private static final int[] TYPES = new int[] {FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.BOOLEAN, FieldTypes.INTEGER};
    private static final int[] CHILD_LINKS = new int[] {MetaObjectTypes.TABLE};
    /**
     * Each row pairs a child type with the field index in that child that holds this object's id,
     * so fact parameters are found by their FACTCARTRIDGEID field, while tables are listed through
     * CHILD_LINKS instead.
     */
    private static final int[][] CHILD_TYPES_BY_ID = new int[][] { {MetaObjectTypes.FACTPARAM, FactParamValue.FACTCARTRIDGEID}};
    /**
     * Row of {linked type, field index here}: the BANKID field refers to a bank object.
     */
    private static final int[][] LINKED_TYPES = new int[][] { {MetaObjectTypes.BANK, BANKID}};
    /**
     * One unique key built from two fields, so a name is declared unique only within its bank.
     */
    private static final int[][] UNIQUE_FIELDS = new int[][] { {BANKID, NAME}};
    public static final int[] SORT_FIELDS = new int[] {NAME};

    private static final long serialVersionUID = -4102055703496122211L;

    public FactCartridgeValue()
    {
        // Every field starts null, so getBankId and isArchive throw NullPointerException on
        // unboxing until their values are set.
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, null);
        setMetaObjectFieldValue(BANKID, null);
        setMetaObjectFieldValue(ARCHIVE, null);
    }

    public FactCartridgeValue(String name, Integer bankId, Boolean archive)
    {
        // The id stays null, and name, bank and archive flag are stored exactly as passed, nulls
        // included.
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, name);
        setMetaObjectFieldValue(BANKID, bankId);
        setMetaObjectFieldValue(ARCHIVE, archive);
    }

    // meta constants
    @Override
    public int getMetaObjectType()
    { return MetaObjectTypes.FACTCARTRIDGE; }

    @Override
    public String getMetaObjectName()
    {
        return "FACTCARTRIDGE";
    }

    @Override
    public String[] getMetaObjectFieldNames()
    { return FIELDS; }

    @Override
    public int[] getMetaObjectFieldTypes()
    { return TYPES; }

    @Override
    public int[] getChildObjectTypes()
    { return CHILD_LINKS; }

    @Override
    public int[][] getChildObjectByIdTypes()
    { return CHILD_TYPES_BY_ID; }

    @Override
    public int[][] getLinkedObjectTypes()
    { return LINKED_TYPES; }

    @Override
    public int[][] getUniqueFields()
    { return UNIQUE_FIELDS; }

    @Override
    public int[] getSortFields()
    { return SORT_FIELDS; }

    public int getBankId()
    {
        // Unboxes the stored Integer, so a cartridge whose bank id was never set throws
        // NullPointerException here.
        return (Integer) getMetaObjectFieldValue(BANKID);
    }

    public void setBankId(int v)
    {
        setMetaObjectFieldValue(BANKID, new Integer(v));
    }

    @Override
    public String getName()
    {
        return (String) getMetaObjectFieldValue(NAME);
    }

    public void setName(String v)
    {
        setMetaObjectFieldValue(NAME, v);
    }

    public void setArchive(boolean v)
    {
        setMetaObjectFieldValue(ARCHIVE, v);
    }

    public boolean isArchive()
    {
        return (Boolean) getMetaObjectFieldValue(ARCHIVE);
    }

    public static FactCartridgeValue getFactCartridge(int id, MetaModelManager mmm)
    {
        return (FactCartridgeValue) getMetaObject(MetaObjectTypes.FACTCARTRIDGE, id, mmm);
    }

    public static FactCartridgeValue getFactCartridge(Object id, MetaModelManager mmm)
    {
        return (FactCartridgeValue) getMetaObject(MetaObjectTypes.FACTCARTRIDGE, id, mmm);
    }

    public boolean isTableHere(int idTable)
    {
        // Boxes idTable because List.contains compares with equals, and Integer.equals matches
        // only other Integer values.
        return getTableIds().contains(new Integer(idTable));
    }

    public List<Object> getTableIds()
    {
        // Asks the manager for the ids of TABLE children linked to this cartridge's object id.
        return mmm.getChildIDsByLink(MetaObjectTypes.FACTCARTRIDGE, getObjectId(), MetaObjectTypes.TABLE);
    }

    public List<TableValue> getTables()
    {
        return getChilds(MetaObjectTypes.TABLE);
    }

    public String getProperty(String name)
    {
        // Looks for FACTPARAM ids whose cartridge-id field equals this cartridge's id and whose
        // NAME equals the requested name.
        List ids = mmm.findIdsByFieldValues(
                MetaObjectTypes.FACTPARAM,
                FactParamValue.FACTCARTRIDGEID,
                getMetaObjectFieldValue(ID),
                FactParamValue.NAME,
                name);
        if (ids.isEmpty())
            return null;

        // When several parameters share the name, only the first id's value is returned; no match
        // returns null above.
        FactParamValue pv = FactParamValue.getFactParam(ids.get(0), mmm);
        return pv.getValue();
    }

    public List<FactParamValue> getFactParams()
    {
        return getChildsById(MetaObjectTypes.FACTPARAM, FactParamValue.FACTCARTRIDGEID);
    }

    /**
     * The cartridge's own data source (parameter "datasource"), or null when its tables lie in
     * the bank's data source.
     */
    public String getConnectionString()
    {
        return getProperty("datasource");
    }

    /**
     * The cartridge's parameters as connection properties.
     */
    public java.util.Properties getConnectionProperties()
    {
        java.util.Properties p = new java.util.Properties();
        for (FactParamValue param : getFactParams())
        {
            // Parameters with a null name or value are skipped because Properties rejects null
            // keys and values; a repeated name keeps the value read last.
            if (param.getName() != null && param.getValue() != null)
                p.setProperty(param.getName(), param.getValue());
        }
        return p;
    }

    /**
     * The DBMS of the cartridge's data source (parameter "dbmsType").
     */
    public String getDbmsType()
    {
        return getProperty("dbmsType");
    }
}
