/*
 * Wraps metadata read and write failures as WCException, passing the error code, optional cause,
 * message parameters or technical text straight to the superclass constructors.
 */
package com.galsavex.wc.meta2.common;

import com.galsavex.wc.wcexception.WCException;

/**
 * Error of reading or writing metadata documents, with the code of the error texts.
 */
public class MetadataException extends WCException {
    private static final long serialVersionUID = 1L;

    public MetadataException(int errorCode) {
        super(errorCode);
    }

    public MetadataException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public MetadataException(int errorCode, Object[] errorParams) {
        super(errorCode, errorParams);
    }

    public MetadataException(String technicalMessage, int errorCode) {
        super(technicalMessage, errorCode);
    }
}
