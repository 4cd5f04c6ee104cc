/*
 * Maps a user record onto the generic MetaObject field store: the index constants pick slots whose
 * column names and kinds sit at the same positions in FIELDS and TYPES, and each accessor casts
 * the stored Object back. Static finders go through a MetaModelManager, and getUserByName first
 * asks findIdsByFieldValues for ids and then loads one through getUser. Instance methods use the
 * inherited manager mmm to follow links: roles are parent objects linked to this user, and user
 * params are children whose user-id field holds this object's id. The filtered getRoles and
 * getRoleIds variants build on the unfiltered calls.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

/**
 * Value object for meta-model type 33; UserSqlValue.getParentType and its USERID link refer to
 * this same number.
 */
public class UserValue extends MetaObject
{
	private static final long serialVersionUID = 3960174279119862908L;

	/**
	 * Indices match positions in FIELDS and TYPES; reordering one requires reordering all.
	 */
	public static final int ID = 0;
	public static final int NAME = 1;
	public static final int PASSWORD = 2;
	public static final int DESCRIPTION = 3;
	public static final int VALID = 4;
	public static final int LOGINMODULE = 5;

	public UserValue()
	{
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(NAME, null);
		setMetaObjectFieldValue(PASSWORD, null);
		setMetaObjectFieldValue(DESCRIPTION, null);
		// A new user starts valid, because isValid compares with Boolean.TRUE and would report
		// false for null.
		setMetaObjectFieldValue(VALID, Boolean.TRUE);
		setMetaObjectFieldValue(LOGINMODULE, null);
	}

	public UserValue(String name, String password, String description)
	{
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(NAME, name);
		setMetaObjectFieldValue(PASSWORD, password);
		setMetaObjectFieldValue(DESCRIPTION, description);
		setMetaObjectFieldValue(VALID, Boolean.TRUE);
		setMetaObjectFieldValue(LOGINMODULE, null);
	}

	/**
	 * @param loginModuleName name of the login module that checks the user ("meta", "ldap"...)
	 */
	public UserValue(String name, String password, String description, Boolean valid, String loginModuleName)
	{
		// Chains to the three-argument constructor, which sets VALID to TRUE and LOGINMODULE to
		// null, then overwrites both; passing null for valid makes isValid return false.
		this(name, password, description);
		setMetaObjectFieldValue(VALID, valid);
		setMetaObjectFieldValue(LOGINMODULE, loginModuleName);
	}

	@Override
	public int getMetaObjectType()
	{
		return MetaObjectTypes.USER;
	}

