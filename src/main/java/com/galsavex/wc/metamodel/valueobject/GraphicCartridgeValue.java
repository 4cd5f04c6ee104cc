/*
 * Holds one graphic cartridge record as four indexed slots: key, name, bank id and a DBMS type
 * string, with the FIELDS names and TYPES codes aligned by position to the index constants. Static
 * tables describe its relations: a BANK link through BANKID, LAYER children by link, GRAPHICPARAM
 * children found by their back-reference field, and BANKID with NAME listed as one unique group.
 * Instance lookups such as getBank, getLayerIds and getProperty go through the inherited mmm
 * manager and use this object's ID or BANKID slot as the key.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

public final class GraphicCartridgeValue extends MetaObject {
  private static final long serialVersionUID = -3582329283318586477L;
  public static final int ID = 0;
  public static final int NAME = 1;
  public static final int BANKID = 2;
  public static final int DBMS_TYPE = 3;

  public GraphicCartridgeValue () {
    setMetaObjectFieldValue(ID, null);
    setMetaObjectFieldValue(NAME, null);
    setMetaObjectFieldValue(BANKID, null);
    setMetaObjectFieldValue(DBMS_TYPE, null);
  }

  public GraphicCartridgeValue (String name, Integer bankId, String dbmsType) {
    // ID stays null; only name, bank id and DBMS type come from the arguments.
    setMetaObjectFieldValue(ID, null);
    setMetaObjectFieldValue(NAME, name);
    setMetaObjectFieldValue(BANKID, bankId);
    setMetaObjectFieldValue(DBMS_TYPE, dbmsType);
  }

  @Override
  public int getMetaObjectType() {
    return MetaObjectTypes.GRAPHICCARTRIDGE;
  }

  @Override
  public String getMetaObjectName() {
    // The metamodel name is GRAPHCARTRIDGE, which differs from the spelling of the type constant
    // and from getName, which returns the NAME slot.
    return "GRAPHCARTRIDGE";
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
    "GRAPHICCARTRIDGEID",
    "NAME",
    "BANKID",
    "DBMSTYPE"
  };

  private static final int[] TYPES = {
    FieldTypes.INTEGER, 
    FieldTypes.STRING,
    FieldTypes.INTEGER,
    FieldTypes.STRING
  };

  // external links
  private static final int[][] LINKED_TYPES =
  {
    {MetaObjectTypes.BANK, BANKID}
  };

  private static final int[] CHILD_LINKS = {
    MetaObjectTypes.LAYER
  };

  /**
   * Each row pairs a child type with the field index in that child that holds this cartridge's id;
   * getGraphicParams passes the same pair to getChildsById.
   */
  private static final int[][] CHILD_TYPES_BY_ID =
  {
    {MetaObjectTypes.GRAPHICPARAM,GraphicParamValue.GRAPHICCARTRIDGEID}
  };

  /**
   * One group of two field indices, bank then name, reported through getUniqueFields.
   */
  private static final int[][] UNIQUE_FIELDS =
  {
    {BANKID,NAME}
  };

  @Override
  public int[][] getChildObjectByIdTypes() {
    return CHILD_TYPES_BY_ID;
  }

  @Override
  public int[][] getLinkedObjectTypes() {
    return LINKED_TYPES;
  }

  @Override
  public int[] getChildObjectTypes() {
    return CHILD_LINKS;
  }

  @Override
  public int[][] getUniqueFields() {
    return UNIQUE_FIELDS;
  }

  /**
   * Sorting key is the NAME slot alone.
   */
  public static final int[] SORT_FIELDS = {NAME};

  @Override
  public int[] getSortFields() {
    return SORT_FIELDS;
  }

  @Override
  public String getName() { 
    return (String) getMetaObjectFieldValue(NAME);
  }

  public void setName(String name) {
    setMetaObjectFieldValue(NAME, name);
  }

  public void setBankId(int bankId) {
    setMetaObjectFieldValue(BANKID,new Integer(bankId));
  }

  /**
   * Throws NullPointerException while BANKID is still null, so getBank also fails for a cartridge
   * with no bank set.
   */
  public int getBankId() {
    return (Integer) getMetaObjectFieldValue(BANKID);
  }

  public void setDbmsType(String dbmsType) {
    setMetaObjectFieldValue(DBMS_TYPE, dbmsType);
  }

  public String getDbmsType() {
    return (String) getMetaObjectFieldValue(DBMS_TYPE);
  }

  public static GraphicCartridgeValue getGraphicCartridge(int id, MetaModelManager manager) {
    return (GraphicCartridgeValue) getMetaObject(MetaObjectTypes.GRAPHICCARTRIDGE, id, manager);
  }

  public static GraphicCartridgeValue getGraphicCartridge(Object id, MetaModelManager manager) {
    return (GraphicCartridgeValue) getMetaObject(MetaObjectTypes.GRAPHICCARTRIDGE, id, manager);
  }

  public BankValue getBank() {
    return BankValue.getBank(getBankId(), mmm);
  }

  /**
   * Boxes the id so that contains compares it with equals against the listed ids; each call
   * fetches the full child id list again.
   */
  public boolean isLayerHere(int layerId) {
    return getLayerIds().contains(new Integer(layerId));
  }

  @SuppressWarnings("unchecked")
  public List<Object> getLayerIds() {
    return mmm.getChildIDsByLink(MetaObjectTypes.GRAPHICCARTRIDGE, getObjectId(), MetaObjectTypes.LAYER);
  }

  @SuppressWarnings("unchecked")
  public List<LayerValue> getLayers( ) {
    return getChilds(MetaObjectTypes.LAYER);
  }

  @SuppressWarnings("unchecked")
  public String getProperty(String name) {
    // Both conditions must hold: the parameter's GRAPHICCARTRIDGEID equals this object's ID, and
    // its NAME equals the given name. If two parameters share the name, only the first returned id
    // is read; if none match, the result is null.
    List l = mmm.findIdsByFieldValues(MetaObjectTypes.GRAPHICPARAM, GraphicParamValue.GRAPHICCARTRIDGEID, 
      getMetaObjectFieldValue(ID), GraphicParamValue.NAME, name);
    if (l.isEmpty()) {
      return null;
    } else {
      return GraphicParamValue.getGraphicParam(l.get(0), mmm).getValue();
    }
  }

  @SuppressWarnings("unchecked")
  public List<GraphicParamValue> getGraphicParams() {
    return getChildsById(MetaObjectTypes.GRAPHICPARAM, GraphicParamValue.GRAPHICCARTRIDGEID);
  }
}
