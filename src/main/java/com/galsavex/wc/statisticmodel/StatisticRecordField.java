/*
 * Keys of StatisticRecord's values, kept in this order by its EnumMap.
 */
package com.galsavex.wc.statisticmodel;

/**
 * Fields of a statistic record.
 */
public enum StatisticRecordField {
    OPER,
    SESSION_ID,
    PROCESS_ID,
    USER,
    TIME,
    NAME,
    USER_ADDRESS,
    REAL_ADDRESS,
    CHANGE,
    RECORD_ID
}
