/*
 * Acts as one link in a chain of client message listeners. A message whose type is not a dialog
 * request goes to the next listener, if there is one. A dialog request is unpacked, its dialog
 * class is created by reflection and shown through DialogManipulatorExt, and an answer message is
 * always sent back. The answer holds the status and data, or is marked cancel when the dialog was
 * cancelled or failed. Errors, including a failed send or a message that is not an ObjectMessage,
 * go to the window's error display and do not propagate.
 */
package com.galsavex.wc.swing.procedure;

import com.galsavex.wc.jms.AbstractClientMessageListener;
import com.galsavex.wc.jms.ClientMessageListener;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.jms.messages.ProgressControllerStopgap;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.procedure.context.common.DataContext;
import com.galsavex.wc.procedure.context.common.DataContextSemantic;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;

import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * Ждёт запроса диалога процедуры (TYPE_PARAM = UI_DIALOG: класс диалога, данные процедуры и ее
 * контекст данных), показывает диалог и отвечает его статусом и данными (DIALOG_ANSWER) или
 * отменой (CANCEL), если диалог закрыт отменой или не показан.
 */
public class UIDialogListener extends AbstractClientMessageListener {
    private final SessionInstanceInterface si;

    public UIDialogListener(ClientMessageListener next, SessionInstanceInterface si) {
        super(next);
        this.si = si;
    }

    @Override
    public void onMessage(Message message, MessagesInterface mi, WindowContext context) {
        try {
            ObjectMessage om = (ObjectMessage) message;
            if (om.getIntProperty(MessageConsts.TYPE_PARAM) != MessageConsts.UI_DIALOG) {
                ClientMessageListener next = getNext();
                if (next != null) {
                    next.onMessage(message, mi, context);
                }
                return;
            }
            // result stays null if show throws, so the finally block then reports CANCEL to the
            // procedure.
            Object[] result = null;
            try {
                result = show((Object[]) om.getObject(), mi, context);
            } finally {
                // The procedure waits for an answer, so it gets one even when the dialog fails.
                ObjectMessage answer = mi.createObjectMessage();
                answer.setStringProperty(MessageConsts.TYPE_CONSUMER, MessageConsts.CONSUMER_ASK);
                // A null result means the user cancelled or show failed; otherwise the answer
                // carries [status, data].
                answer.setIntProperty(MessageConsts.TYPE_PARAM, result == null ? MessageConsts.CANCEL : MessageConsts.DIALOG_ANSWER);
                answer.setObject(result);
                mi.sendMessage(answer);
            }
        } catch (Exception e) {
            context.getErrors().showError(e);
        }
    }

    private Object[] show(Object[] request, MessagesInterface mi, WindowContext context) throws Exception {
        // The request array is [dialog class name, data for the dialog, DataContext]. The context
        // is read first because the dialog context is built before the dialog itself.
        DataContext dc = (DataContext) request[2];
        // A plain DataContext is copied into a DataContextSemantic with the same model, bank, fact
        // description and filter; the two other arguments are passed as null.
        DataContextSemantic dataContext = dc instanceof DataContextSemantic ? (DataContextSemantic) dc
                : new DataContextSemantic(dc.getModelId(), dc.getBankId(), dc.getFactDscrId(), null, null, dc.getFilter());
        ClientDialogContext ctx = new ClientDialogContext(si, dataContext, ProgressControllerStopgap.STOPGAP);
        @SuppressWarnings("unchecked")
        ComponentUIDialog<Object> dialog = (ComponentUIDialog<Object>) Class.forName((String) request[0])
                .getDeclaredConstructor().newInstance();
        int status = DialogManipulatorExt.show(context.getOwner(), dialog, context, mi, ctx, request[1]);
        if (status == DialogManipulatorExt.STATUS_CANCEL) {
            return null;
        }
        // Any status other than cancel comes back together with whatever the dialog returns from
        // getAdditionData.
        return new Object[]{status, dialog.getAdditionData()};
    }
}
