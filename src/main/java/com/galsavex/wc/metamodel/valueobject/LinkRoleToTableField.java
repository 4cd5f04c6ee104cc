/*
 * Holds one role-to-column link record: the role, the table field, the layer bank and the access
 * right, stored as five Integer values in the MetaObject field array. The index constants name the
 * slots, FIELDS and TYPES describe them in the same order, and LINKED_TYPES and UNIQUE_FIELDS tell
 * the metamodel which slots point at other objects and which combination must be unique. The
 * static finders query MetaModelManager by field values and turn the ids into objects through
 * MetaObject, which attaches the manager. getRole and getTableField then follow the stored ids
 * through that manager.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

/**
 * Обеспечивает связь Роль-Столбец. <p>
 *
 * Связь определяет какую роль имеет пользователь в конкретной таблице
 * (в конкретном банке слоев).
 *
 */
public class LinkRoleToTableField extends MetaObject {

    private static final long serialVersionUID = 3904252441156126176L;

    /**
     * These are slot positions in the field array; they must stay aligned with FIELDS and TYPES,
     * and slot 0 is the record id read by getObjectId.
     */
    public final static int ID = 0;
    public final static int ROLEID = 1;
    public final static int TABLEFIELDID = 2;
    public final static int BANKID = 3;
    public final static int RIGHTID = 4;

    /**
     * пустой конструктор
     */
    public LinkRoleToTableField() {
        super();

        // The empty constructor leaves every slot null, so the typed getters cannot be used until
        // the setters or a load fill the slots.
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(ROLEID, null);
        setMetaObjectFieldValue(TABLEFIELDID, null);
        setMetaObjectFieldValue(BANKID, null);
        setMetaObjectFieldValue(RIGHTID, null);
    }

    /**
     * Конструктор
     * @param roleId идентификатор роли
     * @param columnId идентификатор столбца
     * @param bankId идентификатор банка слоев
     * @param rightId идентификатор уровня доступа
     */
    public LinkRoleToTableField(final Object roleId, final Object columnId,
            final Object bankId, final int rightId) {
        super();

        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(ROLEID, roleId);
        setMetaObjectFieldValue(TABLEFIELDID, columnId);
        setMetaObjectFieldValue(BANKID, bankId);
        // The right is boxed to Integer to match the INTEGER type declared for slot 4.
        setMetaObjectFieldValue(RIGHTID, new Integer(rightId));
    }

    public int getMetaObjectType() {
        return MetaObjectTypes.LINKROLETOTF;
    }

    public String getMetaObjectName() {
        return "LINKROLETOTF";
    }

    public String[] getMetaObjectFieldNames() {
        return FIELDS;
    }

    public int[] getMetaObjectFieldTypes() {
        return TYPES;
    }

    /**
     * The first name labels the id slot, and the name of the table-field slot is TABLEFIELDID, the
     * same text the constant uses.
     */
    private final static String[] FIELDS = new String[] {"LINKROLETOTFID",
        "ROLEID", "TABLEFIELDID", "BANKID", "RIGHTID"};
    /**
     * There is one INTEGER entry per slot, five in all; this array's length also sizes the field
     * array in MetaObject.
     */
    private final static int[] TYPES = new int[] {FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.INTEGER};

    // {тип связанного объекта, номер поля}
    private static final int LINKED_TYPES[][] = new int[][] {
        {MetaObjectTypes.ROLE, ROLEID},
        {MetaObjectTypes.TABLEFIELD, TABLEFIELDID},
        {MetaObjectTypes.BANK, BANKID}
    };

    /**
     * Each row pairs a linked type with the slot that holds its id: the role in slot 1, the table
     * field in slot 2 and the bank in slot 3.
     */
    public int[][] getLinkedObjectTypes() {
        return LINKED_TYPES;
    }

    /**
     * Role, bank, column and right form the single unique combination, so one role may hold
     * several different rights on the same column in a bank.
     */
    private final static int[][] UNIQUE_FIELDS = new int[][] {
        {ROLEID, BANKID, TABLEFIELDID, RIGHTID}
    };

    public int[][] getUniqueFields() {
        return UNIQUE_FIELDS;
    }

    public String getName() {
        return "LINK_ROLE_TO_TF";
    }

