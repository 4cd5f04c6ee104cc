package com.galsavex.wc.metamodel;

/**
 * Специальное исключение для проброса сквозь стандартные методы
 * 
 */
public class RuntimeMetaException extends RuntimeException {

    /**
     * The checked exception is kept as the cause, so the caller can unwrap it with getCause.
     */
    public RuntimeMetaException(Throwable cause) {
        super(cause);
    }
}
