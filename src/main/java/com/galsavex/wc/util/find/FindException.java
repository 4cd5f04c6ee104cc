/*
 * Exception for find and replace failures, built on WCException. Each constructor passes its
 * integer code, optional message, details and cause unchanged to the matching superclass
 * constructor.
 */
package com.galsavex.wc.util.find;

import com.galsavex.wc.wcexception.WCException;

public class FindException extends WCException
{
    private static final long serialVersionUID = -2119799641567005821L;

    public FindException(int code)
    {
        super(code);
    }

    public FindException(int code, String description)
    {
        super(code, description);
    }

    public FindException(int code, String description, Throwable innerException)
    {
        super(code, description, innerException);
    }

    public FindException(int code, Throwable innerException)
    {
        super(code, innerException);
    }

    public FindException(String message, int code)
    {
        super(message, code);
    }

    public FindException(String message, int code, String details)
    {
        super(message, code, details);
    }

    public FindException(String message, int code, String details, Throwable t)
    {
        super(message, code, details, t);
    }

    /**
     * FindAny and SimpleReplacer use this form, with a FindErrors code, when replacement text does
     * not parse into the field type.
     */
    public FindException(String message, int code, Throwable innerException)
    {
        super(message, code, innerException);
    }
}
