package com.galsavex.wc.graphicmodel.math.exceptions;

import com.galsavex.wc.wcexception.WCException;

/**
 * Root class for Math Exceptions
 *
 */
public class MathException extends WCException {

    /**
     * Constructs an exception object about WC error
     *
     * @param code
     *            code of WC error
     */
    public MathException(int code) {
        // Every constructor passes its arguments unchanged to WCException. This type exists so
        // that callers can catch math failures apart from other WC errors.
        super(code);
    }

    /**
     * Constructs an exception object about WC error
     *
     * @param code
     *            code of WC error
     * @param badObject
     *            causing object
     */
    public MathException(int code, String badObject) {
        super(code, badObject);
    }

    /**
     * Constructs an exception object about WC error
     *
     * @param code
     *            code of WC error
     * @param details
     *            additional information about WC error
     * @param ex
     *            exception causing the error
     */
    public MathException(int code, String details, Throwable ex) {
        // details adds context to the code, and ex is kept as the cause.
        super(code, details, ex);
    }

    /**
     * Constructs an exception object about WC error
     *
     * @param code
     *            code of WC error
     * @param ex
     *            exception causing the error
     */
    public MathException(int code, Throwable ex) {
        super(code, ex);
    }
}
