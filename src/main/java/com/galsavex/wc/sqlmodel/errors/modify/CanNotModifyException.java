/*
 * Exception for something that cannot be modified. Every constructor fixes the message ID at 8036,
 * so callers vary only the message text and the cause.
 */
package com.galsavex.wc.sqlmodel.errors.modify;

import com.galsavex.wc.sqlmodel.errors.STWException;

public class CanNotModifyException extends STWException {

    private static final long serialVersionUID = -1577218594358886180L;

    public CanNotModifyException(final String strMessage, final Throwable other) {
        super(8036, strMessage, other);
    }

    public CanNotModifyException(final String strMessage) {
        super(8036, strMessage);
    }

    public CanNotModifyException(final Throwable other) {
        super(8036, other);
    }

    public CanNotModifyException() {
        super(8036);
    }
}
