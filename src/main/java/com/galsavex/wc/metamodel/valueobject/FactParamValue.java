/*
 * Holds one named string parameter of a fact cartridge in four positional slots: id, NAME, VALUE
 * and FACTCARTRIDGEID. Each slot is read and written through the inherited field accessors by its
 * index constant. The overrides give the MetaObject base class the static FIELDS, TYPES,
 * LINKED_TYPES, UNIQUE_FIELDS and SORT_FIELDS arrays. The static getFactParam overloads load a
 * stored parameter through a MetaModelManager.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

/**
 * Value object of meta-object type 24, tied to a cartridge of type 23 through FACTCARTRIDGEID.
 */
public final class FactParamValue extends MetaObject {
  private static final long serialVersionUID = 4775062593111841873L;
  /**
   * Each constant is a position in FIELDS and TYPES, so 2 selects the column VALUE of type STRING;
   * reordering one array alone breaks that mapping.
   */
  public static final int ID = 0;
  public static final int NAME = 1;
  public static final int VALUE = 2;
  public static final int FACTCARTRIDGEID = 3;

  /**
   * Fills all four positions with null, the id included.
   */
  public FactParamValue () {
    setMetaObjectFieldValue(ID, null);
    setMetaObjectFieldValue(NAME, null);
    setMetaObjectFieldValue(VALUE, null);
    setMetaObjectFieldValue(FACTCARTRIDGEID, null);
  }

  /**
   * The id starts null, and the cartridge id is an Integer that may be null, unlike
   * setFactCartridgeId, which takes an int.
   */
  public FactParamValue (String name, String value, Integer factCartridgeId) {
    setMetaObjectFieldValue(ID, null);
    setMetaObjectFieldValue(NAME, name);
    setMetaObjectFieldValue(VALUE, value);
    setMetaObjectFieldValue(FACTCARTRIDGEID, factCartridgeId);
  }

  @Override
  public int getMetaObjectType() {
    return MetaObjectTypes.FACTPARAM;
  }

  @Override
  public String getMetaObjectName() {
    return "FACTPARAM";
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
    "FACTPARAMID",
    "NAME",
    "VALUE",
    "FACTCARTRIDGEID"
  };

  private static final int[] TYPES = {
    FieldTypes.INTEGER, 
    FieldTypes.STRING,
    FieldTypes.STRING,
    FieldTypes.INTEGER
  };

  /**
   * A row is {linked type, local field index}; this one ties FACTCARTRIDGEID to FACTCARTRIDGE.
   */
  private static final int[][] LINKED_TYPES =
  {
    {MetaObjectTypes.FACTCARTRIDGE,FACTCARTRIDGEID}
  };

  /**
   * A parameter name may occur only once per cartridge, because FACTCARTRIDGEID and NAME together
   * form the unique key.
   */
  private static final int[][] UNIQUE_FIELDS =
  {
    {FACTCARTRIDGEID,NAME}
  };

  @Override
  public int[][] getLinkedObjectTypes() {
    return LINKED_TYPES;
  }

  @Override
  public int[][] getUniqueFields() {
    return UNIQUE_FIELDS;
  }

  /**
   * Lists of parameters are ordered by NAME.
   */
  public static final int[] SORT_FIELDS = {NAME};

  @Override
  public int[] getSortFields() {
    return SORT_FIELDS;
  }

  /**
   * Throws NullPointerException while FACTCARTRIDGEID is unset, as it is after the no-argument
   * constructor.
   */
  public int getFactCartridgeId() {
    return (Integer) getMetaObjectFieldValue(FACTCARTRIDGEID);
  }

  public void setFactCartridgeId(int factCartridgeId) {
    // Boxing to Integer keeps the stored value castable in getFactCartridgeId.
    setMetaObjectFieldValue(FACTCARTRIDGEID,new Integer(factCartridgeId));
  }

  public void setName(String name) {
    setMetaObjectFieldValue(NAME, name);
  }

  @Override
  public String getName() {
    return (String) getMetaObjectFieldValue(NAME);
  }

  public void setValue(String value) {
    setMetaObjectFieldValue(VALUE, value);
  }

  public String getValue() {
    return (String) getMetaObjectFieldValue(VALUE);
  }

  /**
   * The cast throws ClassCastException if getMetaObject returns an object of another class for
   * this id.
   */
  public static FactParamValue getFactParam(int id, MetaModelManager manager) {
    return (FactParamValue) getMetaObject(MetaObjectTypes.FACTPARAM, id, manager);
  }

  public static FactParamValue getFactParam(Object id, MetaModelManager manager) {
    return (FactParamValue) getMetaObject(MetaObjectTypes.FACTPARAM, id, manager);
  }
}
