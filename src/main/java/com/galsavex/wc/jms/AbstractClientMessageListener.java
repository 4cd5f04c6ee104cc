/*
 * Base for listeners linked into a singly linked chain through the next field. Subclasses handle
 * the messages they recognise and hand the rest to getNext(). Closing a listener closes every
 * listener after it in turn.
 */
package com.galsavex.wc.jms;

import org.jetbrains.annotations.Nullable;

/**
 * Модельный класс слушателя сообщений
 */
public abstract class AbstractClientMessageListener implements ClientMessageListener {

    /** Следующий слушатель */
    @Nullable
    private ClientMessageListener next;

    /**
     * Инициализация.
     */
    protected AbstractClientMessageListener() {
        next = null;
    }

    /**
     * Инициализация со следующим слушателем.
     *
     * @param next Следующий слушатель.
     */
    protected AbstractClientMessageListener(ClientMessageListener next) {
        this.next = next;
    }

    @Override
    public void setNext(@Nullable ClientMessageListener next) {
        this.next = next;
    }

    @Override
    @Nullable
    public ClientMessageListener getNext() {
        return next;
    }

    @Override
    public void close() {
        // The recursion runs to the end of the chain, and a null next ends it.
        final ClientMessageListener next = getNext();
        if (next != null) {
            next.close();
        }
    }
}
