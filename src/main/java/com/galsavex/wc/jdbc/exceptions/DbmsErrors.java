/*
 * Numeric error codes for database-server failures, used with DbmsException.
 */
package com.galsavex.wc.jdbc.exceptions;

public interface DbmsErrors {

    int DBMS_ERROR = 9200;

    int NOT_DBMS_TYPE = 9201;

}
