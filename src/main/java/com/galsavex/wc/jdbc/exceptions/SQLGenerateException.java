/*
 * Exception for failures while generating SQL, built on SQLModelException. Callers can pass an
 * explicit error code in either argument order. The three constructors that take no code always
 * use 8300.
 */
package com.galsavex.wc.jdbc.exceptions;

import com.galsavex.wc.sqlmodel.errors.SQLModelException;

public class SQLGenerateException extends SQLModelException {
    public SQLGenerateException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public SQLGenerateException(int errorCode, String message) {
        super(errorCode, message);
    }

    public SQLGenerateException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public SQLGenerateException(int errorCode) {
        super(errorCode);
    }

    /**
     * The message-first forms, unlike the code-first ones, can also take a separate detail
     * message.
     */
    public SQLGenerateException(String message, int errorCode) {
        super(message, errorCode);
    }

    public SQLGenerateException(String message, int errorCode, String detailMessage) {
        super(message, errorCode, detailMessage);
    }

    public SQLGenerateException(String message, int errorCode, String detailMessage, Throwable cause) {
        super(message, errorCode, detailMessage, cause);
    }

    public SQLGenerateException(String message, int errorCode, Throwable cause) {
        super(message, errorCode, cause);
    }

    /**
     * With no code given, 8300 is used. This one passes the message first, while the two below
     * pass the code first.
     */
    public SQLGenerateException(String message, Throwable cause) {
        super(message, 8300, cause);
    }

    public SQLGenerateException(String message) {
        super(8300, message);
    }

    public SQLGenerateException(Throwable cause) {
        super(8300, cause);
    }
}
