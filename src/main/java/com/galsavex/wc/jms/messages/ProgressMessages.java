/*
 * Turns each progress call into a JMS object message sent through MessagesInterface, with a
 * payload that starts with the int id. The TYPE_PARAM property marks the kind of message. close
 * first unregisters the progress from the controller that created it, and then sends STAGE_CLOSE.
 */
package com.galsavex.wc.jms.messages;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

/**
 * Класс Progress
 */
public class ProgressMessages implements Progress {
    /** Интерфейс для отсылики сообщений */
    private MessagesInterface m;
    /** ID данного процесса */
    private ProgressId id;
    /** Управляющий контроллер-обработчик */
    private ProgressControllerMessages controller;

    /**
     * Конструктор
     */
    public ProgressMessages(MessagesInterface messagesInterface, ProgressId id, ProgressControllerMessages controller) {
        m = messagesInterface;
        this.id = id;
        this.controller = controller;
    }

    public void setValue(int value) throws MessageException {
        try {
            // For example, id 2 and value 40 give the payload {2, 40}. setInc sends the same
            // shape, so only TYPE_PROGRESS, VALUE here and INC there, tells an absolute value from
            // an increment.
            ObjectMessage message = m.createObjectMessage(new Object[]{id.getIntValue(), value});
            message.setIntProperty(MessageConsts.TYPE_PARAM, MessageConsts.STAGE_STEP);
            message.setIntProperty(MessageConsts.TYPE_PROGRESS, MessageConsts.VALUE);
            m.sendMessage(message);
        } catch (JMSException e) {
            throw new MessageException(MessageErrors.MESSAGE_ERROR, e);
        }
    }

    public void setInc(int value) throws MessageException {
        try {
            ObjectMessage message = m.createObjectMessage(new Object[]{id.getIntValue(), value});
            message.setIntProperty(MessageConsts.TYPE_PROGRESS, MessageConsts.INC);
            message.setIntProperty(MessageConsts.TYPE_PARAM, MessageConsts.STAGE_STEP);
            m.sendMessage(message);
        } catch (JMSException e) {
            throw new MessageException(MessageErrors.MESSAGE_ERROR, e);
        }
    }

    public void close() throws MessageException {
        // removeId throws for an id that is no longer registered, so a second close fails before a
        // second STAGE_CLOSE is sent.
        controller.removeId(getId());
        try {
            // Here the payload is the int id alone.
            ObjectMessage message = m.createObjectMessage(id.getIntValue());
            message.setIntProperty(MessageConsts.TYPE_PARAM, MessageConsts.STAGE_CLOSE);
            m.sendMessage(message);
        } catch (JMSException e) {
            throw new MessageException(MessageErrors.MESSAGE_ERROR, e);
        }
    }

    public ProgressId getId() throws MessageException {
        return id;
    }
}
