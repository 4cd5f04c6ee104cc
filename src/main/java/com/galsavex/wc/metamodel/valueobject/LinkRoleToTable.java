package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

/**
 * Class LinkRoleToTable
 *
 */
public class LinkRoleToTable extends MetaObject {

    private static final long serialVersionUID = 2391372289022295418L;

    /**
     * Indexes into FIELDS and TYPES. RIGHTVAL is the sixth entry and the only one of field type 2,
     * which writeExternal writes as a boolean.
     */
    public final static int ID = 0;
    public final static int ROLEID = 1;
    public final static int TABLEID = 2;
    public final static int BANKID = 3;
    public final static int RIGHTID = 4;
    public final static int RIGHTVAL = 5;

    /**
     * Конструктор по умолчанию.
     *
     */
    public LinkRoleToTable() {

        super();

        // Every field is set explicitly so the values array never keeps an old value.
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(ROLEID, null);
        setMetaObjectFieldValue(TABLEID, null);
        setMetaObjectFieldValue(BANKID, null);
        setMetaObjectFieldValue(RIGHTID, null);
        setMetaObjectFieldValue(RIGHTVAL, null);
    }

    /**
     * Конструктор, устанавливающий значения полей,
     * кроме поля id
     *
     * @param  roleId - значение поля, связывающее с ролью.
     * @param  tfId - значение поля, связывающее с таблицей.
     * @param  bankId - значение поля, связывающее с банком слоев.
     * @param  rightId - значение поля, определяющее уровень доступа.
     * @param  rightVal - значение доступа.
     */
    public LinkRoleToTable(final Object roleId, final Object tfId,
            final Object bankId, final int rightId,
            final Boolean rightVal) {

        super();

        // The id is left null; it gets a value only when the link is stored.
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(ROLEID, roleId);
        setMetaObjectFieldValue(TABLEID, tfId);
        setMetaObjectFieldValue(BANKID, bankId);
        // rightId is boxed to match field type 0; rightVal is stored as given and may be null.
        setMetaObjectFieldValue(RIGHTID, new Integer(rightId));
        setMetaObjectFieldValue(RIGHTVAL, rightVal);
    }

    /**
     * Метод, возвращающий тип метаобъекта.
     *
     * @return int
     */
    public int getMetaObjectType() {
        return MetaObjectTypes.LINKROLETOTABLE;
    }

    /**
     * Метод, возвращающий имя метаобъекта.
     *
     * @return String
     */
    public String getMetaObjectName() {
        return "LINKROLETOTABLE";
    }

    /**
     * Метод, возвращающий массив имен полей метаобъекта.
     *
     * @return String[]
     */
    public String[] getMetaObjectFieldNames() {
        return FIELDS;
    }

    /**
     * Метод, возвращающий массив типов полей метаобъекта.
     *
     * @return int[]
     */
    public int[] getMetaObjectFieldTypes() {
        return TYPES;
    }

    /**
     * поля
     */
    private final static String[] FIELDS = new String[] {
        "LINKROLETOTABLEID","ROLEID", "TABLEID", "BANKID", "RIGHTID", "RIGHTVAL"};
    /**
     * типы полей
     */
    private final static int[] TYPES = new int[] {FieldTypes.INTEGER,
        FieldTypes.INTEGER, FieldTypes.INTEGER,
        FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.BOOLEAN};

    // {тип связанного объекта, номер поля}
    private static final int LINKED_TYPES[][] = new int[][] {
        {MetaObjectTypes.ROLE, ROLEID},
        {MetaObjectTypes.TABLE, TABLEID},
        {MetaObjectTypes.BANK, BANKID}
    };

    public int[][] getLinkedObjectTypes() {
        return LINKED_TYPES;
    }

    /**
     * RIGHTVAL is not part of the key, so the same role, table, bank and right may exist only
     * once.
     */
    private final static int[][] UNIQUE_FIELDS = new int[][] {
        {ROLEID, BANKID, TABLEID, RIGHTID}
    };

    public int[][] getUniqueFields() {
        return UNIQUE_FIELDS;
    }    
    
    /* RIGHTVAL sign predefined values */
    /**
     * RIGHTVAL sign predefined value 1: "on".
     */
    public static final Boolean RIGHTVAL_ON = Boolean.TRUE;
    /**
     * RIGHTVAL sign predefined value 0: "off".
     */
    public static final Boolean RIGHTVAL_TF = Boolean.FALSE;
    

    /**
     * Метод, возвращающий наименование метаобъекта.
     *
     * @return String
     */
    public String getName() {
        return "LINK_ROLE_TO_TF";
    }

    /**
     * Метод, возвращающий значение поля, связывающего с ролью.
     *
     * @return int
     */
    public int getRoleId() {
        // Throws NullPointerException while the field still holds null, as after the no-argument
        // constructor.
        return ((Integer) getMetaObjectFieldValue(ROLEID)).intValue();
    }

    /**
     * Метод, устанавливающий значение поля, связывающего с ролью.
     *
     * @param  roleId - значение поля.
     */
    public void setRoleId(int roleId) {
        setMetaObjectFieldValue(ROLEID, new Integer(roleId));
    }

