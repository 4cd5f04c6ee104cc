package com.galsavex.wc.jdbc.bankmodify;

/**
 * Нет прав для выполнения этой операции исключение.
 * Данное исключение возникает, если пользователю банка запрещен доступ к удалению, созданию или к изменению таблиц в банке данных.
 */
public class BankStructAccessPrivilegesException extends BankStructException {
    /**
     * Every constructor fixes the code to ACCESS_PRIVILEGES, so callers choose only the message
     * and cause. The type alone tells a denied operation apart from other BankStructException
     * failures.
     */
    public BankStructAccessPrivilegesException() {
        super(BankStructErrors.ACCESS_PRIVILEGES);
    }

    public BankStructAccessPrivilegesException(String message) {
        super(BankStructErrors.ACCESS_PRIVILEGES, message);
    }

    public BankStructAccessPrivilegesException(String message, Throwable cause) {
        super(BankStructErrors.ACCESS_PRIVILEGES, message, cause);
    }

    public BankStructAccessPrivilegesException(Throwable cause) {
        super(BankStructErrors.ACCESS_PRIVILEGES, cause);
    }
}
