/*
 * Reuses the MessagesImpl messaging with two differences: the connection factory comes from the
 * session instance rather than JNDI, and the caller chooses the UID. It adds one notice telling
 * the client that a graphic object changed.
 */
package com.galsavex.wc.jms.messages;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.jms.JMSException;
import javax.naming.NamingException;

import org.jetbrains.annotations.NotNull;

/**
 * Оповещения клиента об изменениях, не связанные с процессом: слушатель клиента выбирается по UID.
 */
public class MessagesNotifier extends MessagesImpl {

    public MessagesNotifier(String queueFromServer, String queueToServer, @NotNull SessionInstanceInterface si,
            @NotNull String uid, int timeout) throws JMSException {
        super(factory(si), queueFromServer, queueToServer, uid, timeout);
    }

    /**
     * Takes the factory from the session instance and wraps a NamingException into a JMSException,
     * the same way lookupFactory does.
     */
    private static javax.jms.ConnectionFactory factory(SessionInstanceInterface si) throws JMSException {
        try {
            return si.getQueueConnectionFactory();
        } catch (NamingException e) {
            JMSException je = new JMSException("Connection factory not found");
            je.setLinkedException(e);
            je.initCause(e);
            throw je;
        }
    }

    /**
     * Сообщить, что графический объект изменен и его кэш на клиенте надо сбросить.
     */
    public void changeGraphicObject(Object bankId, Object layerId, Object graphId) throws JMSException {
        // The ids travel as one array of bank, layer and graphic object, in that order, with type
        // CHANGE_GRAPHIC_OBJECT and this instance's UID.
        javax.jms.ObjectMessage message = createObjectMessage(new Object[]{bankId, layerId, graphId});
        message.setIntProperty(MessageConsts.TYPE_PARAM, MessageConsts.CHANGE_GRAPHIC_OBJECT);
        sendMessage(message);
    }
}
