/*
 * Sends JMS messages through a queue session and a producer supplied by the caller. Message
 * creation is passed to the session. Every outgoing message is stamped with the current uid as its
 * UID string property before the producer sends it.
 */
package com.galsavex.wc.jms.messages;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.QueueSession;

import org.jetbrains.annotations.NotNull;

public class SimpleMessager implements MessagesInterface {
    /**
     * Assigned only by setUid, so it stays null until setUid is called.
     */
    private String uid;
    private QueueSession sess;
    private MessageProducer producer;

    /**
     * Конструктор для внешних объектов
     * @param sess     сессия
     * @param producer производитель стандартный
     */
    public SimpleMessager(QueueSession sess, MessageProducer producer) {
        this.sess = sess;
        this.producer = producer;
    }

    /**
     * Уставовка UID'a
     * @param uid UID
     */
    public void setUid(@NotNull String uid) {
        this.uid = uid;
    }

    public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
        return sess.createObjectMessage(object);
    }

    public ObjectMessage createObjectMessage() throws JMSException {
        return sess.createObjectMessage();
    }

    public void sendMessage(@NotNull Message message) throws JMSException {
        // Set on every send and overwrites any UID property set earlier, so receivers see the uid
        // that is current at send time.
        message.setStringProperty(MessageConsts.UID, uid);
        producer.send(message);
    }
}
