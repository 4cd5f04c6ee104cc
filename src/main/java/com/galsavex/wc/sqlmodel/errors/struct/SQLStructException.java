/*
 * Base exception for SQL structure errors. The constructors that take an ID let subclasses supply
 * their own, as the 8022 error does. The constructors that take only a message and/or cause use
 * the default ID 8017.
 */
package com.galsavex.wc.sqlmodel.errors.struct;

import com.galsavex.wc.sqlmodel.errors.SQLModelException;

public class SQLStructException extends SQLModelException {

    private static final long serialVersionUID = 7618105975333051413L;

    public SQLStructException(final int errorMessageID, final String strMessage, final Throwable other) {
        super(errorMessageID, strMessage, other);
    }

    public SQLStructException(final int errorMessageID, final String strMessage) {
        super(errorMessageID, strMessage);
    }

    public SQLStructException(final Throwable other) {
        super(8017, other);
    }

    public SQLStructException(final String strMessage, final Throwable other) {
        super(8017, strMessage, other);
    }

    public SQLStructException(final String strMessage) {
        super(8017, strMessage);
    }
}
