/*
 * Handles requests for procedure input parameters within a chain of client message listeners.
 * Messages whose TYPE_PARAM property equals PARAMETERS are answered here; all others go to the
 * next listener, if there is one. The answer is built by showing InputUserParametersDialog over
 * the context's window. The context then turns the chosen files into FileInfo references, and the
 * reply is sent through the messages interface.
 */
package com.galsavex.wc.jms;

import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.procedure.ProcedureListenerErrors;
import com.galsavex.wc.procedure.ProcedureListenerException;
import com.galsavex.wc.swing.procedure.InputUserParametersDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * Слушатель сообщений для просмотра и ввода входных параметров процедуры.
 * 
 *
 */
public class UserParametersListener extends AbstractClientMessageListener {
    private SessionInstanceInterface si;

	/**
	 * Without a next listener, any message that is not a parameters request is dropped.
	 */
	public UserParametersListener(SessionInstanceInterface si) {
        this.si = si;
    }

	/**
	 * Создает слушатель входных параметров, передающий остальные сообщения
	 * следующему слушателю в цепочке.
	 */
	public UserParametersListener(ClientMessageListener next, SessionInstanceInterface si) {
		super(next);
        this.si = si;
	}


	/**
	 * Обрабатывает "сообщение о пользовательских параметрах", т.е. (TYPE_PARAM == PARAMETERS).
	 */
    public void onMessage(Message message, MessagesInterface mi, WindowContext context) {
		// Errors from reading the message or sending the answer are shown through the context's
		// error reporter instead of being thrown to the caller.
		try {
			ObjectMessage msg = (ObjectMessage) message;
			if (msg.getIntProperty("TYPE_PARAM") == MessageConsts.PARAMETERS) {
				onParametersMessage(msg, mi, context);
			} else {
				ClientMessageListener listener = getNext();
				if (listener != null) {
					listener.onMessage(message, mi, context);
				}
			}
		} catch (ProcedureListenerException e) {
			context.getErrors().showError(e);
		} catch (JMSException e) {
			context.getErrors().showError(e);
		}
    }

    protected void onParametersMessage(ObjectMessage msg, MessagesInterface mi, WindowContext context) throws ProcedureListenerException {


        List parameters;
        try {
        	// The request body must be a List of parameter descriptions; it is passed both to the
        	// dialog and to postAdaptation.
        	parameters = (List) msg.getObject();
        } catch (JMSException e) {
            throw new ProcedureListenerException(ProcedureListenerErrors.GET_MESSAGE_OBJECT, e);
        }

        InputUserParametersDialog dialog;
        // The dialog is parented to the owner window, which must be a Dialog or a Frame; any other
        // Window fails the cast below.
        if (context.getOwner() instanceof Dialog){
            dialog = new InputUserParametersDialog(parameters,  (Dialog) context.getOwner(), si);
        } else {
            dialog = new InputUserParametersDialog(parameters, (Frame) context.getOwner(), si);
        }
	Map newParameters = dialog.workDialog();
        // A null map after this line means cancel: either the dialog returned null, or
        // postAdaptation hit an IOException, showed it and returned null.
        newParameters = context.postAdaptation(newParameters, parameters);

        try {
            ObjectMessage resMsg = mi.createObjectMessage();
            // Both reply kinds carry TYPE_CONSUMER "ASK"; only a PARAMETERS_ANSWER carries the
            // map, which must be Serializable for the cast below.
            resMsg.setStringProperty("TYPE_CONSUMER", "ASK");
            if (newParameters == null) {
                // input cancelled
                resMsg.setIntProperty("TYPE_PARAM", MessageConsts.CANCEL);
            } else {
                resMsg.setIntProperty("TYPE_PARAM", MessageConsts.PARAMETERS_ANSWER);
                resMsg.setObject((Serializable) newParameters);
            }
			mi.sendMessage(resMsg);
        } catch (JMSException e) {
            throw new ProcedureListenerException(ProcedureListenerErrors.SEND_MESSAGE, e);
        }
    }
}
