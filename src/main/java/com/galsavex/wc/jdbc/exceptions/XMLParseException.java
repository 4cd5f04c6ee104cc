/*
 * Exception for XML parsing failures, built on SQLModelException. Callers may pass an error code.
 * Otherwise the code is 8101, and this includes the constructor with no arguments.
 */
package com.galsavex.wc.jdbc.exceptions;

import com.galsavex.wc.sqlmodel.errors.SQLModelException;

public class XMLParseException extends SQLModelException {
    public XMLParseException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public XMLParseException(int errorCode, String message) {
        super(errorCode, message);
    }

    public XMLParseException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public XMLParseException(int errorCode) {
        super(errorCode);
    }

    /**
     * With no code given, 8101 is used here and in the three constructors below.
     */
    public XMLParseException(String message, Throwable cause) {
        super(8101, message, cause);
    }

    public XMLParseException(String message) {
        super(8101, message);
    }

    public XMLParseException(Throwable cause) {
        super(8101, cause);
    }

    public XMLParseException() {
        super(8101);
    }
}
