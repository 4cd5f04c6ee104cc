/*
 * Carries a server-side procedure's conversation with its client over two JMS queues, stamping
 * every outgoing message with the process UID. The constructor opens one connection with two
 * sessions. The main session sends messages and, through ask, waits for client answers. The second
 * session only listens for cancel requests and raises the volatile stopProcess flag, which ask and
 * callers poll. Question methods such as askParameters, askDialog or loadFile all go through ask
 * and then check the answer type with isAnswer. Post-processing actions are queued and sent
 * together by sendPostProcess, and sendFinish is the last call, closing the connection.
 */
package com.galsavex.wc.jms.messages;

import com.galsavex.wc.jms.PostProcess;
import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.procedure.wizard.WizardModel;
import com.galsavex.wc.procedure.wizard.common.WizardAnswer;
import com.galsavex.wc.util.id.ProcessId;
import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamClient;
import com.healthmarketscience.rmiio.RemoteOutputStream;
import com.healthmarketscience.rmiio.RemoteOutputStreamClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.jetbrains.annotations.NotNull;

/**
 * Сообщения процедуры клиенту через очереди сессии. Сообщения клиенту идут в очередь "от сервера"
 * со свойством UID; ответы клиента (TYPE_CONSUMER = ASK) и его отмена (TYPE_CONSUMER = LISTENER)
 * приходят в очередь "к серверу" с тем же UID.
 */
public class MessagesImpl implements MessagesServer {
    /**
     * Process UID put into every outgoing message and matched by the selectors that pick answers
     * and cancels for this process.
     */
    private final String uid;
    /**
     * Answer wait interval in milliseconds, passed to each receive in ask; zero or a negative
     * value means each receive waits with no limit.
     */
    private final int timeout;
    /**
     * Set to null by close, so a repeated close does nothing.
     */
    private Connection conn;
    /** Сессия отправки и ожидания ответов */
    private Session sess;
    /**
     * Sends to the from-server queue on the main session; sendMessage stamps the UID before each
     * send.
     */
    private MessageProducer producer;
    private Queue queueToServer;
    /**
     * Written by the cancel listener's thread and read by ask and by callers, hence volatile; once
     * true, ask gives up after its next empty receive.
     */
    private volatile boolean stopProcess = false;
    /**
     * Parameters gathered by addProcParameter until askParameters sends them all in one request.
     */
    private final List<ProcParameter> parameters = new ArrayList<ProcParameter>();
    /**
     * Post-processing actions queued by the addPostProcess methods, then sent and emptied by
     * sendPostProcess.
     */
    private final List<PostProcess> postProcesses = new ArrayList<PostProcess>();
    /**
     * Built with this instance as its argument; every progress method below delegates to it.
     */
    private final ProgressControllerMessages progressController = new ProgressControllerMessages(this);

    /**
     * @param queueFromServer имя очереди сообщений клиенту
     * @param queueToServer   имя очереди ответов клиента
     * @param procId          идентификатор процесса, он же UID сообщений
     * @param timeout         интервал ожидания ответа, мс
     */
    public MessagesImpl(String queueFromServer, String queueToServer, ProcessId procId, int timeout) throws JMSException {
        // Looks the factory up through JNDI and uses the string form of the process id as the UID.
        this(lookupFactory(), queueFromServer, queueToServer, String.valueOf(procId), timeout);
    }

