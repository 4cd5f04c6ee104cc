/*
 * Signals that a bank-structure procedure is stopped. Every constructor fixes the code
 * STOP_BANK_STRUCT, so callers supply only a message and/or a cause.
 */
package com.galsavex.wc.jdbc.bankmodify;

public class StopBankStructProcedureException extends BankStructException {
    public StopBankStructProcedureException() {
        super(BankStructErrors.STOP_BANK_STRUCT);
    }

    public StopBankStructProcedureException(String message) {
        super(BankStructErrors.STOP_BANK_STRUCT, message);
    }

    public StopBankStructProcedureException(String message, Throwable cause) {
        super(BankStructErrors.STOP_BANK_STRUCT, message, cause);
    }

    public StopBankStructProcedureException(Throwable cause) {
        super(BankStructErrors.STOP_BANK_STRUCT, cause);
    }
}
