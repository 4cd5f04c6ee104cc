/*
 * Exception for initialization failures. All four constructors pass the caller's numeric message
 * ID, with an optional message and cause, unchanged to SQLModelException, so each throw site picks
 * its own ID.
 */
package com.galsavex.wc.sqlmodel.errors.initialization;

import com.galsavex.wc.sqlmodel.errors.SQLModelException;

public class InitializationException extends SQLModelException {

    private static final long serialVersionUID = -8294777126704856119L;

    public InitializationException(final int errorMessageID, final String strMessage, final Throwable other) {
        super(errorMessageID, strMessage, other);
    }

    public InitializationException(final int errorMessageID, final String strMessage) {
        super(errorMessageID, strMessage);
    }

    public InitializationException(final int errorMessageID, final Throwable other) {
        super(errorMessageID, other);
    }

    public InitializationException(final int errorMessageID) {
        super(errorMessageID);
    }
}
