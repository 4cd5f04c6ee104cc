/*
 * Exception for procedure listener failures, with each constructor passing its arguments unchanged
 * to WCException. Unlike ProcedureException it does not implement its code interface, so callers
 * must write codes qualified, such as ProcedureListenerErrors.SEND_MESSAGE.
 */
package com.galsavex.wc.procedure;

import com.galsavex.wc.wcexception.WCException;

public class ProcedureListenerException extends WCException {

    public ProcedureListenerException(int errorCode) {
        super(errorCode);
    }

    public ProcedureListenerException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public ProcedureListenerException(int errorCode, String errorMessage, Throwable cause) {
        super(errorCode, errorMessage, cause);
    }

    public ProcedureListenerException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    /**
     * These forms take a pattern and an error type instead of a numeric code. WCException alone
     * decides how the pattern and arg1 become a message.
     */
    public ProcedureListenerException(String pattern, int errorType) {
        super(pattern, errorType);
    }

    public ProcedureListenerException(String pattern, int errorType, String arg1) {
        super(pattern, errorType, arg1);
    }

    public ProcedureListenerException(String pattern, int errorType, String arg1, Throwable cause) {
        super(pattern, errorType, arg1, cause);
    }

    public ProcedureListenerException(String pattern, int errorType, Throwable cause) {
        super(pattern, errorType, cause);
    }
}
