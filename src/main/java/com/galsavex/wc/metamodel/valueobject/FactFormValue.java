/*
 * Holds one FACTFORM record as four indexed field slots: an integer key, two CLOB texts read as
 * Strings, and an integer link to a FACTDSCR object. The index constants, the FIELDS names and the
 * TYPES codes line up by position, so slot 1 is GUIXML and is stored as a CLOB. Typed getters and
 * setters read and write those slots through the inherited field-value methods. The static finders
 * go through a MetaModelManager: getFactFormByFactDscrId first asks for the matching ids, then
 * loads only the first one.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.List;

/**
 * Value object of meta-object type 7.
 */
public final class FactFormValue extends MetaObject {
  private static final long serialVersionUID = 8628284908189380120L;
  /**
   * Slot indices; each must match the position of its name in FIELDS and of its code in TYPES.
   */
  public static final int ID = 0;
  public static final int GUIXML = 1;
  public static final int WEBXML = 2;
  public static final int FACTDSCRID = 3;

  public FactFormValue() {
    setMetaObjectFieldValue(ID, null);
    setMetaObjectFieldValue(GUIXML, null);
    setMetaObjectFieldValue(WEBXML, null);
    setMetaObjectFieldValue(FACTDSCRID, null);
  }

  /**
   * ID stays null here; only the other three slots take the arguments.
   */
  public FactFormValue(String guiXml, String webXml, Integer factDscrId) {
    setMetaObjectFieldValue(ID, null);
    setMetaObjectFieldValue(GUIXML, guiXml);
    setMetaObjectFieldValue(WEBXML, webXml);
    setMetaObjectFieldValue(FACTDSCRID, factDscrId);
  }

  @Override
  public int getMetaObjectType() {
    return MetaObjectTypes.FACTFORM;
  }

  @Override
  public String getMetaObjectName() {
    return "FACTFORM";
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
    "FACTFORMID",
    "GUIXML",
    "WEBXML",
    "FACTDSCRID"
  };

  private static final int[] TYPES = {
    FieldTypes.INTEGER, 
    FieldTypes.CLOB,
    FieldTypes.CLOB,
    FieldTypes.INTEGER
  };

  /**
   * Single row pairing the FACTDSCR type constant with the FACTDSCRID slot index, returned by
   * getLinkedObjectTypes.
   */
  private static final int[][] LINKED_TYPES = 
  {
    {MetaObjectTypes.FACTDSCR,FACTDSCRID}
  };

  @Override
  public int[][] getLinkedObjectTypes() {
    return LINKED_TYPES;
  }

  @Override
  public String getName() {
    return "FACTFORM";
  }

  public String getGuiXml() {
    return (String) getMetaObjectFieldValue(GUIXML);
  }

  public void setGuiXml(String guiXml) {
    setMetaObjectFieldValue(GUIXML, guiXml);
  }

  public String getWebXml() {
    return (String) getMetaObjectFieldValue(WEBXML);
  }

  public void setWebXml(String webXml) {
    setMetaObjectFieldValue(WEBXML, webXml);
  }

  /**
   * Unboxes the stored Integer, so calling this while the slot still holds null, as after the
   * no-argument constructor, throws NullPointerException.
   */
  public int getFactDscrId() {
    return (Integer) getMetaObjectFieldValue(FACTDSCRID);
  }

  public void setFactDscrId(int factDscrId) {
    setMetaObjectFieldValue(FACTDSCRID,new Integer(factDscrId));
  }

  public static FactFormValue getFactForm(int id, MetaModelManager manager) {
    return (FactFormValue) getMetaObject(MetaObjectTypes.FACTFORM, id, manager);
  }

  public static FactFormValue getFactForm(Object id, MetaModelManager manager) {
    return (FactFormValue) getMetaObject(MetaObjectTypes.FACTFORM, id, manager);
  }

  /**
   * Возвращает первый подходящий FactFormValue, в зависимости
   * от его FACTDSCRID. При отсутствии, возвращает null.
   * 
   * @param factDscrId - факт
   * @param manager - MetaModelManager
   * @return FactFormValue или null.
   */
  @SuppressWarnings("unchecked")
  public static FactFormValue getFactFormByFactDscrId(int factDscrId, MetaModelManager manager) {
    List l = FactFormValue.getFactFormIdsByFactDscrId(factDscrId, manager);
    if (l.isEmpty()) {
      return null;
    } else {
      // Only the first id in the list is loaded, and further forms with the same FACTDSCRID are
      // ignored. Which form comes first depends on the order the manager returns.
      return FactFormValue.getFactForm(l.get(0), manager);
    }
  }

  @SuppressWarnings("unchecked")
  public static List<Object> getFactFormIdsByFactDscrId(int factDscrId, MetaModelManager manager) {
    // Matches on the FACTDSCRID slot alone, with the int boxed to an Integer for comparison
    // against the stored value.
    return manager.findIdsByFieldValues(
      MetaObjectTypes.FACTFORM,
      FACTDSCRID,
      new Integer(factDscrId)
    );
  }
}
