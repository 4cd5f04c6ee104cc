/*
 * Base exception for procedure failures. It carries one of the ProcedureErrors codes, and each
 * constructor forwards to WCException. Subclasses fix the code for their own case, as
 * StopProcedureException and ErrorProcedureException do.
 */
package com.galsavex.wc.procedure;

import com.galsavex.wc.wcexception.WCException;

public class ProcedureException extends WCException implements ProcedureErrors {
    public ProcedureException(String message) {
        // A message alone always gets the DEFAULT_PROC_ERROR code.
        super(ProcedureErrors.DEFAULT_PROC_ERROR, message);
    }

    public ProcedureException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public ProcedureException(int errorCode, String message) {
        super(errorCode, message);
    }

    public ProcedureException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public ProcedureException(int errorCode){
        super(errorCode);
    }

    public ProcedureException(int errorCode, Object[] errorParams) {
        super(errorCode, errorParams);
    }

    /**
     * This super call takes only the code and parameters, so the cause is attached afterwards with
     * initCause.
     */
    public ProcedureException(int errorCode, Throwable cause, Object[] errorParams) {
        super(errorCode, errorParams);
        initCause(cause);
    }
}
