package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Объект метамодели <b>КОЛОНКА таблицы</b>
 */
public final class TableFieldValue extends MetaObject implements ValidatableObject {

	private static final long serialVersionUID = -5394029672575929751L;

	/**
	 * Field indexes; each is the position of the matching name in FIELDS and type code in TYPES.
	 */
	public static final int ID = 0;

	public static final int NAME = 1;

	public static final int DESCRIPTION = 2;

	public static final int VALID = 3;

	public static final int TABLEID = 4;

	public static final int INNERTYPE = 5;

	public static final int TYPE = 6;

	public static final int TYPESIZE = 7;

	public static final int LOGICALTYPE = 8;

	public static final int FKTABLEID = 9;

	/**
	 * VALID starts as true and the other fields start null, so isInnerType, getType, getTypeSize
	 * and getTableId throw NullPointerException until they are set.
	 */
	public TableFieldValue() {
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(TABLEID, null);
		setMetaObjectFieldValue(NAME, null);
		setMetaObjectFieldValue(DESCRIPTION, null);
		setMetaObjectFieldValue(VALID, Boolean.TRUE);
		setMetaObjectFieldValue(INNERTYPE, null);
		setMetaObjectFieldValue(TYPE, null);
		setMetaObjectFieldValue(TYPESIZE, null);
		setMetaObjectFieldValue(LOGICALTYPE, null);
		setMetaObjectFieldValue(FKTABLEID, null);
	}

    /**
     * Обычный конструктор
     *
     * @param tableId идентификатор таблицы
     * @param name наименование поля
     * @param description описание поля
     * @param isValid признак актуальности поля
     * @param isInnerType признак того, что поле является вложенным
     * @param type типа поля
     * @param typeSize размер поля (для строковых даннных)
     * @param logicalType тип данных согласно метамодели
     * @param fkTableId идентификатор таблицы, на которую ссылается данное поле (- внешний ключ)
     */
	public TableFieldValue(Integer tableId, String name, String description,
						   Boolean isValid, Boolean isInnerType, Integer type,
						   Integer typeSize, @NotNull FieldLogicalType logicalType, Object fkTableId) {
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(TABLEID, tableId);
		setMetaObjectFieldValue(NAME, name);
		setMetaObjectFieldValue(DESCRIPTION, description);
		setMetaObjectFieldValue(VALID, isValid);
		setMetaObjectFieldValue(INNERTYPE, isInnerType);
		setMetaObjectFieldValue(TYPE, type);
		setMetaObjectFieldValue(TYPESIZE, typeSize);
		// Only the enum's meta-model id is stored, not the enum itself; a null logicalType throws
		// here.
		setMetaObjectFieldValue(LOGICALTYPE, logicalType.getMetaModelId());
		setMetaObjectFieldValue(FKTABLEID, fkTableId);
	}

	/**
	 * Тип объекта метамодели
	 */
	public int getMetaObjectType() {
		return MetaObjectTypes.TABLEFIELD;
	}

	/**
	 * Наименование объекта метамодели
	 */
	public String getMetaObjectName() {
		return "TABLEFIELD";
	}

	/**
	 * Order must match the index constants above, e.g. NAME = 1 is "NAME" and FKTABLEID = 9 is the
	 * last entry.
	 */
	private static final String[] FIELDS = {"TABLEFIELDID", "NAME", "DESCRIPTION", "VALID",
			"TABLEID", "INNERTYPE", "TYPE", "TYPESIZE", "LOGICALTYPE", "FKTABLEID"};

	public String[] getMetaObjectFieldNames() {
		return FIELDS;
	}

	private static final int[] TYPES = {FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.STRING, FieldTypes.BOOLEAN,
			FieldTypes.INTEGER, FieldTypes.BOOLEAN, FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.INTEGER};

	public int[] getMetaObjectFieldTypes() {
		return TYPES;
	}

	private static final int[] PARENT_TYPES = {MetaObjectTypes.INDEX};

