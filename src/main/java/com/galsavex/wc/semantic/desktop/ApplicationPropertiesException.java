package com.galsavex.wc.semantic.desktop;

/**
 * Приложение не сконфигурировано.
 */
public class ApplicationPropertiesException extends Exception {
    /**
     * Конструктор.
     */
    public ApplicationPropertiesException() {
    }

    /**
     * Конструктор.
     *
     * @param error Сообщение об ошибке.
     */
    public ApplicationPropertiesException(String error) {
        // The message is passed to Exception and is returned by getMessage().
        super(error);
    }

}
