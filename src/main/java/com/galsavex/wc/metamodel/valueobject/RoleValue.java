package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

/**
 * Meta-model object of type 31. The indexes ID, NAME and DESCRIPTION are positions in FIELDS and
 * TYPES, so all three must keep the same order.
 */
public class RoleValue extends MetaObject {

	private static final long serialVersionUID = -3065889159062121498L;

	public static final int ID = 0;

	public static final int NAME = 1;

	public static final int DESCRIPTION = 2;

	public static final int VALID = 3;

	public RoleValue() {
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(NAME, null);
		setMetaObjectFieldValue(DESCRIPTION, null);
		setMetaObjectFieldValue(VALID, Boolean.TRUE);
	}

	public RoleValue(String name, String dscr) {
		setMetaObjectFieldValue(ID, null);
		setMetaObjectFieldValue(NAME, name);
		setMetaObjectFieldValue(DESCRIPTION, dscr);
		setMetaObjectFieldValue(VALID, Boolean.TRUE);
	}

	public RoleValue(String name, String dscr, Boolean valid) {
		this(name, dscr);
		setMetaObjectFieldValue(VALID, valid);
	}

	/**
	 * Тип объекта метамодели
	 */
	public int getMetaObjectType() {
		return MetaObjectTypes.ROLE;
	}

	/**
	 * Наименование объекта метамодели
	 */
	public String getMetaObjectName() {
		return "ROLE";
	}

	private static final String[] FIELDS = {"ROLEID", "NAME", "DESCRIPTION", "VALID"};

	public String[] getMetaObjectFieldNames() {
		return FIELDS;
	}

	private static final int[] TYPES = {FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.STRING, FieldTypes.BOOLEAN};

	public int[] getMetaObjectFieldTypes() {
		return TYPES;
	}

	private static final int[] CHILD_LINKS = { MetaObjectTypes.USER };
	public int[] getChildObjectTypes() {
		return CHILD_LINKS;
	}

    private static final int[][] CHILD_TYPES_BY_ID = { { MetaObjectTypes.ROLEPARAM, RoleParamValue.ROLEID } };
	public int[][] getChildObjectByIdTypes() {
		return CHILD_TYPES_BY_ID;
	}

    /**
     * Each inner array is one set of fields that must be unique together; here the role name
     * alone.
     */
    private static final int[][] UNIQUE_FIELDS = { { NAME } };
    public int[][] getUniqueFields() {
        return UNIQUE_FIELDS;
    }

    public static final int[] SORT_FIELDS = { NAME };
    public int[] getSortFields() {
        return SORT_FIELDS;
    }

    /**
     * Возвращает название роли
     *
     * @return название роли
     */
    public String getName() {
        return (String)getMetaObjectFieldValue(NAME);
    }

    /**
     * Задает название роли
     *
     * @param name название роли
     */
    public void setName(String name) {
        setMetaObjectFieldValue(NAME, name);
    }

    /**
     * Возвращает описание роли
     *
     * @return описание роли
     */
    public String getDescription() {
        return (String)getMetaObjectFieldValue(DESCRIPTION);
    }

    /**
     * Задает описание роли
     *
     * @param description описание роли
     */
    public void setDescription(String description) {
        setMetaObjectFieldValue(DESCRIPTION, description);
    }

    /**
     * An invalid (switched off) role gives its users no rights.
     */
    public boolean isValid() {
        return Boolean.TRUE.equals(getMetaObjectFieldValue(VALID));
    }

    public void setValid(Boolean valid) {
        setMetaObjectFieldValue(VALID, valid);
    }

    /**
     * Возвращает роль по ее идентификатору
     *
     * @param id идентификатор роли
     * @param mmm менеджер метамодели
     * @return возвращает роль по ее идентификатору
     */
    public static RoleValue getRole(int id, MetaModelManager mmm) {
        return (RoleValue)getMetaObject(MetaObjectTypes.ROLE, id, mmm);
    }

    /**
     * Возвращает роль по ее идентификатору
     *
     * @param roleId идентификатор роли
     * @param mmm менеджер метамодели
     * @return возвращает роль по ее идентификатору
     */
    public static RoleValue getRole(Object roleId, MetaModelManager mmm) {
        return (RoleValue)getMetaObject(MetaObjectTypes.ROLE, roleId, mmm);
    }

    /**
     * Возвращает все роли
     *
     * @param mmm менеджер метамодели
     * @return возвращает все роли
     */
    public static List<RoleValue> getAllRoles(MetaModelManager mmm) {
        return getAllObjects(MetaObjectTypes.ROLE, mmm);
    }

    /**
     * Возвращает идентификаторы пользователей, обладающих данной ролью
     *
     * @return идентификаторы пользователей, обладающих данной ролью
     */
    public List<Object> getUserIds() {
        // Link 33 is the same one listed in CHILD_LINKS. This returns ids only, while getUsers
        // loads the objects.
        return mmm.getChildIDsByLink(MetaObjectTypes.ROLE, getObjectId(), MetaObjectTypes.USER);
    }

    /**
     * Возвращает пользователей, обладающих данной ролью
     *
     * @return пользователи, обладающие данной ролью
     */
    public List<UserValue> getUsers() {
        return getChilds(MetaObjectTypes.USER);
    }

    /**
     * Возвращает значение свойства роли
     *
     * @param paramName   наименование свойства
     * @param defaultValue значение по умолчанию
     * @return значение свойства роли
     */
    public String getProperty(String paramName, Object defaultValue) {
        // Returns null when the lookup gives no parameter object; the default is passed to the
        // lookup rather than applied here.
        RoleParamValue roleParam = RoleParamValue.getRoleParam(getObjectId(), paramName, defaultValue, mmm);
        return roleParam != null ? roleParam.getValue() : null;
    }

    /**
     * Возвращет параметры роли
     *
     * @return параметры роли
     */
    public List<RoleParamValue> getRoleParams() {
        return getChildsById(MetaObjectTypes.ROLEPARAM, RoleParamValue.ROLEID);
    }

    /**
     * Возвращает идентификаторы параметров роли
     *
     * @return идентификаторы параметров роли
     */
    public List<Object> getRoleParamIds() {
        // Ids of type-32 objects whose field 3 holds this role's id, the same pair as
        // CHILD_TYPES_BY_ID uses for getRoleParams.
        return mmm.findIdsByFieldValues(MetaObjectTypes.ROLEPARAM, RoleParamValue.ROLEID, getObjectId());
    }

    public boolean testBooleanParam(String paramName, Object defaultValue) {
        // True only when the value reads "true" ignoring case; null, empty or any other text gives
        // false.
        return Boolean.TRUE.equals(Boolean.valueOf(getProperty(paramName, defaultValue)));
    }
}