	public int[] getParentObjectTypes() {
		return PARENT_TYPES;
	}

	/**
	 * Two links to type 11: the owning table through TABLEID and the referenced table through
	 * FKTABLEID.
	 */
	private static final int[][] LINKED_TYPES = { { MetaObjectTypes.TABLE, TABLEID }, { MetaObjectTypes.TABLE, FKTABLEID } };

	public int[][] getLinkedObjectTypes() {
		return LINKED_TYPES;
	}

	/**
	 * A column name is unique only within its table; the same name may appear in other tables.
	 */
	private static final int[][] UNIQUE_FIELDS = {{TABLEID, NAME}};

	public int[][] getUniqueFields() {
		return UNIQUE_FIELDS;
	}

	/**
	 * Sorting by table first keeps the columns of each table together.
	 */
	public static final int[] SORT_FIELDS = { TABLEID, NAME };

	public int[] getSortFields() {
		return SORT_FIELDS;
	}

	/**
	 * Возвращает наименование поля
	 * @return наименование поля
	 */
	public String getName() {
		return (String) getMetaObjectFieldValue(NAME);
	}

	/**
	 * Устанавливает наименование поля
	 * @param name наименование поля
	 */
	public void setName(String name) {
		setMetaObjectFieldValue(NAME, name);
	}

	/**
	 * Возвращает описание поля
	 * @return описание поля
	 */
	public String getDescription() {
		return (String) getMetaObjectFieldValue(DESCRIPTION);
	}

	/**
	 * Устанавливает описание поля
	 * @param description описание поля
	 */
	public void setDescription(String description) {
		setMetaObjectFieldValue(DESCRIPTION, description);
	}

	/**
	 * Возвращает флаг актуальности поля
	 * @return флаг актуальности поля
	 */
	public boolean isValid() {
		return ((Boolean) getMetaObjectFieldValue(VALID)).booleanValue();
	}

	/**
	 * Устанавливает флаг актуальности поля
	 * @param valid флаг актуальности поля
	 */
	public void setValid(boolean valid) {
		setMetaObjectFieldValue(VALID, valid);
	}

	/**
	 * Возвращает признак вложенного поля
	 * @return признак вложенного поля
	 */
	public boolean isInnerType() {
		return ((Boolean) getMetaObjectFieldValue(INNERTYPE)).booleanValue();
	}

	/**
	 * Устанавливает признак вложенного поля
	 * @param innerType признак вложенного поля
	 */
	public void setInnerType(boolean innerType) {
		setMetaObjectFieldValue(INNERTYPE, innerType);
	}

	/**
	 * Возвращает тип данных поля
	 * @return тип данных поля
	 */
	public int getType() {
		return ((Integer) getMetaObjectFieldValue(TYPE)).intValue();
	}

	/**
	 * Устанавливает тип данных поля
	 * @param type тип данных поля
	 */
	public void setType(int type) {
		setMetaObjectFieldValue(TYPE, new Integer(type));
	}

	/**
	 * Возвращает размер поля (для строковых данных)
	 * @return размер поля (для строковых данных)
	 */
	public int getTypeSize() {
		return ((Integer) getMetaObjectFieldValue(TYPESIZE)).intValue();
	}

	/**
	 * Устанавливает размер поля (для строковых данных)
	 * @param typeSize размер поля (для строковых данных)
	 */
	public void setTypeSize(int typeSize) {
		setMetaObjectFieldValue(TYPESIZE, new Integer(typeSize));
	}

	/**
	 * Возвращает логический тип данных поля согласно метамодели
	 * @return логический тип данных поля согласно метамодели
	 */
	public FieldLogicalType getLogicalType() {
		// The stored value is the id written by setLogicalType, mapped back to the enum here.
		return FieldLogicalType.valueById(getMetaObjectFieldValue(LOGICALTYPE));
	}

