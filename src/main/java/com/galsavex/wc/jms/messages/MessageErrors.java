package com.galsavex.wc.jms.messages;

/**
 * Ошибки, которые могут возникать при отсылке сообщений
 */
public interface MessageErrors {
    /**
     * ошибка обмена сообщением
     */
    int MESSAGE_ERROR = 12100;
    /**
     * Идентификатор Progress не существует
     */
    int NOT_VALID_PROGRESS_ID = 12101;
}
