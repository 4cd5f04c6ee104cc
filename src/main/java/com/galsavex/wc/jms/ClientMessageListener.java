package com.galsavex.wc.jms;

import com.galsavex.wc.jms.messages.MessagesInterface;

import javax.jms.Message;

import org.jetbrains.annotations.Nullable;

/**
 * Интерфейс для слушателя ответов сервера.
 */
public interface ClientMessageListener {
    /**
     * Установить следующий слушатель сообщений.
     *
     * @param next Следующий слушатель.
     */
    void setNext(@Nullable ClientMessageListener next);

    /**
     * Получить следующий слушатель сообщений.
     *
     * @return Следующий слушатель сообщений.
     */
    @Nullable
    ClientMessageListener getNext();

    /**
     * Обработать сообщение.
     *
     * @param message Сообщение
     * @param mi      Интерфейс
     */
    void onMessage(Message message, MessagesInterface mi, WindowContext context);

    /**
     * Закрыть ресурсы.
     */
    void close();
}
