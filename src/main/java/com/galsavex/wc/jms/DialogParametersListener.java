/*
 * Turns a server DIALOG request into a button dialog and sends the user's choice back on the same
 * messager. TYPE_PARAM picks the path: DIALOG is handled here and stops, and any other value goes
 * to the next listener unchanged. Errors go to the dialog given at construction, wrapped with a
 * code that names the failed step, and they end processing of that message.
 */
package com.galsavex.wc.jms;

import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.procedure.ProcedureListenerErrors;
import com.galsavex.wc.procedure.ProcedureListenerException;
import com.galsavex.wc.swing.dialog.ButtonDialog;
import com.galsavex.wc.util.ErrorDialog;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.jetbrains.annotations.NotNull;

/**
 * Показывает диалог по запросу сервера и отправляет ответ.
 */
public class DialogParametersListener extends AbstractClientMessageListener {

    /** Диалог ошибок */
    private @NotNull ErrorDialog errors;

    /**
     * Инициализация.
     *
     * @param errors   Диалог ошибок.
     * @param listener Следующий слушатель.
     */
    public DialogParametersListener(ErrorDialog errors, ClientMessageListener listener) {
        super(listener);
        this.errors = errors;
    }

    /**
     * Инициализация.
     *
     * @param errors Диалог ошибок.
     */
    public DialogParametersListener(ErrorDialog errors) {
        // No next listener is set here; one can be linked later through setNext or by the
        // dispatcher's chaining.
        this.errors = errors;
    }

    /**
     * Обработать сообщение.
     *
     * @param message Сообщение
     * @param mi      Интерфейс
     */
    @Override
    public void onMessage(Message message, MessagesInterface mi, WindowContext context) {
        final ObjectMessage om = (ObjectMessage) message;
        int typeParam;
        try {
            // An unreadable property is reported as GET_MESSAGE_OBJECT, and the message is not
            // passed on.
            typeParam = om.getIntProperty("TYPE_PARAM");
        } catch (JMSException e) {
            errors.showError(new ProcedureListenerException(ProcedureListenerErrors.GET_MESSAGE_OBJECT, e));
            return;
        }
        if (typeParam == MessageConsts.DIALOG) {
            MessageConsts.DialogMessage dialogMessage;
            try {
                dialogMessage = (MessageConsts.DialogMessage) om.getObject();
            } catch (JMSException e) {
                errors.showError(new ProcedureListenerException(ProcedureListenerErrors.GET_MESSAGE_OBJECT, e));
                return;
            }
            // Uses the owner from the per-call context, so the dialog follows whichever window
            // context the chain was given.
            final MessageConsts.DialogAnswer answer = ButtonDialog.showDialog(context.getOwner(), dialogMessage);
            try {
                ObjectMessage answerMessage = mi.createObjectMessage();
                answerMessage.setStringProperty("TYPE_CONSUMER", "ASK");
                // A null answer is reported as CANCEL with no object attached. Any other answer
                // goes back as DIALOG_ANSWER with the answer as payload.
                if (answer == null) {
                    answerMessage.setIntProperty("TYPE_PARAM", MessageConsts.CANCEL);
                } else {
                    answerMessage.setIntProperty("TYPE_PARAM", MessageConsts.DIALOG_ANSWER);
                    answerMessage.setObject(answer);
                }
                mi.sendMessage(answerMessage);
            } catch (JMSException e) {
                // Send failures are reported with SEND_MESSAGE, and the server then gets no reply
                // from this listener.
                errors.showError(new ProcedureListenerException(ProcedureListenerErrors.SEND_MESSAGE, e));
            }
        } else {
            final ClientMessageListener next = getNext();
            if (next != null) {
                next.onMessage(message, mi, context);
            }
        }
    }
}