	@Override
	public String getMetaObjectName()
	{
		return "USER";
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

	private static final String[] FIELDS = new String[] { "USERID", "NAME", "PASSWORD", "DESCRIPTION", "VALID", "LOGINMODULE" };
	private static final int[] TYPES = new int[] { FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.STRING, FieldTypes.STRING, FieldTypes.BOOLEAN, FieldTypes.STRING };
	/**
	 * ROLE is the only parent type declared, and it is the link that getRoles and getRoleIds
	 * follow.
	 */
	private static final int[] PARENT_TYPES = new int[] { MetaObjectTypes.ROLE };
	/**
	 * Children of type 34 are found by their field 3 holding this user's id, as getUserParams and
	 * getUserParamIds both do.
	 */
	private static final int[][] CHILD_TYPES_BY_ID = new int[][] { { MetaObjectTypes.USERPARAM, UserParamValue.USERID } };
	/**
	 * NAME is unique, so getUserByName takes the first id and returns null when the list is empty.
	 */
	private static final int[][] UNIQUE_FIELDS = new int[][] { { 1 } };
	/**
	 * Sorting uses index 1, the NAME field.
	 */
	public static final int[] SORT_FIELDS = new int[] { 1 };

	@Override
	public int[] getParentObjectTypes()
	{
		return PARENT_TYPES;
	}

	@Override
	public int[][] getChildObjectByIdTypes()
	{
		return CHILD_TYPES_BY_ID;
	}

	@Override
	public int[][] getUniqueFields()
	{
		return UNIQUE_FIELDS;
	}

	@Override
	public int[] getSortFields()
	{
		return SORT_FIELDS;
	}

	@Override
	public String getName()
	{
		return (String) getMetaObjectFieldValue(NAME);
	}

	public void setName(String name)
	{
		setMetaObjectFieldValue(NAME, name);
	}

	public String getPassword()
	{
		return (String) getMetaObjectFieldValue(PASSWORD);
	}

	public void setPassword(String password)
	{
		setMetaObjectFieldValue(PASSWORD, password);
	}

	public String getDescription()
	{
		return (String) getMetaObjectFieldValue(DESCRIPTION);
	}

	public void setDescription(String description)
	{
		setMetaObjectFieldValue(DESCRIPTION, description);
	}

	@SuppressWarnings("rawtypes")
	public static UserValue getUser(int id, MetaModelManager metaModelManager)
	{
		return (UserValue) getMetaObject(MetaObjectTypes.USER, id, metaModelManager);
	}

	/**
	 * This overload takes ids in the form findIdsByFieldValues returns them, e.g. list.get(0) in
	 * getUserByName.
	 */
	@SuppressWarnings("rawtypes")
	public static UserValue getUser(Object id, MetaModelManager metaModelManager)
	{
		return (UserValue) getMetaObject(MetaObjectTypes.USER, id, metaModelManager);
	}

	@SuppressWarnings("unchecked")
	public static List<UserValue> getAllUsers(MetaModelManager metaModelManager)
	{
		return getAllObjects(MetaObjectTypes.USER, metaModelManager);
	}

	@SuppressWarnings("unchecked")
	public static UserValue getUserByName(String name, MetaModelManager metaModelManager)
	{
		// Matches the single field NAME and yields ids rather than loaded objects.
		List list = metaModelManager.findIdsByFieldValues(MetaObjectTypes.USER, NAME, name);
		if (list.isEmpty())
		{
			return null;
		}
		else
		{
			return getUser(list.get(0), metaModelManager);
		}
	}

	public List<Object> getRoleIds()
	{
		// Reads only the linked role ids without loading any RoleValue, unlike the onlyValid
		// branch below.
		return mmm.getParentIDsByLink(MetaObjectTypes.USER, getObjectId(), MetaObjectTypes.ROLE);
	}

	/**
	 * Ids of the user's roles; with onlyValid those of invalid roles are left out.
	 */
	public List<Object> getRoleIds(boolean onlyValid)
	{
		if (!onlyValid)
		{
			return getRoleIds();
		}
		// Ids are collected from loaded RoleValue objects, so each role is fetched to test
		// validity; with roles r1 valid and r2 invalid the result holds only r1's id.
		List<Object> ids = new java.util.ArrayList<Object>();
		for (RoleValue role : getRoles(true))
		{
			ids.add(role.getObjectId());
		}
		return ids;
	}

	@SuppressWarnings("unchecked")
	public List<RoleValue> getRoles()
	{
		return getParents(MetaObjectTypes.ROLE);
	}

	/**
	 * The user's roles; with onlyValid the invalid roles are left out.
	 */
	public List<RoleValue> getRoles(boolean onlyValid)
	{
		List<RoleValue> roles = getRoles();
		if (onlyValid)
		{
			// Removal goes through the iterator so the list can be pruned while it is walked;
			// calling roles.remove inside a for-each loop would throw
			// ConcurrentModificationException on standard lists.
			for (java.util.Iterator<RoleValue> it = roles.iterator(); it.hasNext();)
			{
				if (!it.next().isValid())
				{
					it.remove();
				}
			}
		}
		return roles;
	}

	public boolean isValid()
	{
		// Null and FALSE both give false, so a user stored with VALID null counts as invalid.
		return Boolean.TRUE.equals(getMetaObjectFieldValue(VALID));
	}

	public void setValid(Boolean valid)
	{
		setMetaObjectFieldValue(VALID, valid);
	}

	public String getLoginModuleName()
	{
		return (String) getMetaObjectFieldValue(LOGINMODULE);
	}

	public void setLoginModuleName(String loginModuleName)
	{
		setMetaObjectFieldValue(LOGINMODULE, loginModuleName);
	}

	@SuppressWarnings("unchecked")
	public List<UserParamValue> getUserParams()
	{
		// Loads whole UserParamValue objects; getUserParamIds matches the same field but returns
		// only their ids.
		return getChildsById(MetaObjectTypes.USERPARAM, UserParamValue.USERID);
	}

	@SuppressWarnings("unchecked")
	public List<Object> getUserParamIds()
	{
		return mmm.findIdsByFieldValues(MetaObjectTypes.USERPARAM, UserParamValue.USERID, getObjectId());
	}
}
