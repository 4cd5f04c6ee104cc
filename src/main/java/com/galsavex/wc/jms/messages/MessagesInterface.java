package com.galsavex.wc.jms.messages;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.jetbrains.annotations.NotNull;

/**
 * Очень простой интерфейс для отсылки сообщений - отсылка сообщений и их создание
 */
public interface MessagesInterface {
    String DEFAULT_PERFIX_UID = "DEFAULT_LISTENER_";

    ObjectMessage createObjectMessage(Serializable serializable) throws JMSException;

    ObjectMessage createObjectMessage() throws JMSException;

    /**
     * SimpleMessager puts the UID property on the message here, so callers need not set it.
     */
    void sendMessage(@NotNull Message message) throws JMSException;
}
