/*
 * Parameter asker whose UID decides which client listener receives the questions; all sending and
 * waiting is inherited from MessagesImpl.
 */
package com.galsavex.wc.jms.messages;

import com.galsavex.wc.util.id.ProcessId;

import javax.jms.JMSException;

import org.jetbrains.annotations.Nullable;

/**
 * Запрос параметров вне процедуры или внутри нее. Внутри процедуры вопросы идут с UID процесса
 * процедуры, и их принимает ее слушатель; без процесса (или в процессе пользователя
 * USER_PROCESS) - с UID слушателя по умолчанию.
 */
public class ProcParametersMessagesImpl extends MessagesImpl implements ProcParametersMessages {
    /**
     * @param queueFromServer имя очереди сообщений клиенту
     * @param queueToServer   имя очереди ответов клиента
     * @param parentProcessId процесс процедуры, в которой задаются вопросы, или null
     * @param processId       собственный идентификатор
     * @param timeout         интервал ожидания ответа, мс
     */
    public ProcParametersMessagesImpl(String queueFromServer, String queueToServer, @Nullable ProcessId parentProcessId,
            ProcessId processId, int timeout) throws JMSException {
        // A parent other than USER_PROCESS lends its own UID, so the questions join that
        // procedure's conversation. With no parent, or with USER_PROCESS, the UID is
        // DEFAULT_PERFIX_UID followed by this process id. The factory always comes from JNDI.
        super(lookupFactory(), queueFromServer, queueToServer,
                parentProcessId != null && !MessageConsts.USER_PROCESS.equals(parentProcessId)
                        ? String.valueOf(parentProcessId) : DEFAULT_PERFIX_UID + processId, timeout);
    }
}