    protected MessagesImpl(@NotNull ConnectionFactory factory, String queueFromServer, String queueToServer, @NotNull String uid,
            int timeout) throws JMSException {
        this.uid = uid;
        this.timeout = timeout;
        conn = factory.createConnection();
        // If any setup step below throws, the catch closes the connection before rethrowing, so a
        // failed constructor leaves no connection open.
        try {
            // Non-transacted and auto-acknowledged, so an answer is acknowledged as soon as
            // receive hands it over.
            sess = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // Сообщения клиенту не устаревают: клиент читает их в том же потоке, в котором показывает свои диалоги.
            producer = sess.createProducer(sess.createQueue(queueFromServer));
            this.queueToServer = sess.createQueue(queueToServer);
            // Отмена приходит в любой момент, поэтому ее слушает отдельная сессия.
            final Session cancelSess = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The cancel acknowledgement goes out through the listener's own session, because a
            // JMS session must not be used from two threads at once.
            final MessageProducer ackProducer = cancelSess.createProducer(cancelSess.createQueue(queueFromServer));
            // Only messages with this UID and consumer type LISTENER reach the listener; answers
            // to questions carry the ASK type and are taken by ask instead.
            final MessageConsumer cancelConsumer = cancelSess.createConsumer(this.queueToServer,
                    selector(MessageConsts.CONSUMER_LISTENER));
            cancelConsumer.setMessageListener(new MessageListener() {
                public void onMessage(Message message) {
                    try {
                        // Other message types reaching the listener are ignored. A CANCEL sets the
                        // stop flag first and is then confirmed with CANCEL_ACK carrying the same
                        // UID.
                        if (message.getIntProperty(MessageConsts.TYPE_PARAM) == MessageConsts.CANCEL) {
                            stopProcess = true;
                            ObjectMessage ack = cancelSess.createObjectMessage();
                            ack.setIntProperty(MessageConsts.TYPE_PARAM, MessageConsts.CANCEL_ACK);
                            ack.setStringProperty(MessageConsts.UID, MessagesImpl.this.uid);
                            ackProducer.send(ack);
                        }
                    } catch (JMSException e) {
                        // A failure to read or acknowledge is only printed, and the stop flag may
                        // already be set.
                        e.printStackTrace();
                    }
                }
            });
            // No message reaches the listener or the consumers created in ask before the
            // connection is started.
            conn.start();
        } catch (JMSException e) {
            conn.close();
            throw e;
        }
    }

    /**
     * Resolves the factory under the JNDI name ConnectionFactory and turns a NamingException into
     * a JMSException that holds it both as linked exception and as cause.
     */
    protected static ConnectionFactory lookupFactory() throws JMSException {
        try {
            return (ConnectionFactory) new InitialContext().lookup("ConnectionFactory");
        } catch (NamingException e) {
            JMSException je = new JMSException("Connection factory not found");
            je.setLinkedException(e);
            je.initCause(e);
            throw je;
        }
    }

    /**
     * Builds a message selector matching this UID and the given consumer type. Single quotes in
     * the UID are doubled, as selector string literals require, so a UID a'b appears in the
     * selector as 'a''b'.
     */
    private String selector(String consumerType) {
        return MessageConsts.UID + " = '" + uid.replace("'", "''") + "' AND " + MessageConsts.TYPE_CONSUMER + " = '"
                + consumerType + "'";
    }

    /**
     * Отослать запрос и дождаться ответа клиента.
     *
     * @return ответ или null, если процесс остановлен
     */
    protected ObjectMessage ask(Serializable request, int typeParam) throws JMSException {
        // The consumer lives only for one question, so no other asker's answers are held by it.
        MessageConsumer consumer = sess.createConsumer(queueToServer, selector(MessageConsts.CONSUMER_ASK));
        // The consumer is closed in the finally block whatever happens: answer, cancel or a failed
        // send.
        try {
            ObjectMessage message = createObjectMessage(request);
            message.setIntProperty(MessageConsts.TYPE_PARAM, typeParam);
            sendMessage(message);
            // Each receive waits up to timeout ms. An empty result ends the wait only when
            // stopProcess is set; otherwise the loop receives again. With timeout 0 or less,
            // receive(0) blocks until a message arrives.
            while (true) {
                Message answer = consumer.receive(timeout > 0 ? timeout : 0);
                if (answer != null) {
                    // Any message matching the selector is returned as the answer; callers check
                    // its type with isAnswer.
                    return (ObjectMessage) answer;
                }
                if (stopProcess) {
                    return null;
                }
            }
        } finally {
            consumer.close();
        }
    }

