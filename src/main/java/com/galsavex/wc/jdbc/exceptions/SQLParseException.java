/*
 * Every constructor forwards straight to a SQLModelException constructor and adds no state or
 * behaviour of its own. The ones taking an int pass the caller's code through, while the rest fill
 * in SQLModelErrors.SQL_PARSE_EXCEPTION, so a caller chooses an explicit code only where it
 * matters.
 */
package com.galsavex.wc.jdbc.exceptions;

import com.galsavex.wc.sqlmodel.errors.SQLModelErrors;
import com.galsavex.wc.sqlmodel.errors.SQLModelException;

/**
 * Overloads without a code use SQL_PARSE_EXCEPTION.
 */
public class SQLParseException extends SQLModelException {
    public SQLParseException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    /**
     * Both (int, String) and (String, int) exist, so the argument order picks which superclass
     * constructor runs.
     */
    public SQLParseException(int errorCode, String message) {
        super(errorCode, message);
    }

    public SQLParseException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public SQLParseException(int errorCode) {
        super(errorCode);
    }

    public SQLParseException(String message, int errorCode) {
        super(message, errorCode);
    }

    /**
     * Both trailing arguments are Strings, so swapping message and detailMessage compiles but
     * stores them the wrong way round.
     */
    public SQLParseException(String message, int errorCode, String detailMessage) {
        super(message, errorCode, detailMessage);
    }

    public SQLParseException(String message, int errorCode, String detailMessage, Throwable cause) {
        super(message, errorCode, detailMessage, cause);
    }

    public SQLParseException(String message, int errorCode, Throwable cause) {
        super(message, errorCode, cause);
    }

    /**
     * This is the only default-code form that keeps a detail message. The resulting exception
     * still reports SQL_PARSE_EXCEPTION.
     */
    public SQLParseException(String message, String detailMessage, Throwable cause) {
        super(message, SQLModelErrors.SQL_PARSE_EXCEPTION, detailMessage, cause);
    }

    public SQLParseException(String message, Throwable cause) {
        super(message, SQLModelErrors.SQL_PARSE_EXCEPTION, cause);
    }

    public SQLParseException(Throwable cause) {
        super(SQLModelErrors.SQL_PARSE_EXCEPTION, cause);
    }

    /**
     * With no message or cause, the error code is the only information carried.
     */
    public SQLParseException() {
        super(SQLModelErrors.SQL_PARSE_EXCEPTION);
    }
}
