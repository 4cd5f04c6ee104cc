/*
 * Declares the whole server-side messaging contract of a procedure, joining MessagesInterface,
 * ShowDialog and ProgressController with question, file, progress, message and post-processing
 * calls. In MessagesImpl, the ask calls block until the client answers or the process is stopped.
 * Post-processing actions accumulate until sendPostProcess, and sendFinish ends the conversation
 * and closes the connection, so it must come last.
 */
package com.galsavex.wc.jms.messages;

import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.procedure.wizard.WizardModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;

import org.jetbrains.annotations.NotNull;

/**
 * Сообщения процедуры клиенту на стороне сервера: параметры, диалоги, файлы, прогрессы,
 * сообщения и пост-обработка результата.
 */
public interface MessagesServer extends MessagesInterface, ShowDialog, ProgressController {

    /**
     * The same progresses as getIDs, given as plain int values.
     */
    @NotNull
    Set<Integer> getProgressIDs() throws MessageException;

    /**
     * Parameters accumulate until askParameters sends them in one request.
     */
    void addProcParameter(@NotNull ProcParameter parameter);

    void clearParametersList();

    /**
     * Спросить пользователя; отмена дает CANCEL.
     */
    @NotNull
    MessageConsts.DialogAnswer askDialog(@NotNull String title, @NotNull String description, @NotNull String checkText,
            @NotNull Set<MessageConsts.DialogAnswer> buttons) throws JMSException;

    /**
     * Спросить значения накопленных параметров.
     *
     * @param replace очистить список параметров после ответа
     * @return значения по именам параметров, null - ввод отменен
     */
    Map<String, Object> askParameters(boolean replace) throws JMSException;

    /**
     * Same as askParameters(true), so the list is emptied afterwards.
     */
    Map<String, Object> askParameters() throws JMSException;

    /**
     * Returns when the model reports its last page done or the user cancels; a cancel sets the
     * stop flag instead of throwing.
     */
    void askWizard(WizardModel model) throws JMSException;

    /**
     * Показать диалог процедуры; null, если пользователь его отменил, иначе статус и данные диалога.
     */
    Object[] askUIDialog(@NotNull String dialogClass, Serializable data, Serializable dataContext) throws JMSException;

    /**
     * Each file call returns a stream to or from the client, or null when the client cancels or
     * declines.
     */
    OutputStream saveFileToDir(Object dirRef, String fileName) throws JMSException, IOException;

    OutputStream saveFile(Object fileRef) throws JMSException, IOException;

    InputStream loadFile(Object fileRef) throws JMSException, IOException;

    /**
     * Returns the new progress's int id, which the int-based progress calls take.
     */
    Integer sendProgressDescriptor(@NotNull String description, int max) throws MessageException;

    Integer sendProgressDescriptor(@NotNull String description) throws MessageException;

    void sendProgressValue(int id, int value) throws MessageException;

    void sendProgressInc(int id, int value) throws MessageException;

    void sendProgressDescriptorClose(@NotNull Integer id) throws MessageException;

    void sendProgressDescriptorClose(int id) throws MessageException;

    @NotNull
    ProgressController getProgressController();

    void sendErrorMessage(@NotNull Serializable errorMessage) throws JMSException;

    void sendErrorMessage(@NotNull Throwable throwable) throws JMSException;

    /**
     * Sends the throwable itself, or its cause chain as text when sending the object throws a
     * runtime exception.
     */
    void sendExceptionMessage(@NotNull Throwable throwable) throws JMSException;

    void sendWarningMessage(@NotNull Serializable warningMessage) throws JMSException;

    void sendMessage(@NotNull Serializable message) throws JMSException;

    void sendSpatialData(@NotNull Serializable data) throws JMSException;

    /**
     * Sends all queued post-processing in one message and empties the queue; nothing is sent when
     * the queue is empty.
     */
    void sendPostProcess() throws JMSException, IOException;

    void addPostProcessShow(@NotNull String message);

    void addPostProcessShow(@NotNull String message, Object result);

    void addPostProcessSaveFile(@NotNull String fileName, byte[] data, String[] ext, @NotNull String descr) throws IOException;

    /**
     * Adds the file to the last save entry that has no data of its own, or starts a new entry.
     */
    void addPostProcessAppendFile(@NotNull String fileName, byte[] data) throws IOException;

    void addPostProcessRefresh(@NotNull Object factDscrId, @NotNull Object bankId);

    void addPostProcessRefreshLayer(@NotNull Object layerId, @NotNull Object bankId, @NotNull Object modelId);

    void addPostProcessShowGraphicObject(@NotNull Object modelId, @NotNull Object bankId, @NotNull Object layerId, Object graphId);

    /**
     * Merges the ids into an existing entry for the same model, bank and layer.
     */
    void addPostProcessShowGraphicObjects(@NotNull Object modelId, @NotNull Object bankId, @NotNull Object layerId, List<Object> graphIds);

    void addPostProcessOpenFactDscr(@NotNull Object factDscrId, @NotNull Object bankId);

    void addStatistic(String key, Object data) throws JMSException;

    /**
     * Must be the last call, because it closes the connection even when the send fails.
     */
    void sendFinish() throws JMSException;

    /**
     * Set by a client cancel or by a cancelled wizard; once it is set, a waiting ask returns null
     * after its next empty receive.
     */
    boolean isStopProcess();

    void setStopProcess(boolean stopProcess);

    void close();

    String getUid();
}
