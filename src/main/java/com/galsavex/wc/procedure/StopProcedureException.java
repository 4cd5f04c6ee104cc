/*
 * Signals that a procedure should stop. Every constructor fixes the code to STOP_PROCEDURE, so
 * handlers can tell a stop from other ProcedureException failures by type or by code.
 */
package com.galsavex.wc.procedure;

public class StopProcedureException extends ProcedureException {

    public StopProcedureException() {
        super(ProcedureErrors.STOP_PROCEDURE);
    }

    public StopProcedureException(String message) {
        super(ProcedureErrors.STOP_PROCEDURE, message);
    }

    public StopProcedureException(String message, Throwable cause) {
        super(ProcedureErrors.STOP_PROCEDURE, message, cause);
    }

    public StopProcedureException(Throwable cause) {
        super(ProcedureErrors.STOP_PROCEDURE, cause);
    }
}
