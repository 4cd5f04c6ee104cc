/*
 * Holds one named string parameter tied to a role and a bank, stored as a meta object whose values
 * sit in indexed slots read and written through getMetaObjectFieldValue and
 * setMetaObjectFieldValue. The index constants address FIELDS and TYPES, so those arrays and the
 * constants must keep one order. The declared link, unique-key and sort tables describe the object
 * to the meta model. Static lookups go through a MetaModelManager, either by object id, by the
 * role, name and bank triple, or by role alone, turning found ids into value objects.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

/**
 * Role parameter meta object of type 32.
 */
public class RoleParamValue extends MetaObject implements RoleParamConstants
{
    /**
     * Every field starts null, so getRoleId and getBankId throw until they are set.
     */
    public RoleParamValue()
    {
        super();
        setMetaObjectFieldValue( ID, null );
        setMetaObjectFieldValue( NAME, null );
        setMetaObjectFieldValue( VALUE, null );
        setMetaObjectFieldValue( ROLEID, null );
        setMetaObjectFieldValue( BANKID, null );
    }

    /**
     * roleId and bankId are stored as given, so passing null here makes getRoleId or getBankId
     * throw later; ID always starts null.
     */
    public RoleParamValue(final String name, final String value, final Integer roleId, final Integer bankId)
    {
        super();
        setMetaObjectFieldValue( ID, null );
        setMetaObjectFieldValue( NAME, name );
        setMetaObjectFieldValue( VALUE, value );
        setMetaObjectFieldValue( ROLEID, roleId );
        setMetaObjectFieldValue( BANKID, bankId );
    }

    @Override
    public int getMetaObjectType()
    {
        return MetaObjectTypes.ROLEPARAM;
    }

    @Override
    public String getMetaObjectName()
    {
        return "ROLEPARAM";
    }

    @Override
    public String[] getMetaObjectFieldNames()
    {
        return FIELDS;
    }

    @Override
    public int[] getMetaObjectFieldTypes()
    {
        return TYPES;
    }

    /**
     * Column names in slot order; slot 0 holds the object id under the name ROLEPARAMID.
     */
    private final static String[] FIELDS = { "ROLEPARAMID", "NAME",
                                            "VALUE", "ROLEID",
                                            "BANKID" };

    /**
     * Runs parallel to FIELDS: NAME and VALUE are strings, while the id, ROLEID and BANKID are
     * integers.
     */
    private final static int[] TYPES = { FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.STRING,
                                        FieldTypes.INTEGER, FieldTypes.INTEGER };
    
    /**
     * ROLEID links to type 31 and BANKID to type 21, the same type ModelValue uses for its banks.
     */
    private final static int[][] LINKED_TYPES =
        {
            { MetaObjectTypes.ROLE, RoleParamValue.ROLEID },
            { MetaObjectTypes.BANK, RoleParamValue.BANKID }
        };
    
    /**
     * ROLEID, NAME and BANKID together form the unique key: one parameter per role, name and bank.
     */
    private final static int[][] UNIQUE_FIELDS =
        {
            { 3, 1, 4 }
        };

    /**
     * Sorts by NAME, slot 1.
     */
    public final static int[] SORT_FIELDS = { 1 };

    @Override
    public int[][] getLinkedObjectTypes() { return LINKED_TYPES; }

    @Override
    public int[][] getUniqueFields() { return UNIQUE_FIELDS; }
    @Override
    public int[] getSortFields() { return SORT_FIELDS; }

    /**
     * UNIQUE_FIELDS and SORT_FIELDS spell these slots as literal numbers, so renumbering a
     * constant means editing those arrays too.
     */
    public static final int	ID	    = 0;
	public static final int	NAME	= 1;
	public static final int	VALUE	= 2;
	public static final int	ROLEID	= 3;
	public static final int	BANKID	= 4;

	private static final long	serialVersionUID	= 6931694014465129339L;

	public int getRoleId()
	{
		// Unboxing throws NullPointerException when ROLEID is null.
		return ((Integer)getMetaObjectFieldValue( ROLEID )).intValue();
	}

	public void setRoleId(final int id)
	{
		// Boxes the primitive, so a role id set here is never null and getRoleId will not throw.
		setMetaObjectFieldValue( ROLEID, new Integer( id ) );
	}

	public int getBankId()
	{
		// Unboxing throws NullPointerException when BANKID is null.
		return ((Integer)getMetaObjectFieldValue( BANKID )).intValue();
	}

	public void setBankId(final int id)
	{
		// Same boxing as setRoleId, so getBankId works after this call.
		setMetaObjectFieldValue( BANKID, new Integer( id ) );
	}

	public void setName(final String name)
	{
		setMetaObjectFieldValue( NAME, name );
	}

	@Override
	public String getName()
	{
		return (String)getMetaObjectFieldValue( NAME );
	}

	public void setValue(final String value)
	{
		setMetaObjectFieldValue( VALUE, value );
	}

	public String getValue()
	{
		return (String)getMetaObjectFieldValue( VALUE );
	}

	/**
	 * The int overload and the Object overload below both resolve one object of this type; the
	 * Object form takes ids exactly as findIdsByFieldValues returns them.
	 */
	public static RoleParamValue getRoleParam(final int objectId, final MetaModelManager mmm)
	{
		return (RoleParamValue)getMetaObject(	MetaObjectTypes.ROLEPARAM,
											objectId,
											mmm );
	}
	
    public static RoleParamValue getRoleParam(final Object objectId, final MetaModelManager mmm)
    {
        return (RoleParamValue)getMetaObject(   MetaObjectTypes.ROLEPARAM,
                                                objectId,
                                                mmm );
    }

    /**
     * Matches all three unique-key fields, so taking index 0 picks the only declared match.
     * Returns null when nothing matches.
     */
    public static RoleParamValue getRoleParam(final Object roleId, final String name, final Object bankId, final MetaModelManager mmm)
    {
        // Slots and values go in as parallel arrays, so ROLEID pairs with roleId, NAME with name
        // and BANKID with bankId by position.
        final List<Object> objectIds = mmm.findIdsByFieldValues(MetaObjectTypes.ROLEPARAM,
                                                                  new int[] {ROLEID, NAME, BANKID},
                                                                  new Object[] {roleId, name, bankId});
        return objectIds.isEmpty() ? null : getRoleParam( objectIds.get( 0 ), mmm );
    }
    
    public static List<RoleParamValue> getRoleParams(final Object roleId, final MetaModelManager mmm)
    {
        // Matches on ROLEID alone, so the result spans every name and bank set for that role.
        final List<Object> objectIds = mmm.findIdsByFieldValues(MetaObjectTypes.ROLEPARAM,
                                                                  ROLEID,
                                                                  roleId);
        return MetaObject.getMetaObjects( MetaObjectTypes.ROLEPARAM, objectIds, mmm );
    }
}
