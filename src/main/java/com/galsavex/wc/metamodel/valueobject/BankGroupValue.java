/*
 * Holds a bank group as an id and a name, with the name declared as its unique key and its sort
 * field. Banks are not stored under the group. They are found by asking the manager for banks
 * whose BANKGROUPID field equals this group's object id.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;

import java.util.List;

public class BankGroupValue extends MetaObject
{
    private static final long serialVersionUID = 3317340098733004491L;
    
    final static public int ID = 0;
    final static public int NAME = 1;

    public BankGroupValue()
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, null);
    }

    public BankGroupValue( String name )
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, name);
    }

    public int getMetaObjectType()
    {
        return MetaObjectTypes.BANKGROUP;
    }

    public String getMetaObjectName()
    {
        return MetaObjectTypes.BANK_GROUPNAME;
    }

    public String[] getMetaObjectFieldNames()
    {
        return FIELDS;
    }

    public int[] getMetaObjectFieldTypes()
    {
        return TYPES;
    }

    private static final String FIELDS[] = 
    {
        "BANKGROUPID",
        "NAME"
    };

    private static final int TYPES[] = 
    {
        FFID, FFSTRING
    };

    /**
     * A single unique key made of NAME alone, returned by getUniqueFields.
     */
    private static final int[][] UNIQUE_FUELDS = { { NAME }, };

    public static final int[] SORT_FIELDS = new int[] { NAME };

    public int[][] getUniqueFields()
    {
        return UNIQUE_FUELDS;
    }

    public int[] getSortFields()
    {
        return SORT_FIELDS;
    }

    public String getName()
    {
        return (String) getMetaObjectFieldValue(NAME);
    }

    public void setName( String name )
    {
        setMetaObjectFieldValue(NAME, name);
    }

    public static BankGroupValue getBankGroup( Object id, MetaModelManager mmm )
    {
        return (BankGroupValue) getMetaObject( MetaObjectTypes.BANKGROUP, id, mmm );
    }

    /**
     * Возвращает IDs банков, которые включены в группу.
     */
    public List<Object> getBankIds()
    {
        // Matches banks by field value rather than by link, so a bank with a null or different
        // BANKGROUPID is not listed. The result may be empty.
        return mmm.findIdsByFieldValues( MetaObjectTypes.BANK, new int[] { BankValue.BANKGROUPID }, new Object[] { getObjectId() } );
    }

    /**
     * Возвращает список банков, которые включены в группу.
     */
    public List<BankValue> getBanks()
    {
        // Turns the ids found by getBankIds into bank objects through the manager.
        return MetaObject.getMetaObjects( MetaObjectTypes.BANK, getBankIds(), mmm );
    }
}