    /**
     * False for a null answer (a stopped ask), for a message without TYPE_PARAM, or for a message
     * of another type; the existence check comes before getIntProperty.
     */
    private static boolean isAnswer(ObjectMessage answer, int typeParam) throws JMSException {
        return answer != null && answer.propertyExists(MessageConsts.TYPE_PARAM)
                && answer.getIntProperty(MessageConsts.TYPE_PARAM) == typeParam;
    }

    /**
     * Wraps the object in a message of the given type and sends it with the UID; all one-way
     * messages use it.
     */
    private void send(Serializable object, int typeParam) throws JMSException {
        ObjectMessage message = createObjectMessage(object);
        message.setIntProperty(MessageConsts.TYPE_PARAM, typeParam);
        sendMessage(message);
    }

    public ObjectMessage createObjectMessage(Serializable serializable) throws JMSException {
        return sess.createObjectMessage(serializable);
    }

    public ObjectMessage createObjectMessage() throws JMSException {
        return sess.createObjectMessage();
    }

    /**
     * Overwrites any UID already on the message, so everything sent through this instance carries
     * its own UID.
     */
    public void sendMessage(@NotNull Message message) throws JMSException {
        message.setStringProperty(MessageConsts.UID, uid);
        producer.send(message);
    }

    public String getUid() {
        return uid;
    }

    public void addProcParameter(@NotNull ProcParameter parameter) {
        parameters.add(parameter);
    }

    public void clearParametersList() {
        parameters.clear();
    }

    /**
     * Sends a copy of the parameter list, so clearing the list afterwards cannot change what was
     * sent. A stopped process, or an answer whose type is not PARAMETERS_ANSWER, yields null.
     */
    public Map<String, Object> askParameters(boolean replace) throws JMSException {
        try {
            ObjectMessage answer = ask(new ArrayList<ProcParameter>(parameters), MessageConsts.PARAMETERS);
            if (!isAnswer(answer, MessageConsts.PARAMETERS_ANSWER)) {
                return null;
            }
            //noinspection unchecked
            return (Map<String, Object>) answer.getObject();
        } finally {
            // With replace set, the list is emptied whether the ask was answered, stopped or
            // threw.
            if (replace) {
                clearParametersList();
            }
        }
    }

    /**
     * Defaults to replace, so the next request starts from an empty list.
     */
    public Map<String, Object> askParameters() throws JMSException {
        return askParameters(true);
    }

    @NotNull
    public MessageConsts.DialogAnswer askDialog(@NotNull String title, @NotNull String description, @NotNull String checkText,
            @NotNull Set<MessageConsts.DialogAnswer> buttons) throws JMSException {
        // A stopped process or an unexpected answer type counts as CANCEL, which keeps the result
        // non-null.
        ObjectMessage answer = ask(new MessageConsts.DialogMessage(title, description, checkText, buttons), MessageConsts.DIALOG);
        if (!isAnswer(answer, MessageConsts.DIALOG_ANSWER)) {
            return MessageConsts.DialogAnswer.CANCEL;
        }
        return (MessageConsts.DialogAnswer) answer.getObject();
    }

    /**
     * Показывает на клиенте диалог процедуры dialogClass с ее данными и контекстом данных.
     *
     * @return статус закрытия диалога и его данные или null, если пользователь его отменил
     */
    public Object[] askUIDialog(@NotNull String dialogClass, Serializable data, Serializable dataContext) throws JMSException {
        // Sends the class name and both data objects as one array; the expected reply type is
        // DIALOG_ANSWER, the same as for askDialog.
        ObjectMessage answer = ask(new Object[]{dialogClass, data, dataContext}, MessageConsts.UI_DIALOG);
        if (!isAnswer(answer, MessageConsts.DIALOG_ANSWER)) {
            return null;
        }
        return (Object[]) answer.getObject();
    }

