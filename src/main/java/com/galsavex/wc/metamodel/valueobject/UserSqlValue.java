/*
 * Describes a meta-model record that holds a named SQL query tied to a user and a data source,
 * with the query text kept in a separate linked clob object. Field values live in the inherited
 * MetaObject slots, addressed by the index constants. The static FIELDS, TYPES and LINKED_TYPES
 * arrays describe the columns in that same index order. Static finders ask the MetaModelManager
 * for matching ids and then load the objects through the inherited getMetaObject or
 * getMetaObjects. Reading the query takes two lookups: the clob id from this object, then the
 * clob's data.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

/**
 * Value object for meta-model type 52.
 */
public class UserSqlValue extends MetaObject implements LinkValue
{
	private static final long serialVersionUID = -9116940886808639395L;

	/**
	 * These are indexes into the inherited field slots, and each must match the position of its
	 * column in FIELDS and TYPES below.
	 */
	public static final int ID = 0;
	public static final int NAME = 1;
	public static final int CLOBID = 2;
	public static final int USERID = 3;
	public static final int FACTDSCRID = 4;

	/**
	 * Sets all five slots to null so each exists before any getter runs.
	 */
	public UserSqlValue()
	{
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(NAME, null);
		setMetaObjectFieldValue(CLOBID, null);
		setMetaObjectFieldValue(USERID, null);
		setMetaObjectFieldValue(FACTDSCRID, null);
	}

	public UserSqlValue(String name, Object clobId, Object userId, Object factDscrId)
	{
		// ID is left null here; the name and the three link ids are stored exactly as the caller
		// passes them.
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(NAME, name);
		setMetaObjectFieldValue(CLOBID, clobId);
		setMetaObjectFieldValue(USERID, userId);
		setMetaObjectFieldValue(FACTDSCRID, factDscrId);
	}

	@Override
	public int getMetaObjectType()
	{
		return MetaObjectTypes.USERSQL;
	}

	@Override
	public String getMetaObjectName()
	{
		return "USERSQL";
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
	 * Column names in index order, so position 0, "USERSQLID", is the column behind the ID
	 * constant.
	 */
	private static final String[] FIELDS = new String[] { "USERSQLID", "NAME", "CLOBID", "USERID", "FACTDSCRID" };
	private static final int[] TYPES = new int[] { FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.INTEGER };
	/**
	 * Each row pairs a linked meta-object type with the field index that holds its id; for
	 * example, {USER, USERID} says field 3 refers to a USER object.
	 */
	private static final int[][] LINKED_TYPES = new int[][] { { MetaObjectTypes.USERCLOB, CLOBID }, { MetaObjectTypes.USER, USERID }, { MetaObjectTypes.FACTDSCR, FACTDSCRID } };
	/**
	 * Declares one unique key made of field indexes 3, 4 and 1, that is USERID, FACTDSCRID and
	 * NAME taken together.
	 */
	private static final int[][] UNIQUE_FIELDS = new int[][] { { 3, 4, 1 } };
	public static final int[] SORT_FIELDS = new int[] { 1 };

	@Override
	public int[][] getLinkedObjectTypes()
	{
		return LINKED_TYPES;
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

	/**
	 * In the LinkValue view, the user id is the parent side and the clob id is the child side.
	 */
	public int getParentIdField()
	{
		return USERID;
	}

	public int getChildIdField()
	{
		return CLOBID;
	}

	public int getParentType()
	{
		return 33;
	}

	public int getChildType()
	{
		return 58;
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

	public Object getClobId()
	{
		return getMetaObjectFieldValue(CLOBID);
	}

	public UserClobValue getClob()
	{
		// Resolves the stored clob id into its UserClobValue using the inherited mmm field as the
		// manager.
		return UserClobValue.getUserClob(getClobId(), mmm);
	}

	/**
	 * Возвращает SQL запрос назначенный данному SQL
	 * @return SQL запрос
	 */
	public String getQuery()
	{
		// Loads the clob first, then returns its data, so each call performs a fresh lookup.
		return this.getClob().getClobData();
	}

	public Object getUserId()
	{
		return getMetaObjectFieldValue(USERID);
	}

	public Object getFactDscrId()
	{
		return getMetaObjectFieldValue(FACTDSCRID);
	}

	public static UserSqlValue getUserSql(int id, MetaModelManager metaModelManager)
	{
		// The int overload and the Object overload below both fetch by id under the USERSQL type
		// and cast the result to UserSqlValue.
		return (UserSqlValue) getMetaObject(MetaObjectTypes.USERSQL, id, metaModelManager);
	}

	public static UserSqlValue getSql(Object id, MetaModelManager metaModelManager)
	{
		return (UserSqlValue) getMetaObject(MetaObjectTypes.USERSQL, id, metaModelManager);
	}

	/**
	 * Возвращает лист SQL по указанному источнику данных и пользователю
	 * @param factDscrId Ид источника данных
	 * @param userId Ид пользователя
	 * @param metaModelManager Мета-модельный менеджер
	 * @return Список SQL
	 */
	@SuppressWarnings("unchecked")
	public static List<UserSqlValue> getSqlsByFactDscrIdAndUserId(Object factDscrId, Object userId, MetaModelManager metaModelManager)
	{
		// Gets the ids whose FACTDSCRID and USERID equal the given values, then loads each id as a
		// USERSQL object.
		return getMetaObjects(MetaObjectTypes.USERSQL, metaModelManager.findIdsByFieldValues(MetaObjectTypes.USERSQL, FACTDSCRID, factDscrId, USERID, userId),
				metaModelManager);
	}

	@SuppressWarnings("unchecked")
	public static UserSqlValue getSqlByFactDscrIdAndUserIdAndName(Object factDscrId, Object userId, String name, MetaModelManager metaModelManager)
	{
		// Matches on all three fields of the declared unique key at once, using the array form of
		// findIdsByFieldValues.
		List ids = metaModelManager.findIdsByFieldValues(MetaObjectTypes.USERSQL, new int[] { FACTDSCRID, USERID, NAME }, new Object[] { factDscrId, userId, name });
		// With no match this returns null; otherwise only the first id is loaded and any further
		// ids are ignored.
		if (ids.isEmpty())
			return null;
		return (UserSqlValue) getMetaObject(MetaObjectTypes.USERSQL, ids.get(0), metaModelManager);
	}
}
