/*
 * Error codes 101 to 118 for reading, creating, changing, deleting, annulling and repairing facts,
 * added to the common codes. FactException implements this interface, so code there can use these
 * names without qualification.
 */
package com.galsavex.wc.factmodel;

import com.galsavex.wc.wcexception.CommonErrors;

/**
 * Special errors for factmodel package
 */
public interface FactErrors extends CommonErrors
{
  static final int FSI_WAS_NOT_INITIALIZED = 101;
  static final int ERROR_READING_FACTS = 102;
  static final int ALTER_FIELD_NOT_FOUND = 103;
  static final int PK_FIELD_NOT_FOUND = 104;
  static final int ERROR_CHANGING_FACTS = 105;
  static final int ERROR_CREATING_FACTS = 106;
  static final int ERROR_DELETING_FACTS = 107;
  static final int ERROR_READING_NEXT_FACTS = 108;
  static final int CANT_FIND_REAL_FD = 109;
  static final int CANT_ANNUL = 110;
  static final int ERROR_CREATING_EMPTY_FACT = 111;
  static final int PK_FIELD_EMPTY = 112;
  /**
   * Codes 113 to 116 all concern annulling, along with CANT_ANNUL (110).
   */
  static final int ANNUL_FIELD_NOT_FOUND = 113;
  static final int ANNUL_DIFFERENT_VALUES = 114;
  static final int ANNUL_CANT_INIT = 115;
  static final int ANNUL_GRAPH_OBJECT_NOT_FOUND = 116;
  static final int ERROR_REPAIR_FACT = 117;
  static final int BROKEN_GRAPHIC = 118;
}
