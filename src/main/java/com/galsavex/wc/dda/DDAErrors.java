/*
 * Integer error codes for the data access layer, added to the common codes: the 73xx band covers
 * the data source and insert limits, 74xx query execution and transactions, 76xx query text and
 * parameters, and 78xx table paths and statistics.
 */
package com.galsavex.wc.dda;

import com.galsavex.wc.wcexception.CommonErrors;

public interface DDAErrors extends CommonErrors
{
  static final int INSERT_DEMO_LIMIT = 7303;
  static final int CANT_GET_DATASOURCE = 7304;
  static final int SELECT_QUERY_WAS_NOT_EXECUTED = 7400;
  static final int QUERY_WAS_NOT_EXECUTED = 7401;
  static final int PREVIOUS_TRANSACTION_NOT_FINISHED = 7410;
  static final int TRANSACTION_NOT_CREATED = 7411;
  static final int CANT_COMMIT = 7412;
  /**
   * Interface fields are implicitly public static final, so writing public here gives
   * CANT_ROLLBACK the same access as every other code.
   */
  public static final int CANT_ROLLBACK = 7413;
  static final int INSERT_WO_INNERTYPE = 7420;
  static final int UNKNOWN_SQL_QUERY_TYPE = 7421;
  static final int SQL_QUERY_NOT_SET = 7602;
  static final int USER_CANCEL_PARAMS = 7603;
  static final int CANT_SET_SQL_QUERY_PARAMS = 7604;
  static final int CANT_GET_TABLE_PATH = 7800;
  static final int STATISTIC_ERROR = 7831;
}