    /**
     * Проводит пользователя по страницам мастера; отмена мастера останавливает процесс.
     */
    public void askWizard(WizardModel model) throws JMSException {
        // Each pass shows the model's current page. A stop or a wrong answer type stops the whole
        // process. A forward answer passes the values to model.next, and the wizard ends when that
        // returns true. A back answer calls model.prev and shows the page again.
        while (true) {
            ObjectMessage answer = ask(model.getCurrentMessage(), MessageConsts.WIZARD_PARAMETERS);
            if (!isAnswer(answer, MessageConsts.WIZARD_PARAMETERS_ANSWER)) {
                setStopProcess(true);
                return;
            }
            WizardAnswer wizardAnswer = (WizardAnswer) answer.getObject();
            if (wizardAnswer.moveNext()) {
                if (model.next(wizardAnswer.getValues())) {
                    return;
                }
            } else {
                model.prev();
            }
        }
    }

    public OutputStream saveFileToDir(Object dirRef, String fileName) throws JMSException, IOException {
        ObjectMessage answer = ask(new Object[]{dirRef, fileName}, MessageConsts.SAVE_DIR);
        // A correct answer with a null object means the client declined, and it gives null just
        // like a stop. Otherwise the remote stream is wrapped into a local OutputStream whose
        // writes go to the client.
        if (!isAnswer(answer, MessageConsts.ASK_SAVE_DIR) || answer.getObject() == null) {
            return null;
        }
        return RemoteOutputStreamClient.wrap((RemoteOutputStream) answer.getObject());
    }

    public OutputStream saveFile(Object fileRef) throws JMSException, IOException {
        ObjectMessage answer = ask(new Object[]{fileRef}, MessageConsts.SAVE_FILE);
        // Same answer handling as saveFileToDir, with its own request and answer types.
        if (!isAnswer(answer, MessageConsts.ASK_SAVE_FILE) || answer.getObject() == null) {
            return null;
        }
        return RemoteOutputStreamClient.wrap((RemoteOutputStream) answer.getObject());
    }

    public InputStream loadFile(Object fileRef) throws JMSException, IOException {
        ObjectMessage answer = ask(new Object[]{fileRef}, MessageConsts.LOAD_FILE);
        // Same handling again, but the remote input stream is wrapped so that reads pull data from
        // the client.
        if (!isAnswer(answer, MessageConsts.ASK_LOAD_FILE) || answer.getObject() == null) {
            return null;
        }
        return RemoteInputStreamClient.wrap((RemoteInputStream) answer.getObject());
    }

    @NotNull
    public ProgressController getProgressController() {
        return progressController;
    }

    public Progress newProgress(@NotNull String description) throws MessageException {
        return progressController.newProgress(description);
    }

    public Progress newProgress(@NotNull String description, int max) throws MessageException {
        return progressController.newProgress(description, max);
    }

    @NotNull
    public Progress getProgress(ProgressId id) throws MessageException {
        return progressController.getProgress(id);
    }

    public void close(ProgressId id) throws MessageException {
        progressController.close(id);
    }

    public Set<ProgressId> getIDs() throws MessageException {
        return progressController.getIDs();
    }

    @NotNull
    public Set<Integer> getProgressIDs() throws MessageException {
        Set<Integer> ids = new HashSet<Integer>();
        // Unwraps each ProgressId to its int value into a new set, so changing the result does not
        // affect the controller.
        for (ProgressId id : progressController.getIDs()) {
            ids.add(id.getIntValue());
        }
        return ids;
    }

    public Integer sendProgressDescriptor(@NotNull String description, int max) throws MessageException {
        // Creates the progress and returns only its int id, which the int-based methods below wrap
        // back into a ProgressId.
        return progressController.newProgress(description, max).getId().getIntValue();
    }

    public Integer sendProgressDescriptor(@NotNull String description) throws MessageException {
        return progressController.newProgress(description).getId().getIntValue();
    }

    public void sendProgressValue(int id, int value) throws MessageException {
        progressController.getProgress(new ProgressId(id)).setValue(value);
    }

    public void sendProgressInc(int id, int value) throws MessageException {
        progressController.getProgress(new ProgressId(id)).setInc(value);
    }

    public void sendProgressDescriptorClose(@NotNull Integer id) throws MessageException {
        sendProgressDescriptorClose(id.intValue());
    }