    //role
    public int getRoleId() {
        // The slot is cast to Integer and unboxed, so a slot that is still null makes the getter
        // throw NullPointerException.
        return ((Integer) getMetaObjectFieldValue(ROLEID)).intValue();
    }

    public void setRoleId(int roleId) {
        setMetaObjectFieldValue(ROLEID, new Integer(roleId));
    }

    //column
    public int getTableFieldId() {
        return ((Integer) getMetaObjectFieldValue(TABLEFIELDID)).intValue();
    }

    public void setTableFieldId(int columnId) {
        setMetaObjectFieldValue(TABLEFIELDID, new Integer(columnId));
    }

    //bank
    public int getBankId() {
        return ((Integer) getMetaObjectFieldValue(BANKID)).intValue();
    }

    public void setBankId(int bankId) {
        setMetaObjectFieldValue(BANKID, new Integer(bankId));
    }

    //right
    public int getRightId() {
        return ((Integer) getMetaObjectFieldValue(RIGHTID)).intValue();
    }

    public void setRightId(int rightId) {
        setMetaObjectFieldValue(RIGHTID, new Integer(rightId));
    }

    public static LinkRoleToTableField getLinkRoleToTableField(int id,
            MetaModelManager session) {
        // An id of zero or less gives null straight from MetaObject.getMetaObject; any other id is
        // looked up in the manager.
        return (LinkRoleToTableField) getMetaObject(
                MetaObjectTypes.LINKROLETOTF, id, session);
    }

    public static LinkRoleToTableField getLinkRoleToTableField(Object id,
            MetaModelManager session) {
        return (LinkRoleToTableField) getMetaObject(
                MetaObjectTypes.LINKROLETOTF, id, session);
    }

    public static LinkRoleToTableField getLinkRoleToTableField(
            final Object roleId, final Object tableFieldId, final Object bankId,
            final int rightId,
            MetaModelManager session) {
        // All four unique fields are used as the filter, so at most one id is expected; no match
        // returns null.
        final List list = session.findIdsByFieldValues(
                MetaObjectTypes.LINKROLETOTF,
                new int[]{ROLEID, TABLEFIELDID, BANKID, RIGHTID},
                new Object[]{roleId, tableFieldId, bankId, new Integer(rightId)});
        return list.isEmpty() ? null :
            getLinkRoleToTableField(list.get(0), session);
    }

    public static List<LinkRoleToTableField> getLinksRoleToTableField(
            Object roleId, Object tableFieldId, int bankId, MetaModelManager mmm) {
        // Without the right in the filter, this returns every link the role has on that column in
        // that bank, for example one per right.
        final List ids = mmm.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTF,
                new int[]{ROLEID, TABLEFIELDID, BANKID},
                new Object[]{roleId, tableFieldId, new Integer(bankId)});
        return getMetaObjects(MetaObjectTypes.LINKROLETOTF, ids, mmm);
    }

    public static List<LinkRoleToTableField> getLinksRoleToTableField(
            int bankId, MetaModelManager mmm) {
        // Loads every role-to-column link of one bank, whatever the role or column; the bank id is
        // boxed to match the Integer slot.
        return getMetaObjects(MetaObjectTypes.LINKROLETOTF,
                mmm.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTF,
                    LinkRoleToTableField.BANKID, new Integer(bankId)), mmm);
    }

    public static List<Object> getLinkIdsRoleToTableFieldByRole(
            Object roleId, MetaModelManager session) {
        // Returns only the ids of the links with this role, so nothing is loaded and no manager is
        // attached.
        return session.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTF,
                LinkRoleToTableField.ROLEID, roleId);
    }

    public static List<Object> getLinkIdsRoleToTableFieldByTableField(
            Object tableFieldId, MetaModelManager session) {
        return session.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTF,
                LinkRoleToTableField.TABLEFIELDID, tableFieldId);
    }

    public RoleValue getRole() {
        return RoleValue.getRole(getMetaObjectFieldValue(ROLEID),mmm);
    }

    public TableFieldValue getTableField() {
        // Follows the column id through the manager attached at load time; a link made with a
        // constructor has no manager set by this code.
        return TableFieldValue.getTableField(getMetaObjectFieldValue(TABLEFIELDID),mmm);
    }
}
