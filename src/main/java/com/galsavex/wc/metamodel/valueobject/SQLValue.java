/*
 * Describes a stored SQL query as a metamodel object: the five field values sit in the MetaObject
 * store by index, and FIELDS and TYPES give each index its column name and field type. The
 * constructors and accessors read and write those slots directly. The static lookups go through
 * MetaModelManager: they find matching ids by field values, then load the objects by id. TYPE
 * holds a plain integer code, and getSqlLogicalType maps that code to SqlLogicalType.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

/**
 * Объект метамодели "SQL-запрос"
 */
public final class SQLValue extends MetaObject {

	private static final long serialVersionUID = -1074458337970074713L;

	/**
	 * These indices are positions in FIELDS and TYPES. For example, TYPE = 2 selects "TYPE" and
	 * FieldTypes.INTEGER, so all three must be reordered together.
	 */
	public static final int ID = 0;
	public static final int NAME = 1;
	public static final int TYPE = 2;
	public static final int DESCRIPTION = 3;
	public static final int QUERY = 4;

	public SQLValue() {
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(NAME, null);
		setMetaObjectFieldValue(DESCRIPTION, null);
		setMetaObjectFieldValue(QUERY, null);
		setMetaObjectFieldValue(TYPE, null);
	}

	public SQLValue(String name, String description, String query, Integer type) {
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(NAME, name);
		setMetaObjectFieldValue(DESCRIPTION, description);
		setMetaObjectFieldValue(QUERY, query);
		setMetaObjectFieldValue(TYPE, type);
	}

	public int getMetaObjectType() {
		return MetaObjectTypes.SQL;
	}

	public String getMetaObjectName() {
		return "SQL";
	}

	private static final String[] FIELDS = { "SQLID", "NAME", "TYPE", "DESCRIPTION", "QUERY" };

	public String[] getMetaObjectFieldNames() {
		return FIELDS;
	}

	private static final int[] TYPES = { FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.CLOB };

	public int[] getMetaObjectFieldTypes() {
		return TYPES;
	}

	/**
	 * NAME and TYPE together form the unique key. The same name may therefore exist once as
	 * PROCEDURE (0) and once as REPORT (2).
	 */
	private static final int[][] UNIQUE_FIELDS = new int[][] { { NAME, TYPE } };

	public int[][] getUniqueFields() {
		return UNIQUE_FIELDS;
	}

	public static final int[] SORT_FIELDS = { NAME };

	public int[] getSortFields() {
		return SORT_FIELDS;
	}

	//значения поля TYPE
	public static final int PROCEDURE = 0;
	public static final int FACTDSCR = 1;

	//отчет (REPORT)
	public static final int REPORT = 2;

	public void setQuery(String query) {
		setMetaObjectFieldValue(QUERY, query);
	}

	public String getQuery() {
		return (String) getMetaObjectFieldValue(QUERY);
	}

	public int getSqlId() {
		return getId();
	}

	public String getName() {
		return (String) getMetaObjectFieldValue(NAME);
	}

	public void setName(String name) {
		setMetaObjectFieldValue(NAME, name);
	}

	public String getDescription() {
		return (String) getMetaObjectFieldValue(DESCRIPTION);
	}

	public void setDescription(String description) {
		setMetaObjectFieldValue(DESCRIPTION, description);
	}

	public void setType(int type) {
		setMetaObjectFieldValue(TYPE, new Integer(type));
	}

	/**
	 * Unboxing needs TYPE to be set. With the null left by the no-argument constructor, this
	 * throws NullPointerException.
	 */
	public int getType() {
		return ((Integer) getMetaObjectFieldValue(TYPE));
	}

	public static SQLValue getSql(int id, MetaModelManager mmm) {
		return (SQLValue) getMetaObject(MetaObjectTypes.SQL, id, mmm);
	}

	public static SQLValue getSql(Object sqlId, MetaModelManager mmm) {
		return (SQLValue) getMetaObject(MetaObjectTypes.SQL, sqlId, mmm);
	}

	/**
	 * Matches on both NAME and TYPE and loads the first id found. An empty result gives null
	 * instead of calling getSql.
	 */
	public static SQLValue getSqlByNameAndType(String name, int type, MetaModelManager mmm) {
		List list = mmm.findIdsByFieldValues(MetaObjectTypes.SQL, NAME, name, TYPE, new Integer(type));
		return (list.isEmpty() ? null : getSql(list.get(0), mmm));
	}

	/**
	 * Passes on the logical type's metamodel id, so both overloads run the same search.
	 */
	public static SQLValue getSqlByNameAndType(String name, SqlLogicalType type, MetaModelManager mmm) {
		return getSqlByNameAndType(name, type.getMetaModelId(), mmm);
	}

	/**
	 * Converts the raw stored TYPE value through SqlLogicalType.valueById instead of unboxing it.
	 */
	public SqlLogicalType getSqlLogicalType() {
		return SqlLogicalType.valueById(getMetaObjectFieldValue(TYPE));
	}

	/**
	 * Collects the ids of every SQL object with this TYPE first, then loads them all in a single
	 * getMetaObjects call.
	 */
	public static List<SQLValue> getSqlsByType(int type, MetaModelManager mmm) {
		List list = mmm.findIdsByFieldValues(MetaObjectTypes.SQL, TYPE, new Integer(type));
		return getMetaObjects(MetaObjectTypes.SQL, list, mmm);
	}

}
