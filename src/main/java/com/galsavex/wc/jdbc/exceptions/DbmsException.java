/*
 * Exception for database-server errors that forwards a numeric code, a message, a detail message
 * and a cause to WCException. It fixes no code, so callers normally pass one from DbmsErrors.
 */
package com.galsavex.wc.jdbc.exceptions;

import com.galsavex.wc.wcexception.WCException;

public class DbmsException extends WCException {
    public DbmsException(String message, int code, String detailMessage, Throwable cause) {
        super(message, code, detailMessage, cause);
    }

    public DbmsException(String message, int code, String detailMessage) {
        super(message, code, detailMessage);
    }

    public DbmsException(String message, int code, Throwable cause) {
        super(message, code, cause);
    }

    /**
     * The two-argument forms differ only in argument order: (message, code) here and (code,
     * message) below.
     */
    public DbmsException(String message, int code) {
        super(message, code);
    }

    public DbmsException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public DbmsException(int code, String message) {
        super(code, message);
    }

    public DbmsException(int code, Throwable cause) {
        super(code, cause);
    }

    public DbmsException(int code) {
        super(code);
    }
}
