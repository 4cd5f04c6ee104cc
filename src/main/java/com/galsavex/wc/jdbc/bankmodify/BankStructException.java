/*
 * Base exception for bank-structure operations, carrying a numeric code from BankStructErrors
 * together with an optional message, detail message and cause. Subclasses fix the code in their
 * constructors and pass the rest through unchanged.
 */
package com.galsavex.wc.jdbc.bankmodify;

import com.galsavex.wc.wcexception.WCException;

public class BankStructException extends WCException {
    public BankStructException(int code) {
        super(code);
    }

    public BankStructException(int code, String message) {
        super(code, message);
    }

    public BankStructException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public BankStructException(int code, Throwable cause) {
        super(code, cause);
    }

    /**
     * When the message comes first, the constructor can also take a separate detail message. The
     * argument order also tells (String, int) apart from (int, String).
     */
    public BankStructException(String message, int code) {
        super(message, code);
    }

    public BankStructException(String message, int code, String detailMessage) {
        super(message, code, detailMessage);
    }

    public BankStructException(String message, int code, String detailMessage, Throwable cause) {
        super(message, code, detailMessage, cause);
    }

    public BankStructException(String message, int code, Throwable cause) {
        super(message, code, cause);
    }
}
