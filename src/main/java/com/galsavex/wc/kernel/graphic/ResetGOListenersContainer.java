package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.jms.AbstractClientMessageListener;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Message;

/**
 * Дополнительный класс-подписчик для того, чтобы организовать поддержку для множества 
 * класс-подписчиков, поскольку в цепочке может быть лишь один такой класс
 */
public class ResetGOListenersContainer extends AbstractClientMessageListener{
	/**
	 * Called in order of addition. Each listener still forwards to its own next, so a shared next
	 * would get the message once per listener.
	 */
	private List<ResetGOListener> listeners = new ArrayList<ResetGOListener>(1);
	
	public void add(ResetGOListener listener) {
		listeners.add(listener);
	}
	
	@Override
	public void onMessage(Message message, MessagesInterface msgi,
			WindowContext context) {
		for (ResetGOListener l: listeners) {
			l.onMessage(message, msgi, context);
		}
	}

}
