/*
 * Numeric error codes for the metamodel service, added to the shared codes and grouped in ranges
 * starting at 1001, 1100, 1150 and 1250, for use as MetaException error codes.
 */
package com.galsavex.wc.metamodel;

import com.galsavex.wc.wcexception.CommonErrors;

public interface MetaErrors extends CommonErrors {

    int ERROR_WHILE_EXECUTING_QUERY = 1001;
    int UNIQUE_VIOLATION = 1002; // нарушение уникальности

    int CANT_GET_USERID = 1100;
    int CANT_GET_OBJECT_BY_ID = 1101;
    int CANT_GET_OBJECTS_IDS = 1102;
    int UNKNOWN_OBJECT_TYPE = 1103;
    int CANT_CHECK_RIGHTS = 1104;
    int CANT_RESET = 1110;

    int CANT_GET_METADB = 1150;
    int CANT_CREATE_STRUCTURES = 1151;

    int GET_FACT_DESCR_ATTR = 1250;
    int GET_PK_FACT_DESCR_ATTR_ID = 1251;
    int GET_FACT_ATTR_BY_LOGICAL_TYPE = 1252;
    int GET_LAYER_BY_ID = 1253;



}
