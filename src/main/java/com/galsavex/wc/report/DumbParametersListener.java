/*
 * Handles warning and error messages in a chain of JMS message listeners by showing their payload
 * in a modal dialog over the applet frame. Messages whose TYPE_PARAM property has any other value
 * go to the next listener, if there is one. A JMSException from reading the property or the
 * payload goes to the applet's exception dialog instead.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.jms.AbstractClientMessageListener;
import com.galsavex.wc.jms.ClientMessageListener;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessagesInterface;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.swing.JOptionPane;

public class DumbParametersListener extends AbstractClientMessageListener {

	public DumbParametersListener(ClientMessageListener next) {
		super(next);
	}

	@Override
	public void onMessage(Message msg, MessagesInterface msgInt,
			WindowContext context) {
		try {
			switch (msg.getIntProperty("TYPE_PARAM")) {
			case MessageConsts.WARNING:
				onWarningMessage((ObjectMessage) msg);
				return;
			case MessageConsts.ERROR:
				onErrorMessage((ObjectMessage) msg);
				return;
			default:
				break;
			}
			
			// Handled messages return early and are never passed on.
			ClientMessageListener next = getNext();
			if (next != null) {
				next.onMessage(msg, msgInt, context);
			}
		} catch (JMSException e) {
			ReportApplet.getInstance().getExDialog().work(e);
			return;
		}
	}

	private void onWarningMessage(ObjectMessage msg) throws JMSException {
		// The payload object itself becomes the dialog content.
		Serializable s = msg.getObject();
		JOptionPane.showMessageDialog(ReportApplet.getInstance().getFrame(), s, "Оба-на", JOptionPane.WARNING_MESSAGE);
	}

	private void onErrorMessage(ObjectMessage msg) throws JMSException {
		Serializable s = msg.getObject();
		JOptionPane.showMessageDialog(ReportApplet.getInstance().getFrame(), s, "Оба-на", JOptionPane.ERROR_MESSAGE);
	}

}
