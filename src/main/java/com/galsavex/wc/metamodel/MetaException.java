/*
 * The exception type of the metamodel service; every constructor forwards its arguments unchanged
 * to the WCException constructor with the same parameters, so all message and error-code handling
 * happens there.
 */
package com.galsavex.wc.metamodel;

import com.galsavex.wc.wcexception.WCException;

/**
 * Исключение из сервиса META
 * Рекомендуется пользоваться константами из интерфейса MetaErrors для перечисления причин исключительных ситуаций
 *
 */
public class MetaException extends WCException {

    /**
     * The overloads differ only in which of simple message, error code, detailed message, cause
     * and message parameters they carry. The simple message comes first in the last four, which
     * keeps signatures such as (int, String) and (String, int) distinct.
     */
    public MetaException(int errorCode) {
        super(errorCode);
    }

    public MetaException(int errorCode, String detailedMessage) {
        super(errorCode, detailedMessage);
    }

    public MetaException(int errorCode, Object[] params) {
        super(errorCode, params);
    }

    public MetaException(int errorCode, Throwable e, Object[] params) {
        super(errorCode, e, params);
    }

    public MetaException(int errorCode, Throwable e) {
        super(errorCode, e);
    }

    public MetaException(int errorCode, String detailedMessage, Throwable e) {
        super(errorCode, detailedMessage, e);
    }

    public MetaException(String simpleMessage, int errorCode) {
        super(simpleMessage, errorCode);
    }

    public MetaException(String simpleMessage, int errorCode, String detailedMessage) {
        super(simpleMessage, errorCode, detailedMessage);
    }

    public MetaException(String simpleMessage, int errorCode, Throwable e) {
        super(simpleMessage, errorCode, e);
    }

    public MetaException(String simpleMessage, int errorCode, String detailedMessage, Throwable e) {
        super(simpleMessage, errorCode, detailedMessage, e);
    }

}
