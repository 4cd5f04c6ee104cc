package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Объект метамодели "Индекс"
 */
public final class TableIndexValue extends MetaObject implements ValidatableObject {

	private static final long serialVersionUID = 2759783971281279610L;

	/**
	 * Field indexes; each is the position of the matching entry in FIELDS and TYPES.
	 */
	public static final int ID = 0;

	public static final int NAME = 1;

	public static final int VALID = 2;

	public static final int TABLEID = 3;

	public static final int ISUNIQUE = 4;

	/**
	 * VALID starts as true; TABLEID and ISUNIQUE start null, so getTableId and isUnique throw
	 * NullPointerException until they are set.
	 */
	public TableIndexValue() {
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(NAME, null);
		setMetaObjectFieldValue(VALID, Boolean.TRUE);
		setMetaObjectFieldValue(TABLEID, null);
		setMetaObjectFieldValue(ISUNIQUE, null);
	}

	public TableIndexValue(String name, Boolean valid, Integer tableId, Boolean isUnique) {
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(NAME, name);
		setMetaObjectFieldValue(VALID, valid);
		setMetaObjectFieldValue(TABLEID, tableId);
		setMetaObjectFieldValue(ISUNIQUE, isUnique);
	}

	/**
	 * Тип объекта метамодели
	 */
	public int getMetaObjectType() {
		return MetaObjectTypes.INDEX;
	}

	/**
	 * Наименование объекта метамодели
	 */
	public String getMetaObjectName() {
		return "INDEX";
	}

	private static final String[] FIELDS = { "INDEXID", "NAME", "VALID", "TABLEID", "ISUNIQUE" };

	public String[] getMetaObjectFieldNames() {
		return FIELDS;
	}

	private static final int[] TYPES = { FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.BOOLEAN, FieldTypes.INTEGER, FieldTypes.BOOLEAN };

	public int[] getMetaObjectFieldTypes() {
		return TYPES;
	}

	private static final int[] CHILD_TYPES = { MetaObjectTypes.TABLEFIELD };

	public int[] getChildObjectTypes() {
		return CHILD_TYPES;
	}

	private static final int[][] LINKED_TYPES = { { MetaObjectTypes.TABLE, TABLEID } };

	public int[][] getLinkedObjectTypes() {
		return LINKED_TYPES;
	}

	/**
	 * Index names must be unique only within one table.
	 */
	private static final int[][] UNIQUE_FIELDS = { { TABLEID, NAME } };

	public int[][] getUniqueFields() {
		return UNIQUE_FIELDS;
	}

	/**
	 * Sorting uses the name alone, so same-named indexes of different tables sit next to each
	 * other.
	 */
	public static final int[] SORT_FIELDS = { NAME };
	public int[] getSortFields() {
		return SORT_FIELDS;
	}

	/**
	 * Возвращает идентификатор таблицы, с которой ассоциирован данный индекс
	 *
	 * @return идентификатор таблицы, с которой ассоциирован данный индекс
	 */
	public int getTableId() {
		return ((Integer) getMetaObjectFieldValue(TABLEID)).intValue();
	}

	/**
	 * Устанавливает идентификатор таблицы, с которой ассоциирован данный индекс
	 *
	 * @param tableId идентификатор таблицы, с которой ассоциирован данный индекс
	 */
	public void setTableId(int tableId) {
		setMetaObjectFieldValue(TABLEID, new Integer(tableId));
	}

	/**
	 * Возвращает флаг актуальности индекса
	 *
	 * @return флаг актуальности индекса
	 */
	public boolean isValid() {
		return ((Boolean) getMetaObjectFieldValue(VALID)).booleanValue();
	}

	/**
	 * Устанавливает флаг актуальности индекса
	 *
	 * @param valid флаг актуальности индекса
	 */
	public void setValid(boolean valid) {
		setMetaObjectFieldValue(VALID, valid);
	}

	/**
	 * Возвращает признак того, что индекс является уникальным
	 *
	 * @return признак того, что индекс является уникальным
	 */
	public boolean isUnique() {
		return ((Boolean) getMetaObjectFieldValue(ISUNIQUE)).booleanValue();
	}

	/**
	 * Устанавливает признак того, что индекс является уникальным
	 *
	 * @param isUnique признак того, что индекс является уникальным
	 */
	public void setUnique(boolean isUnique) {
		setMetaObjectFieldValue(ISUNIQUE, isUnique);
	}

	/**
	 * Возвращает наименование индекса
	 *
	 * @return наименование индекса
	 */
	public String getName() {
		return (String) getMetaObjectFieldValue(NAME);
	}

	/**
	 * Устанавливает наименование индекса
	 *
	 * @param name наименованиен индекса
	 */
	public void setName(String name) {
		setMetaObjectFieldValue(NAME, name);
	}

    /**
     * Возвращает описание индекса по его идентификатору
     *
     * @param idxId идентификатор индекса
     * @param mmm менеджер метамодели
     * @return описание индекса по его идентификатору
     */
	public static TableIndexValue getIndex(int idxId, MetaModelManager mmm) {
		return (TableIndexValue) getMetaObject(MetaObjectTypes.INDEX, idxId, mmm);
	}

	public static TableIndexValue getIndex(Object idxId, MetaModelManager mmm) {
		return (TableIndexValue) getMetaObject(MetaObjectTypes.INDEX, idxId, mmm);
	}

	/**
	 * Возвращает идентификаторы полей, доступных по данному индексу
	 *
	 * @return идентификаторы полей, доступных по данному индексу
	 */
	@NotNull 
	public List<Object> getTableFieldIds() {
		// Uses this object's own type, 13, as the parent type. This returns ids only, while
		// getTableFields loads the objects.
		return mmm.getChildIDsByLink(getMetaObjectType(), getObjectId(), MetaObjectTypes.TABLEFIELD);
	}

	/**
	 * Возвращает поля, доступные по данному индексу
	 *
	 * @return поля, доступные по данному индексу
	 */
	@NotNull 
	public List<TableFieldValue> getTableFields() {
		return getChilds(MetaObjectTypes.TABLEFIELD);
	}

}
