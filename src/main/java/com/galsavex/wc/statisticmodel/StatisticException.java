/*
 * Carries an error code for the error texts, optionally with the underlying cause or a technical
 * message. Each constructor passes its arguments straight to WCException.
 */
package com.galsavex.wc.statisticmodel;

import com.galsavex.wc.wcexception.WCException;

/**
 * Error of gathering or reading the statistics, with the code of the error texts.
 */
public class StatisticException extends WCException {
    private static final long serialVersionUID = 1L;

    public StatisticException(int errorCode) {
        super(errorCode);
    }

    public StatisticException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public StatisticException(String technicalMessage, int errorCode) {
        super(technicalMessage, errorCode);
    }
}
