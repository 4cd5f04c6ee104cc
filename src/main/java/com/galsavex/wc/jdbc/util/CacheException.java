/*
 * Subclass of WCException that adds no fields or logic; each of its four constructors passes a
 * required error code, with optional message and cause, unchanged to WCException.
 */
package com.galsavex.wc.jdbc.util;

import com.galsavex.wc.wcexception.WCException;

/**
 * Derivada do tipo comum de WCException.
 */
public class CacheException extends WCException {

    /**
     * No constructor here takes an origin string.
     */
    public CacheException(int errorCode) {
        super(errorCode);
        
    }

    public CacheException(int errorCode, String message) {
        super(errorCode, message);
        
    }

    public CacheException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
        
    }

    public CacheException(int errorCode, Throwable cause) {
        super(errorCode, cause);
        
    }

}
