/*
 * Heads a chain and swaps in a fixed context. It handles nothing itself and forwards every message
 * to the next listener with the context given at construction, ignoring the one the caller passed.
 */
package com.galsavex.wc.jms;

import com.galsavex.wc.jms.messages.MessagesInterface;

import javax.jms.Message;

/**
 * Передает сообщения следующему слушателю со своим контекстом.
 */
public class ClientWindowContextListener extends AbstractClientMessageListener {

    /** Контекст */
    private WindowContext ctx;

    /**
     * Инициализация.
     *
     * @param listener Следующий слушатель.
     * @param ctx      Контекст.
     */
    public ClientWindowContextListener(ClientMessageListener listener, WindowContext ctx) {
        super(listener);
        this.ctx = ctx;
    }

    /** {@inheritDoc} */
    public void onMessage(Message message, MessagesInterface mi, WindowContext context) {
        final ClientMessageListener next = getNext();
        if (next != null) {
            next.onMessage(message, mi, ctx);
        }
    }
}
