/*
 * Wraps a free-text message as a procedure failure tagged with the ERROR_MESSAGE code.
 */
package com.galsavex.wc.procedure;

public class ErrorProcedureException extends ProcedureException {
    public ErrorProcedureException(String errorMessage) {
        super(ProcedureErrors.ERROR_MESSAGE, errorMessage);
    }
}
