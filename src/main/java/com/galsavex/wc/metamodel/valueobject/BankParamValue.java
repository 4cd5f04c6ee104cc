/*
 * Holds one bank parameter: a name and a string value, owned by a bank through the BANKID field.
 * The bank is declared as a linked type, not as a parent link. BANKID together with NAME is
 * declared as the unique key. BankValue reads these records in getProperty, getBankParams and
 * getConnectionProperties.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;

/**
 * BankParamValue class
 */
public final class BankParamValue extends MetaObject
{
    private static final long serialVersionUID = 8892281326934505551L;

    final static public int ID = 0;
    final static public int NAME = 1;
    final static public int VALUE = 2;
    final static public int BANKID = 3;

    public BankParamValue()
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, null);
        setMetaObjectFieldValue(VALUE, null);
        setMetaObjectFieldValue(BANKID, null);
    }

    public BankParamValue( String name, String value, Object bankID )
    {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, name);
        setMetaObjectFieldValue(VALUE, value);
        setMetaObjectFieldValue(BANKID, bankID);
    }

    public int getMetaObjectType()
    {
        return MetaObjectTypes.BANKPARAM;
    }

    public String getMetaObjectName()
    {
        return MetaObjectTypes.BANKPARAM_NAME;
    }

    public String[] getMetaObjectFieldNames()
    {
        return FIELDS;
    }

    public int[] getMetaObjectFieldTypes()
    {
        return TYPES;
    }

    private final static String[] FIELDS =
    {
        "BANKPARAMID",
        "NAME",
        "VALUE", 
        "BANKID"
    };

    private final static int[] TYPES = 
    {
        MetaObject.FFID, 
        MetaObject.FFSTRING,
        MetaObject.FFSTRING, 
        MetaObject.FFID
    };

    /**
     * Each row pairs a referenced type with the field that holds its id; here BANKID refers to a
     * bank.
     */
    private static final int[][] LINKED_TYPES = 
    {
        { MetaObjectTypes.BANK, BANKID }, 
    };

    /**
     * Composite key: the same name may appear under different banks but is declared unique within
     * one bank.
     */
    private static final int[][] UNIQUE_FIELDS = new int[][] 
    {
        { BANKID, NAME }, 
    };

    public final static int[] SORT_FIELDS = new int[] { NAME };

    public int[][] getLinkedObjectTypes()
    {
        return LINKED_TYPES;
    }
    
    public int[][] getUniqueFields()
    {
        return UNIQUE_FIELDS;
    }

    public int[] getSortFields()
    {
        return SORT_FIELDS;
    }

    public int getBankId()
    {
        // BANKID must hold an Integer. A null value fails on unboxing, and an id of another type
        // fails the cast, even though the constructor accepts any Object.
        return ((Integer) getMetaObjectFieldValue( BANKID )).intValue();
    }

    public void setBankId( int bankId )
    {
        setMetaObjectFieldValue(BANKID, new Integer( bankId ));
    }

    public void setName( String name )
    {
        setMetaObjectFieldValue(NAME, name);
    }

    public String getName()
    {
        return (String) getMetaObjectFieldValue( NAME );
    }

    public void setValue( String value )
    {
        setMetaObjectFieldValue(VALUE, value);
    }

    public String getValue()
    {
        return (String) getMetaObjectFieldValue( VALUE );
    }

    /**
     * The int overload boxes the id; both overloads make the same lookup by type BANKPARAM and id.
     */
    public static BankParamValue getBankParam( int id, MetaModelManager mmm )
    {
        return (BankParamValue) getMetaObject( MetaObjectTypes.BANKPARAM, id, mmm );
    }

    public static BankParamValue getBankParam( Object id, MetaModelManager mmm )
    {
        return (BankParamValue) getMetaObject( MetaObjectTypes.BANKPARAM, id, mmm );
    }
}