	/**
	 * Устанавливает логический тип данных поля согласно метамодели
	 * @param logicalType логический тип данных поля согласно метамодели
	 */
	public void setLogicalType(@NotNull FieldLogicalType logicalType) {
		setMetaObjectFieldValue(LOGICALTYPE, logicalType.getMetaModelId());
	}

	/**
	 * Возвращает идентификатор таблицы, в которой находится текущее поле
	 * @return идентификатор таблицы, в которой находится текущее поле
	 */
	public int getTableId() {
		return ((Integer) getMetaObjectFieldValue(TABLEID)).intValue();
	}

	/**
	 * Устанавливает идентификатор таблицы, в которой находится текущее поле
	 * @param tableId идентификатор таблицы, в которой находится текущее поле
	 */
	public void setTableId(int tableId) {
		setMetaObjectFieldValue(TABLEID, new Integer(tableId));
	}

	/**
	 * Возвращает идентификатор таблицы, на которую ссылается данное поле (- внешний ключ)
	 * @return идентификатор таблицы, на которую ссылается данное поле (- внешний ключ)
	 */
	public Object getFkTableId() {
		// Kept as Object, and null when the column references no table.
		return getMetaObjectFieldValue(FKTABLEID);
	}

	/**
	 * Устанавливает идентификатор таблицы, на которую ссылается данное поле (- внешний ключ)
	 * @param fkTableId идентификатор таблицы, на которую ссылается данное поле (- внешний ключ)
	 */
	public void setFkTableId(Object fkTableId) {
		setMetaObjectFieldValue(FKTABLEID, fkTableId);
	}

    /**
     * Возвращает описание поля таблицы по его идентификатору
     *
     * @param id идентификатор поля таблицы
     * @param mmm менеджер метамодели
     * @return описание поля таблицы по его идентификатору
     */
    @Nullable
	public static TableFieldValue getTableField(int id, MetaModelManager mmm) {
		return (TableFieldValue) getMetaObject(MetaObjectTypes.TABLEFIELD, id, mmm);
	}

	@Nullable
	public static TableFieldValue getTableField(Object id, MetaModelManager mmm) {
		return (TableFieldValue) getMetaObject(MetaObjectTypes.TABLEFIELD, id, mmm);
	}

	@Nullable
	public static TableFieldValue getPKTableFieldByPKTableFieldName(String tableFieldName, MetaModelManager mmm) {
		// Searches by column name across all tables, trying PK_AUTO first; the PK_NOAUTO search
		// runs only when that finds nothing.
		List list = mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD, NAME, tableFieldName,
				LOGICALTYPE, FieldLogicalType.PK_AUTO.getMetaModelId());
		if (list.isEmpty()) {
			list = mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD, NAME, tableFieldName,
					LOGICALTYPE, FieldLogicalType.PK_NOAUTO.getMetaModelId());
			if (list.isEmpty()) {
				return null;
			}
		}
		// Only the first id is used, so with equal key names in several tables the result depends
		// on the order of the returned list.
		return getTableField(list.get(0), mmm);
	}

	/**
	 * Возвращает все индексы, которые привязаны к данному полю
	 * @return все индексы, которые привязаны к данному полю
	 */
	public List<TableIndexValue> getTableIndexes() {
		// A column can take part in several indexes, so this returns a list of parents of type 13.
		return getParents(MetaObjectTypes.INDEX);
	}

    /**
     * Возвращает описание таблицы, которой принадлежит данное поле
     *
     * @return описание таблицы, которой принадлежит данное поле
     */
	@Nullable
	public TableValue getTable() {
		// Throws NullPointerException while TABLEID is null; a table id with no stored table gives
		// null.
		return TableValue.getTable(getTableId(), mmm);
	}

	/**
	 * The table this foreign key refers to, or null.
	 */
	@Nullable
	public TableValue getFkTable() {
		Object fkTableId = getFkTableId();
		return fkTableId == null ? null : TableValue.getTable(fkTableId, mmm);
	}
}