    public void sendProgressDescriptorClose(int id) throws MessageException {
        progressController.getProgress(new ProgressId(id)).close();
    }

    public void sendErrorMessage(@NotNull Serializable errorMessage) throws JMSException {
        send(errorMessage, MessageConsts.ERROR);
    }

    public void sendErrorMessage(@NotNull Throwable throwable) throws JMSException {
        // Only the message text is sent; String.valueOf turns a missing message into the text null
        // rather than a null payload.
        send(String.valueOf(throwable.getLocalizedMessage()), MessageConsts.ERROR);
    }

    /**
     * Ошибка, которую нельзя сериализовать (ошибка скрипта BeanShell держит его стек вызовов),
     * уходит текстом своих причин, и клиент показывает его сообщением.
     */
    public void sendExceptionMessage(@NotNull Throwable throwable) throws JMSException {
        // The throwable itself is tried first, so the client gets the whole object when it can be
        // sent.
        try {
            send(throwable, MessageConsts.THROWABLE);
        } catch (RuntimeException e) {
            StringBuilder text = new StringBuilder();
            // Walks the cause chain and stops when a cause is missing or is the exception itself.
            // An exception with one cause gives its own toString, a newline, and then the cause's
            // toString.
            for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
                text.append(text.length() == 0 ? "" : "\n").append(t);
            }
            // Sent under the same THROWABLE type as the object form; if this send fails too, its
            // JMSException reaches the caller.
            send(text.toString(), MessageConsts.THROWABLE);
        }
    }

    public void sendWarningMessage(@NotNull Serializable warningMessage) throws JMSException {
        send(warningMessage, MessageConsts.WARNING);
    }

    public void sendMessage(@NotNull Serializable message) throws JMSException {
        send(message, MessageConsts.MESSAGE);
    }

    public void sendSpatialData(@NotNull Serializable data) throws JMSException {
        send(data, MessageConsts.SPATIAL_DATA);
    }

    /**
     * Отсылает накопленную пост-обработку одним сообщением и очищает ее.
     */
    public void sendPostProcess() throws JMSException, IOException {
        // Nothing is sent when no action is queued.
        if (postProcesses.isEmpty()) {
            return;
        }
        for (PostProcess pp : postProcesses) {
            // SaveFile entries with null data are the ones addPostProcessAppendFile adds files to;
            // closeZip is called on each of them before the list is sent.
            if (pp instanceof PostProcess.SaveFile && ((PostProcess.SaveFile) pp).getData() == null) {
                ((PostProcess.SaveFile) pp).closeZip();
            }
        }
        // The copy is sent after the field is cleared, so the next step starts a fresh list; if
        // the send fails, the queued actions are not kept.
        ArrayList<PostProcess> list = new ArrayList<PostProcess>(postProcesses);
        postProcesses.clear();
        send(list, MessageConsts.POST_PROCESSES);
    }

    public void addPostProcessShow(@NotNull String message) {
        postProcesses.add(new PostProcess.ShowResult(message));
    }

    public void addPostProcessShow(@NotNull String message, Object result) {
        postProcesses.add(new PostProcess.ShowResult(message, result));
    }

    public void addPostProcessSaveFile(@NotNull String fileName, byte[] data, String[] ext, @NotNull String descr) throws IOException {
        postProcesses.add(new PostProcess.SaveFile(data, fileName, ext, descr));
    }

    /**
     * Добавляет файл в архив последнего сохраняемого файла, а если его нет - начинает новый.
     */
    public void addPostProcessAppendFile(@NotNull String fileName, byte[] data) throws IOException {
        // Searches from the end, so the file joins the most recently queued SaveFile whose data is
        // null.
        for (int i = postProcesses.size() - 1; i >= 0; i--) {
            PostProcess pp = postProcesses.get(i);
            if (pp instanceof PostProcess.SaveFile && ((PostProcess.SaveFile) pp).getData() == null) {
                ((PostProcess.SaveFile) pp).addFile(data, fileName);
                return;
            }
        }
        // When no such entry exists, a new SaveFile is queued. Its only extension is the part
        // after the last dot and its description is the file name: report.csv gives {csv}, and
        // README gives an empty array.
        int dot = fileName.lastIndexOf('.');
        String[] ext = dot < 0 ? new String[0] : new String[]{fileName.substring(dot + 1)};
        postProcesses.add(new PostProcess.SaveFile(data, fileName, ext, fileName));
    }

    public void addPostProcessRefresh(@NotNull Object factDscrId, @NotNull Object bankId) {
        postProcesses.add(new PostProcess.RefreshFactDscr(factDscrId, bankId));
    }

    public void addPostProcessRefreshLayer(@NotNull Object layerId, @NotNull Object bankId, @NotNull Object modelId) {
        postProcesses.add(new PostProcess.RefreshLayer(layerId, bankId, modelId));
    }

    public void addPostProcessShowGraphicObject(@NotNull Object modelId, @NotNull Object bankId, @NotNull Object layerId, Object graphId) {
        List<Object> ids = new ArrayList<Object>();
        ids.add(graphId);
        // A single id becomes a one-element list so that it can merge with other objects of the
        // same layer.
        addPostProcessShowGraphicObjects(modelId, bankId, layerId, ids);
    }

    /**
     * Объекты одного слоя собираются в одну пост-обработку.
     */
    public void addPostProcessShowGraphicObjects(@NotNull Object modelId, @NotNull Object bankId, @NotNull Object layerId, List<Object> graphIds) {
        // Only an existing entry equal in model, bank and layer is extended; otherwise a new entry
        // is queued. The comparison calls equals on the arguments, so they must not be null.
        for (PostProcess pp : postProcesses) {
            if (pp instanceof PostProcess.ShowGraphicObjects) {
                PostProcess.ShowGraphicObjects sgo = (PostProcess.ShowGraphicObjects) pp;
                if (modelId.equals(sgo.getModelId()) && bankId.equals(sgo.getBankId()) && layerId.equals(sgo.getLayerId())) {
                    sgo.addGraphicObjects(graphIds);
                    return;
                }
            }
        }
        postProcesses.add(new PostProcess.ShowGraphicObjects(modelId, bankId, layerId, graphIds));
    }

    public void addPostProcessOpenFactDscr(@NotNull Object factDscrId, @NotNull Object bankId) {
        postProcesses.add(new PostProcess.OpenFactDscr(factDscrId, bankId));
    }

    public void addStatistic(String key, Object data) throws JMSException {
        // Statistics travel as a plain MESSAGE with the text key: data, for example rows: 42.
        sendMessage(key + ": " + data);
    }

    /**
     * Последнее сообщение процесса: после него соединение закрывается.
     */
    public void sendFinish() throws JMSException {
        // The connection is closed even when the finish message fails to send, and the send
        // exception still propagates.
        try {
            // The FINISH message carries no object.
            send(null, MessageConsts.FINISH);
        } finally {
            close();
        }
    }

    public boolean isStopProcess() {
        return stopProcess;
    }

    public void setStopProcess(boolean stopProcess) {
        this.stopProcess = stopProcess;
    }

    /**
     * A second call finds conn null and does nothing; close errors are printed, not thrown.
     */
    public void close() {
        if (conn != null) {
            try {
                conn.close();
            } catch (JMSException e) {
                e.printStackTrace();
            } finally {
                conn = null;
            }
        }
    }

    /**
     * The show methods wrap the send methods and only print a JMSException, so callers never
     * handle it.
     */
    public void showError(@NotNull Throwable ex) {
        try {
            sendExceptionMessage(ex);
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }

    public void showError(@NotNull Throwable ex, @NotNull String message) {
        try {
            // The text goes first and the exception second, as two separate messages; if the first
            // send fails, the second is skipped.
            sendErrorMessage(message);
            sendExceptionMessage(ex);
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }

    public void showWarning(String message) {
        try {
            sendWarningMessage(message);
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }

    public void showMessage(String message) {
        try {
            sendMessage(message);
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }
}
