/*
 * Link in a chain of JMS message listeners that handles warnings and the warnings question during
 * a procedure, passing everything else to the next listener. Warning texts arriving as
 * SPATIAL_DATA are collected in a list and re-sent down the chain as WARNING messages. When a
 * parameter request asks for the warnings choice, the collected list is shown in a dialog, and the
 * user's pick or a cancel is sent back. The list is the state shared by these steps and is emptied
 * once an answer has been sent.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.jms.AbstractClientMessageListener;
import com.galsavex.wc.jms.ClientMessageListener;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.jms.parameters.ListParameter;
import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.procedure.ProcedureListenerErrors;
import com.galsavex.wc.procedure.ProcedureListenerException;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.jetbrains.annotations.Nullable;

public class StructureDBProcedureListener extends AbstractClientMessageListener {
    /**
     * The dialog is held through a SoftReference, so it is reused across requests yet can be freed
     * under memory pressure; it starts empty and is built on first use.
     */
    private Reference<CheckWarningsDialog> cwDialog = new SoftReference<CheckWarningsDialog>(null);
    /**
     * Warnings gathered since the last answered request; it grows with each String SPATIAL_DATA
     * payload and is cleared only after a reply is sent.
     */
    private List<String> warningsList = new ArrayList<String>();

    public StructureDBProcedureListener(@Nullable ClientMessageListener next) {
        super(next);
    }

    @Override
    public void onMessage(Message message, MessagesInterface mi, WindowContext context) {
        ObjectMessage m = (ObjectMessage) message;
        int objectType;
        Serializable o;
        try {
            objectType = m.getIntProperty("TYPE_PARAM");
            o = m.getObject();
        } catch (JMSException e) {
            // If the type or payload cannot be read, the message is dropped after reporting the error.
            context.getErrors().showError(new ProcedureListenerException(ProcedureListenerErrors.GET_MESSAGE_OBJECT, e));
            return;
        }
        switch (objectType) {
            case MessageConsts.SPATIAL_DATA:// warning text: collect it and pass it on as a warning
                // A payload that is not a String is not collected, but it is still forwarded as a
                // warning.
                if (o instanceof String)
                    warningsList.add((String) o);

                ClientMessageListener next = getNext();
                if (next != null) {
                    try {
                        // The warning is re-wrapped in a new message typed WARNING that carries
                        // the original UID property, so downstream listeners can match it to its
                        // source.
                        ObjectMessage message1 = mi.createObjectMessage(o);
                        message1.setIntProperty("TYPE_PARAM", MessageConsts.WARNING);
                        message1.setObjectProperty("UID", m.getStringProperty("UID"));
                        next.onMessage(message1, mi, context);
                    } catch (JMSException e) {
                        context.getErrors().showError(e);
                        return;
                    }
                }
                return;
            case MessageConsts.PARAMETERS:// parameter list; a single list parameter of value type -1 asks for the warnings choice
                List listParams = (List) o;
                CheckWarningsDialog warningsDialog2;
                if (listParams.size() == 1) {
                    ProcParameter parameter2 = (ProcParameter) listParams.get(0);
                    if (parameter2.getType() == ProcParameter.ParameterType.LIST && ((ListParameter) (Object) parameter2).getTypeValue() == -1) {
                        // If the soft reference was cleared or never set, a new dialog is built on
                        // the main frame and cached again.
                        warningsDialog2 = cwDialog.get();
                        if (warningsDialog2 == null) {
                            warningsDialog2 = new CheckWarningsDialog(Kernel.getInstance().getMainFrame());
                            cwDialog = new SoftReference<CheckWarningsDialog>(warningsDialog2);
                        }
                        // The reply is marked with TYPE_CONSUMER set to ASK, and its type is
                        // decided below from this result.
                        List res = warningsDialog2.work(warningsList);
                        try {
                            ObjectMessage messageForSend = mi.createObjectMessage();
                            messageForSend.setStringProperty("TYPE_CONSUMER", "ASK");
                            // A null or empty choice sends CANCEL with no payload.
                            if (res != null && res.size() != 0) {
                                // selected warnings are sent back
                                messageForSend.setIntProperty("TYPE_PARAM", MessageConsts.PARAMETERS_ANSWER);
                                HashMap parameters = new HashMap();
                                parameters.put("ListEvents", res);
                                messageForSend.setObject(parameters);
                            } else {
                                // nothing selected, abort
                                messageForSend.setIntProperty("TYPE_PARAM", MessageConsts.CANCEL);
                            }
                            mi.sendMessage(messageForSend);
                        } catch (JMSException e) {
                            context.getErrors().showError(new ProcedureListenerException(ProcedureListenerErrors.SEND_MESSAGE, e));
                            return;
                        }
                        // Clearing happens only after a successful send; if sending fails, the
                        // method returns early and the warnings stay for the next request.
                        warningsList.clear();
                        return;
                    }
                }
            // PARAMETERS messages not in the single LIST / -1 form fall through here and are forwarded
            // unchanged, like any other type.
            default:
                // This assigns the next variable declared in the SPATIAL_DATA case, which is in
                // scope for the whole switch block; the original message is forwarded untouched.
                next = getNext();
                if (next != null) {
                    next.onMessage(message, mi, context);
                }
        }
    }
}
