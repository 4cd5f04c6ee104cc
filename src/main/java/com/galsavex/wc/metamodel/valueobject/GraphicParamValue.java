/*
 * Stores one named string parameter of a graphic cartridge in four positional slots: id, NAME,
 * VALUE and GRAPHICCARTRIDGEID. Each slot is addressed by its index constant through the inherited
 * field accessors. The overrides return the static FIELDS, TYPES, LINKED_TYPES, UNIQUE_FIELDS and
 * SORT_FIELDS arrays, and the getGraphicParam overloads fetch a stored parameter through a
 * MetaModelManager. GraphicCartridgeValue.getProperty finds one by cartridge id and NAME, then
 * reads its VALUE.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

/**
 * Value object of meta-object type 26, owned by a cartridge of type 25 through GRAPHICCARTRIDGEID.
 * GraphicCartridgeValue finds its parameters by this field.
 */
public final class GraphicParamValue extends MetaObject {
  private static final long serialVersionUID = -4438932097245005924L;
  public static final int ID = 0;
  public static final int NAME = 1;
  public static final int VALUE = 2;
  /**
   * GraphicCartridgeValue uses this index 3 both as its child-by-id field and in
   * findIdsByFieldValues, so renumbering it changes those lookups as well.
   */
  public static final int GRAPHICCARTRIDGEID = 3;

  public GraphicParamValue () {
    setMetaObjectFieldValue(ID, null);
    setMetaObjectFieldValue(NAME, null);
    setMetaObjectFieldValue(VALUE, null);
    setMetaObjectFieldValue(GRAPHICCARTRIDGEID, null);
  }

  /**
   * The id starts null, and the cartridge id is an Integer that may be null.
   */
  public GraphicParamValue (String name, String value, Integer graphicCartridgeId) {
    setMetaObjectFieldValue(ID, null);
    setMetaObjectFieldValue(NAME, name);
    setMetaObjectFieldValue(VALUE, value);
    setMetaObjectFieldValue(GRAPHICCARTRIDGEID, graphicCartridgeId);
  }

  @Override
  public int getMetaObjectType() {
    return MetaObjectTypes.GRAPHICPARAM;
  }

  @Override
  public String getMetaObjectName() {
    return "GRAPHICPARAM";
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
    "GRAPHICPARAMID",
    "NAME",
    "VALUE",
    "GRAPHICCARTRIDGEID"
  };

  /**
   * TYPES follows FIELDS position by position: the id and the cartridge id are INTEGER, while NAME
   * and VALUE are STRING.
   */
  private static final int[] TYPES = {
    FieldTypes.INTEGER, 
    FieldTypes.STRING,
    FieldTypes.STRING,
    FieldTypes.INTEGER
  };

  /**
   * The single row links field 3 to GRAPHICCARTRIDGE and matches the CHILD_TYPES_BY_ID row in
   * GraphicCartridgeValue.
   */
  private static final int[][] LINKED_TYPES =
  {
    {MetaObjectTypes.GRAPHICCARTRIDGE,GRAPHICCARTRIDGEID}
  };

  /**
   * A name occurs at most once per cartridge, and GraphicCartridgeValue.getProperty depends on
   * this when it takes the first match.
   */
  private static final int[][] UNIQUE_FIELDS =
  {
    {GRAPHICCARTRIDGEID,NAME}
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
   * Parameter lists are ordered by NAME.
   */
  public static final int[] SORT_FIELDS = {NAME};

  @Override
  public int[] getSortFields() {
    return SORT_FIELDS;
  }

  public void setName(String name) {
    setMetaObjectFieldValue(NAME, name);
  }

  @Override
  public String getName() {
    return (String) getMetaObjectFieldValue(NAME);
  }

  public void setGraphicCartridgeId(int graphicCartridgeId) {
    setMetaObjectFieldValue(GRAPHICCARTRIDGEID,new Integer(graphicCartridgeId));
  }

  /**
   * Throws NullPointerException while GRAPHICCARTRIDGEID is unset, as it is after the no-argument
   * constructor.
   */
  public int getGraphicCartridgeId() {
    return (Integer) getMetaObjectFieldValue(GRAPHICCARTRIDGEID);
  }

  public void setValue(String value) {
    setMetaObjectFieldValue(VALUE, value);
  }

  /**
   * Returns the stored string as it is, null included, and getProperty passes it straight back to
   * its own caller.
   */
  public String getValue() {
    return (String) getMetaObjectFieldValue(VALUE);
  }

  public static GraphicParamValue getGraphicParam(int id, MetaModelManager manager) {
    return (GraphicParamValue) getMetaObject(MetaObjectTypes.GRAPHICPARAM, id, manager);
  }

  /**
   * This overload takes ids straight from a findIdsByFieldValues list, as getProperty does with
   * the first element.
   */
  public static GraphicParamValue getGraphicParam(Object id, MetaModelManager manager) {
    return (GraphicParamValue) getMetaObject(MetaObjectTypes.GRAPHICPARAM, id, manager);
  }
}