    /**
     * Метод, возвращающий значение поля, связывающего с таблицей.
     *
     * @return int
     */
    public int getTableId() {
        return ((Integer) getMetaObjectFieldValue(TABLEID)).intValue();
    }

    /**
     * Метод, устанавливающий значение поля, связывающего с таблицей.
     *
     * @param  tfId - значение поля.
     */
    public void setTableId(int tfId) {
        setMetaObjectFieldValue(TABLEID, new Integer(tfId));
    }

    /**
     * Метод, возвращающий значение поля, связывающего с банком
     * слоев.
     *
     * @return int
     */
    public int getBankId() {
        return ((Integer) getMetaObjectFieldValue(BANKID)).intValue();
    }

    /**
     * Метод, устанавливающий значение поля, связывающего с банком
     * слоев.
     *
     * @param  bankId - значение поля.
     */
    public void setBankId(int bankId) {
        setMetaObjectFieldValue(BANKID, new Integer(bankId));
    }

    /**
     * Метод, возвращающий значение поля, определяющего уровень
     * доступа.
     *
     * @return int
     */
    public int getRightId() {
        return ((Integer) getMetaObjectFieldValue(RIGHTID)).intValue();
    }

    /**
     * Метод, устанавливающий значение поля, определяющего уровень
     * доступа.
     *
     * @param  rightId - значение поля.
     */
    public void setRightId(int rightId) {
        setMetaObjectFieldValue(RIGHTID, new Integer(rightId));
    }

    /**
     * Метод, возвращающий значение поля, определяющего значение
     * доступа.
     *
     * @return Boolean
     */
    public Boolean getRightVal() {
        // No unboxing here, so an unset value comes back as null rather than throwing.
        return (Boolean) getMetaObjectFieldValue(RIGHTVAL);
    }

    /**
     * Метод, устанавливающий значение поля, определяющего значение
     * доступа.
     *
     * @param rightVal - значение поля.
     */
    public void setRightVal(Boolean rightVal) {
        setMetaObjectFieldValue(RIGHTVAL, rightVal);
    }

    /**
     * Статический метод, возвращающий экземпляр класса
     * по идентификатору метаобъекта.
     *
     * @param  id - int, идентификатор.
     *
     * @return LinkRoleToTable
     */
    public static LinkRoleToTable getLinkRoleToTable(int id,
            MetaModelManager session) {
        return (LinkRoleToTable) getMetaObject(
                MetaObjectTypes.LINKROLETOTABLE, id, session);
    }

    public static LinkRoleToTable getLinkRoleToTable (Object id,
            MetaModelManager session) {
        return (LinkRoleToTable) getMetaObject(
                MetaObjectTypes.LINKROLETOTABLE, id, session);
    }

    public static LinkRoleToTable getLinkRoleToTable (
            final Object roleId, final Object tableId,
            final Object bankId, final int rightId, MetaModelManager session) {
        // These four fields are the unique key, so at most one link matches; none found gives
        // null.
        final List list = session.findIdsByFieldValues(
                MetaObjectTypes.LINKROLETOTABLE,
                new int[]{ROLEID, TABLEID, BANKID, RIGHTID},
                new Object[]{roleId, tableId, bankId, new Integer(rightId)});
        return list.isEmpty() ? null : getLinkRoleToTable(list.get(0),
                session);
    }

    public static List<LinkRoleToTable> getLinksRoleToTable(
            Object roleId, Object tableId, int bankId, MetaModelManager mmm) {
        // Returns the links for every right and both RIGHTVAL values of this role, table and bank.
        final List ids = mmm.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTABLE,
                new int[]{ROLEID, TABLEID, BANKID},
                new Object[]{roleId, tableId, new Integer(bankId)});
        return getMetaObjects(MetaObjectTypes.LINKROLETOTABLE, ids, mmm);
    }

    public static List<LinkRoleToTable> getLinksRoleToTable(
            int bankId, MetaModelManager mmm) {
        // Loads every link of the bank, for all roles and tables, in one call.
        return getMetaObjects(MetaObjectTypes.LINKROLETOTABLE,
                mmm.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTABLE,
                    LinkRoleToTable.BANKID, new Integer(bankId)), mmm);
    }

    public static List<Object> getLinkIdsRoleToTableByRole(
            Object roleId, MetaModelManager session) {
        // Returns ids only; no objects are loaded.
        return session.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTABLE,
                LinkRoleToTable.ROLEID, roleId);
    }

    public static List<Object> getLinkIdsRoleToTableByTable(
            Object tableId, MetaModelManager session) {
        return session.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTABLE,
                LinkRoleToTable.TABLEID, tableId);
    }

    public RoleValue getRole() {
        // Relies on mmm, which getMetaObject and getMetaObjects set; on an instance made by a
        // constructor or read back from a stream it is null.
        return RoleValue.getRole(getMetaObjectFieldValue(ROLEID),mmm);
    }

    public TableValue getTable() {
        return TableValue.getTable(getMetaObjectFieldValue(TABLEID),mmm);
    }    
}
