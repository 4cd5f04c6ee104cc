/*
 * Answers the server's availability probe. A message whose TYPE_PARAM equals ALIVE_TEST gets an
 * ASK reply through the given messager, and any other message moves on down the chain.
 */
package com.galsavex.wc.jms;

import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessagesInterface;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * Отвечает на проверку доступности клиента.
 */
public class AliveTestListener extends AbstractClientMessageListener {
    @Override
    public void onMessage(Message message, MessagesInterface mi, WindowContext context) {
        try {
            // A message that is not an ObjectMessage fails this cast with an unchecked exception
            // that is not caught here.
            final ObjectMessage objectMessage = (ObjectMessage) message;

            if (objectMessage.getIntProperty("TYPE_PARAM") == MessageConsts.ALIVE_TEST) {
                System.out.println("Yes, I'm alive!");
                ObjectMessage om = mi.createObjectMessage();
                // The reply carries only the consumer tag and sets no TYPE_PARAM.
                om.setStringProperty("TYPE_CONSUMER", "ASK");
                mi.sendMessage(om);
            } else {
                final ClientMessageListener next = getNext();
                if (next != null) {
                    next.onMessage(message, mi, context);
                }
            }
        } catch (JMSException e) {
            context.getErrors().showError(e);
        }
    }
}
