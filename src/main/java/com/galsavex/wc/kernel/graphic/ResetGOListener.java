/*
 * Listens in a chain of client message listeners and resets cached graphic objects on request.
 * When the int property TYPE_PARAM equals MessageConsts.CHANGE_GRAPHIC_OBJECT, the ObjectMessage
 * payload is cast to an Object array, and its first three elements go unchanged to the factory's
 * resetGraphicObject. A JMSException is shown through the window context's error display, not
 * rethrown.
 */
package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.jms.AbstractClientMessageListener;
import com.galsavex.wc.jms.ClientMessageListener;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessagesInterface;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * Класс - подписчик на сообщение сброса кэша графических объектов на клиенте.
 */
public class ResetGOListener extends AbstractClientMessageListener {
	private CacheGraphicSourceFactory cgsf;

	public ResetGOListener(CacheGraphicSourceFactory cgsf) {
		this.cgsf = cgsf;
	}

	public ResetGOListener(ClientMessageListener cl, CacheGraphicSourceFactory cgsf) {
		super(cl);
		this.cgsf = cgsf;
	}

	@Override
	public void onMessage(Message message, MessagesInterface msgi, WindowContext context) {
		try {
			// сообщение сброса графического объекта
			if (message.getIntProperty("TYPE_PARAM") == MessageConsts.CHANGE_GRAPHIC_OBJECT) {
				Object[] params = (Object[]) ((ObjectMessage) message).getObject();
				cgsf.resetGraphicObject(params[0], params[1], params[2]);
			}
		} catch (JMSException e) {
			context.getErrors().showError(e);
		}
		// Forwarding runs after the reset attempt, including when a JMSException was shown, so
		// later listeners in the chain still see every message this one receives.
		ClientMessageListener next = getNext();
		if (next != null) {
			next.onMessage(message, msgi, context);
		}
	}
}
