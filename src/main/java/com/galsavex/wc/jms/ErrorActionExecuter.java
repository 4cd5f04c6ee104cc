/*
 * Decides what happens after a procedure step fails. Two marker exceptions pass straight through.
 * Any other error is recorded and described to the server, and the user is asked whether to go on.
 * Continuing returns normally, while stopping throws StopProcedureException. A YES_TO_ALL answer
 * is remembered in this instance and silences later prompts that offer it, so the choice lasts as
 * long as the instance.
 */
package com.galsavex.wc.jms;

import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessagesServer;
import com.galsavex.wc.procedure.ErrorProcedureException;
import com.galsavex.wc.procedure.StopProcedureException;
import com.galsavex.wc.util.RetainException;
import com.galsavex.wc.wcexception.WCException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.jms.JMSException;

/**
 * Обрабатывает ошибки процедуры и спрашивает, продолжать ли выполнение.
 */
public class ErrorActionExecuter {

    /** Игнорировать весь оставшийся список ошибок */
    private boolean ignoreAllExceptions = false;

    /** Мессагер */
    private MessagesServer messages;

    /**
     * Инициализация.
     *
     * @param messages Мессагер.
     */
    public ErrorActionExecuter(MessagesServer messages) {
        this.messages = messages;
    }

    /**
     * Null until the first error is recorded; after that the same list grows with each call.
     */
    public List<Throwable> getErrors() {
        return errors;
    }

    /** Список ошибок */
    private List<Throwable> errors;

    /** Инициализация списка ошибок */
    private List<Throwable> newErrors() {
        if (errors == null) {
            errors = new ArrayList<Throwable>();
        }
        return errors;
    }

    /**
     * Обработчик ошибок.
     *
     * @param e Исключение.
     */
    public void errorAction(Throwable e) throws JMSException, StopProcedureException {
        errorAction(e, null);
    }

    /**
     * Обработчик ошибок.
     *
     * @param e      Исключение.
     * @param prefix Сообщение, выводимое перед текстом ошибки.
     */
    public void errorAction(Throwable e, String prefix) throws JMSException, StopProcedureException {
        errorAction(e, prefix, false);
    }

    /**
     * Обработчик ошибок.
     *
     * @param e             Исключение.
     * @param prefix        Сообщение, выводимое перед текстом ошибки.
     * @param showYesToAll  Показывать ли кнопку Да ко всем
     */
    public void errorAction(Throwable e, String prefix, boolean showYesToAll) throws JMSException, StopProcedureException {
        if (e instanceof ErrorProcedureException) {
            // ErrorProcedureException leaves wrapped in RetainException, and
            // StopProcedureException is rethrown as is. Neither is recorded or reported.
            throw new RetainException(e);
        }
        if (e instanceof StopProcedureException) {
            throw (StopProcedureException) e;
        }
        newErrors().add(e);
        e.printStackTrace();
        // The text joins the prefix, the error and at most two levels of cause with spaces. Each
        // part is a WCException's code message plus its detail in brackets, or else getMessage.
        // Example: prefix "Copy", message "A" and a WCException cause with code message "B" and
        // detail "d" give "Copy A B(d)".
        StringBuilder sb = new StringBuilder(100);
        if (prefix != null) {
            sb.append(prefix);
            sb.append(' ');
        }
        if (e instanceof WCException) {
            WCException ee = (WCException) e;
            sb.append(ee.getErrorCodeMessage());
            final String detailMessage = ee.getDetailMessage();
            if (detailMessage != null) {
                sb.append('(');
                sb.append(detailMessage);
                sb.append(')');
            }
        } else {
            // A null message appends the word null.
            sb.append(e.getMessage());
        }
        final Throwable cause = e.getCause();
        if (cause != null) {
            sb.append(' ');
            if (cause instanceof WCException) {
                WCException ee = (WCException) cause;
                sb.append(ee.getErrorCodeMessage());
                final String detailMessage = ee.getDetailMessage();
                if (detailMessage != null) {
                    sb.append('(');
                    sb.append(detailMessage);
                    sb.append(')');
                }
            } else {
                sb.append(cause.getMessage());
            }
            final Throwable cause2 = cause.getCause();
            if (cause2 != null) {
                sb.append(' ');
                if (cause2 instanceof WCException) {
                    WCException ee = (WCException) cause2;
                    sb.append(ee.getErrorCodeMessage());
                    final String detailMessage = ee.getDetailMessage();
                    if (detailMessage != null) {
                        sb.append('(');
                        sb.append(detailMessage);
                        sb.append(')');
                    }
                } else {
                    sb.append(cause2.getMessage());
                }
            }
        }
        // The error text goes to the server on every call, even when the prompt below is skipped.
        messages.sendErrorMessage(sb.toString());
        // The prompt is skipped only when this call offers YES_TO_ALL and the user already chose
        // it. A call without showYesToAll always prompts again.
        if (!(showYesToAll && ignoreAllExceptions)) {
            messages.sendExceptionMessage(e);
            final String dialogMessage;
            if (prefix == null) {
                dialogMessage = "Во время выполнения процедуры возникла ошибка. Продолжить выполнение?";
            } else {
                dialogMessage = prefix + " Продолжить выполнение?";
            }
            // Cloned so that adding YES_TO_ALL does not change the shared SET_YES_NO.
            final Set<MessageConsts.DialogAnswer> answers = MessageConsts.DialogAnswer.SET_YES_NO.clone();
            if (showYesToAll) {
                answers.add(MessageConsts.DialogAnswer.YES_TO_ALL);
            }
            final MessageConsts.DialogAnswer answer =
                    messages.askDialog("Ошибка при выполнении процедуры", dialogMessage, "для всех", answers);
            // YES continues, YES_TO_ALL continues and sets the flag, and every other answer stops
            // the procedure.
            switch (answer) {
                case YES:
                    break;
                case YES_TO_ALL:
                    ignoreAllExceptions = true;
                    break;
                default:
                    throw new StopProcedureException();
            }
        }
    }
}
