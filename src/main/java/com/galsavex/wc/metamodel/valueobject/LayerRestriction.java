/*
 * Holds one role-to-layer restriction record as six indexed slots: key, role id, layer id, bank
 * id, a CLOB restriction text and a DATETIME timeout. FIELDS, TYPES and the index constants line
 * up by position, and the key column is named LINKROLETOLAYERID. The record links to ROLE, LAYER
 * and BANK objects through their id slots and lists those three ids as one unique group. Static
 * finders load a restriction by its own id or, through the manager, by the role, layer and bank
 * triple, returning the first match or null.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.Date;
import java.util.List;

public class LayerRestriction extends MetaObject {
  private static final long serialVersionUID = -6006432172363044488L;
  public static final int ID = 0;
  public static final int ROLEID = 1;
  public static final int LAYERID = 2;
  public static final int BANKID = 3;
  public static final int RESTRICTION = 4;
  public static final int TIMEOUT = 5;

  public LayerRestriction() {
    setMetaObjectFieldValue(ID, null);
    setMetaObjectFieldValue(ROLEID, null);
    setMetaObjectFieldValue(LAYERID, null);
    setMetaObjectFieldValue(BANKID, null);    
    setMetaObjectFieldValue(RESTRICTION, null);
    setMetaObjectFieldValue(TIMEOUT, null);    
  }

  /**
   * Ids are stored exactly as passed; the int getters cast them back to Integer, so these slots
   * are expected to hold Integer values.
   */
  public LayerRestriction(Object roleId, Object layerId, Object bankId, String restriction, Date timeout) {
    setMetaObjectFieldValue(ID, null);
    setMetaObjectFieldValue(ROLEID, roleId);
    setMetaObjectFieldValue(LAYERID, layerId);
    setMetaObjectFieldValue(BANKID, bankId);
    setMetaObjectFieldValue(RESTRICTION, restriction);
    setMetaObjectFieldValue(TIMEOUT, timeout);
  }

  @Override
  public int getMetaObjectType() {
    return MetaObjectTypes.LAYERRESTRICTION;
  }

  @Override
  public String getMetaObjectName() {
    return "LAYERRESTRICTION";
  }

  @Override
  public String[] getMetaObjectFieldNames() {
    return FIELDS;
  }

  @Override
  public int[] getMetaObjectFieldTypes() {
    return TYPES;
  }

  private static final String[] FIELDS = {
    "LINKROLETOLAYERID",
    "ROLEID",
    "LAYERID",
    "BANKID",
    "RESTRICTION",
    "TIMEOUT"
  };

  private static final int[] TYPES = {
    FieldTypes.INTEGER, 
    FieldTypes.INTEGER,
    FieldTypes.INTEGER,
    FieldTypes.INTEGER,
    FieldTypes.CLOB,
    FieldTypes.DATETIME
  };

  /**
   * Each row pairs a linked type constant with the slot in this record that holds its id.
   */
  private static final int[][] LINKED_TYPES =
  {
    {MetaObjectTypes.ROLE, ROLEID},
    {MetaObjectTypes.LAYER, LAYERID},
    {MetaObjectTypes.BANK, BANKID}
  };

  /**
   * These are the same three ids the triple finder queries, listed here in role, bank, layer
   * order.
   */
  private static final int[][] UNIQUE_FIELDS =
  {
    {ROLEID, BANKID, LAYERID}
  };

  @Override
  public int[][] getLinkedObjectTypes() {
    return LINKED_TYPES;
  }

  @Override
  public int[][] getUniqueFields() {
    return UNIQUE_FIELDS;
  }

  @Override
  public String getName() {
    return "LAYER_RESTRICTION";
  }

  /**
   * Unboxes the value, so it throws NullPointerException while ROLEID is null; getLayerId and
   * getBankId behave the same way.
   */
  public int getRoleId() {
    return (Integer) getMetaObjectFieldValue(ROLEID);
  }

  public void setRoleId(int roleId) {
    setMetaObjectFieldValue(ROLEID, new Integer(roleId));
  }

  public int getLayerId() {
    return (Integer) getMetaObjectFieldValue(LAYERID);
  }

  public void setLayerId(int layerId) {
    setMetaObjectFieldValue(LAYERID, new Integer(layerId));
  }

  public int getBankId() {
    return (Integer) getMetaObjectFieldValue(BANKID);
  }

  public void setBankId(int bankId) {
    setMetaObjectFieldValue(BANKID, new Integer(bankId));
  }

  public String getRestriction() {
    return (String) getMetaObjectFieldValue(RESTRICTION);
  }

  public void setRestriction(String restriction) {
    setMetaObjectFieldValue(RESTRICTION, restriction);
  }

  /**
   * May return null, since the no-argument constructor leaves TIMEOUT unset.
   */
  public Date getTimeout() {
    return (Date) getMetaObjectFieldValue(TIMEOUT);
  }

  public void setTimeout(Date timeout) {
    setMetaObjectFieldValue(TIMEOUT, timeout);
  }

  public static LayerRestriction getLayerRestriction(int id, MetaModelManager manager) {
    return (LayerRestriction) getMetaObject(MetaObjectTypes.LAYERRESTRICTION, id, manager);
  }

  public static LayerRestriction getLayerRestriction(Object id, MetaModelManager manager) {
    return (LayerRestriction) getMetaObject(MetaObjectTypes.LAYERRESTRICTION, id, manager);
  }

  @SuppressWarnings("unchecked")
  public static LayerRestriction getLayerRestriction(Object roleId, Object layerId, Object bankId, MetaModelManager manager) {
    // The two arrays are matched position by position: ROLEID pairs with roleId, LAYERID with
    // layerId and BANKID with bankId. Reordering one array without the other would compare the
    // wrong values.
    List l = manager.findIdsByFieldValues(MetaObjectTypes.LAYERRESTRICTION,
      new int[] {ROLEID, LAYERID, BANKID},
      new Object[] {roleId, layerId, bankId});
    if (l.isEmpty()) {
      return null;
    } else {
      // Loads only the first matching id; when several match, the manager's list order decides
      // which one.
      return getLayerRestriction(l.get(0), manager);
    }
  }
}
