/*
 * Holds one role-to-layer link record: the role, the layer, the layer bank and the access right.
 * Its five Integer values live in the MetaObject field array, at the slots named by the index
 * constants. Constructors fill every slot, and the typed getters cast a slot back to Integer. The
 * static finders first ask MetaModelManager for matching ids, then load the objects through
 * MetaObject.getMetaObject or getMetaObjects, which attach the manager that getRole and getLayer
 * later use.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

/**
 * Обеспечивает связь Роль-Слой. <p>
 *
 * Связь определяет какую роль имеет пользователь в конкретной группе слоев
 *  (в конкретном банке слоев).
 *
 */
public class LinkRoleToLayer extends MetaObject {

    private static final long serialVersionUID = -4045193951619395409L;

    /**
     * These are positions in the field array and must match the order of FIELDS and TYPES; slot 0
     * is the one that MetaObject.getObjectId reads as the record id.
     */
    public final static int ID = 0;
    public final static int ROLEID = 1;
    public final static int LAYERID = 2;
    public final static int BANKID = 3;
    public final static int RIGHTID = 4;

    /**
     * пустой конструктор
     */
    public LinkRoleToLayer() {
        super();

        // Each slot is set through setMetaObjectFieldValue so the value is conformed to its
        // declared type; the id stays null until the record is stored.
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(ROLEID, null);
        setMetaObjectFieldValue(LAYERID, null);
        setMetaObjectFieldValue(BANKID, null);
        setMetaObjectFieldValue(RIGHTID, null);
    }

    /**
     * Конструктор
     * @param roleId идентификатор роли
     * @param layerId идентификатор слоя
     * @param bankId идентификатор банка слоев
     * @param rightId идентификатор уровня доступа
     */
    public LinkRoleToLayer(final Object roleId, final Object layerId,
            final Object bankId, final int rightId) {
        super();

        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(ROLEID, roleId);
        setMetaObjectFieldValue(LAYERID, layerId);
        setMetaObjectFieldValue(BANKID, bankId);
        // The int right is boxed so the slot holds an Integer, which is what getRightId casts
        // back.
        setMetaObjectFieldValue(RIGHTID, new Integer(rightId));
    }

    public int getMetaObjectType() {
        return MetaObjectTypes.LINKROLETOLAYER;
    }

    public String getMetaObjectName() {
        return "LINKROLETOLAYER";
    }

    public String[] getMetaObjectFieldNames() {
        return FIELDS;
    }

    public int[] getMetaObjectFieldTypes() {
        return TYPES;
    }

    /**
     * Column names are ordered by slot index; toFullString pairs each name with the value at the
     * same index, so LINKROLETOLAYERID labels the ID slot.
     */
    private final static String[] FIELDS = new String[] {"LINKROLETOLAYERID",
        "ROLEID", "LAYERID", "BANKID", "RIGHTID"};
    /**
     * All five fields are INTEGER, so writeExternal writes each one as a plain int and
     * readExternal reads it back as an Integer.
     */
    private final static int[] TYPES = new int[] {FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.INTEGER, FieldTypes.INTEGER};

    // {тип связанного объекта, номер поля}
    private static final int LINKED_TYPES[][] = new int[][] {
        {MetaObjectTypes.ROLE, ROLEID},
        {MetaObjectTypes.LAYER, LAYERID},
        {MetaObjectTypes.BANK, BANKID}
    };

    /**
     * Each row pairs a linked object type with the slot that holds that object's id: the role in
     * slot 1, the layer in slot 2 and the bank in slot 3.
     */
    public int[][] getLinkedObjectTypes() {
        return LINKED_TYPES;
    }

    /**
     * There is one unique combination of four fields, so the same role, bank, layer and right can
     * appear only once, while one role can hold several rights on the same layer.
     */
    private final static int[][] UNIQUE_FIELDS = new int[][] {
        {ROLEID, BANKID, LAYERID, RIGHTID}
    };

    public int[][] getUniqueFields() {
        return UNIQUE_FIELDS;
    }

    public String getName() {
        return "LINK_ROLE_TO_LAYER";
    }

    //role
    public int getRoleId() {
        // The slot is cast to Integer and unboxed, so calling a getter on a slot left null by the
        // empty constructor throws NullPointerException.
        return ((Integer) getMetaObjectFieldValue(ROLEID)).intValue();
    }

    public void setRoleId(int roleId) {
        setMetaObjectFieldValue(ROLEID, new Integer(roleId));
    }

    //layer
    public int getLayerId() {
        return ((Integer) getMetaObjectFieldValue(LAYERID)).intValue();
    }

    public void setLayerId(int layerId) {
        setMetaObjectFieldValue(LAYERID, new Integer(layerId));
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

    public static LinkRoleToLayer getLinkRoleToLayer (int id,
            MetaModelManager session) {
        // An id of zero or less returns null from MetaObject.getMetaObject without asking the
        // manager.
        return (LinkRoleToLayer) getMetaObject(
                MetaObjectTypes.LINKROLETOLAYER, id, session);
    }

    public static LinkRoleToLayer getLinkRoleToLayer (Object id,
            MetaModelManager session) {
        return (LinkRoleToLayer) getMetaObject(
                MetaObjectTypes.LINKROLETOLAYER, id, session);
    }

    public static LinkRoleToLayer getLinkRoleToLayer (
            final Object roleId, final Object layerId, final Object bankId,
            final int rightId, MetaModelManager session) {
        // The match is on all four unique fields, so the list has at most one id; an empty list
        // gives null, otherwise the first id is loaded.
        final List list = session.findIdsByFieldValues(
                MetaObjectTypes.LINKROLETOLAYER,
                new int[]{ROLEID, LAYERID, BANKID, RIGHTID},
                new Object[]{roleId, layerId, bankId, new Integer(rightId)});
        return list.isEmpty() ? null : getLinkRoleToLayer(list.get(0), session);
    }

    public static List<LinkRoleToLayer> getLinksRoleToLayer(
            Object roleId, Object layerId, int bankId, MetaModelManager mmm) {
        // The right is not part of the filter, so several links can come back, one per right held
        // by the role on that layer and bank.
        final List ids = mmm.findIdsByFieldValues(MetaObjectTypes.LINKROLETOLAYER,
                new int[]{ROLEID, LAYERID, BANKID},
                new Object[]{roleId, layerId, new Integer(bankId)});
        return getMetaObjects(MetaObjectTypes.LINKROLETOLAYER, ids, mmm);
    }

    public static List<Object> getLinkIdsRoleToLayerByRole(
            Object roleId, MetaModelManager session) {
        // Only ids are returned and no objects are loaded, so the caller loads them separately if
        // it needs them.
        return session.findIdsByFieldValues(MetaObjectTypes.LINKROLETOLAYER,
                LinkRoleToLayer.ROLEID, roleId);
    }

    public static List<Object> getLinkIdsRoleToLayerByLayer(
            Object layerId, MetaModelManager session) {
        return session.findIdsByFieldValues(MetaObjectTypes.LINKROLETOLAYER,
                LinkRoleToLayer.LAYERID, layerId);
    }

    public RoleValue getRole() {
        // This uses the manager attached when the link was loaded through a static lookup; a link
        // built with a constructor gets no manager from this code.
        return RoleValue.getRole(getMetaObjectFieldValue(ROLEID),mmm);
    }
    
    public LayerValue getLayer() {
        return LayerValue.getLayer(getMetaObjectFieldValue(LAYERID),mmm);
    }

}
