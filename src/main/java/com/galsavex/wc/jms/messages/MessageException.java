/*
 * Signals failures in sending messages and handling progresses. Each constructor passes its
 * arguments unchanged to the matching WCException constructor, where id is an error code such as
 * those in MessageErrors.
 */
package com.galsavex.wc.jms.messages;

import com.galsavex.wc.wcexception.WCException;

/**
 * Ошибка, которые могут возникать при отсылке сообщений
 */
public class MessageException extends WCException {
    public MessageException(String message, int id, String s, Throwable throwable) {
        super(message, id, s, throwable);
    }

    public MessageException(String message, int id, String s) {
        super(message, id, s);
    }

    public MessageException(String message, int id, Throwable throwable) {
        super(message, id, throwable);
    }

    public MessageException(String message, int id) {
        super(message, id);
    }

    /**
     * In the progress classes this form carries NOT_VALID_PROGRESS_ID together with the requested
     * id as text, and the next constructor form wraps a JMSException under MESSAGE_ERROR.
     */
    public MessageException(int id, String s, Throwable throwable) {
        super(id, s, throwable);
    }

    public MessageException(int id, String s) {
        super(id, s);
    }

    public MessageException(int id, Throwable throwable) {
        super(id, throwable);
    }

    public MessageException(int id) {
        super(id);
    }
}
