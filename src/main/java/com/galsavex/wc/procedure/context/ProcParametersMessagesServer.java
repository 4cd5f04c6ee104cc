/*
 * Wraps another MessagesServer and forwards every interface call unchanged to it. All state, such
 * as the parameter list, progress ids, the stop flag and the connection, therefore lives in the
 * wrapped object, and this class holds only the reference. The one addition is showError(String),
 * which sends the text as an error message and swallows a JMSException after printing its stack
 * trace. This lets a procedure context report an error without a checked exception.
 * ProcedureContextImpl builds one of these around a MessagesImpl or around a server handed to
 * setMessages, and closes it in cleanContext.
 */
package com.galsavex.wc.procedure.context;

import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.jms.messages.MessageException;
import com.galsavex.wc.jms.messages.MessagesServer;
import com.galsavex.wc.jms.messages.Progress;
import com.galsavex.wc.jms.messages.ProgressController;
import com.galsavex.wc.jms.messages.ProgressId;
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
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.jetbrains.annotations.NotNull;

/**
 * Сообщения процедуры: передает все вызовы серверу сообщений процесса и добавляет показ ошибки
 * одним текстом, которым контекст сообщает об ошибке процедуры.
 */
public class ProcParametersMessagesServer implements MessagesServer {
    /**
     * The server every call is forwarded to. It is final and set once, so a wrapper is tied to a
     * single wrapped server for its whole life.
     */
    @NotNull
    private final MessagesServer messages;

    /**
     * Does no checking or copying: the given server is used as is, so closing it elsewhere also
     * closes what this wrapper talks to.
     */
    public ProcParametersMessagesServer(@NotNull MessagesServer messages) {
        this.messages = messages;
    }

    /**
     * Показать текст ошибки процедуры.
     */
    public void showError(@NotNull String message) {
        // Unlike the other methods, this one declares no checked exception. A failed send is
        // printed to standard error and the call returns normally, so the caller never learns that
        // the text was not delivered.
        try {
            // A String argument resolves to the sendErrorMessage(Serializable) overload of the
            // wrapped server, since String is Serializable and not a Throwable.
            messages.sendErrorMessage(message);
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both views of progress ids, getProgressIDs with Integer values and getIDs with ProgressId
     * values, are answered entirely by the wrapped server.
     */
    @NotNull
    public Set<Integer> getProgressIDs() throws MessageException {
        return messages.getProgressIDs();
    }

    public void addProcParameter(@NotNull ProcParameter parameter) {
        messages.addProcParameter(parameter);
    }

    public void clearParametersList() {
        messages.clearParametersList();
    }

    @NotNull
    public MessageConsts.DialogAnswer askDialog(@NotNull String title, @NotNull String description, @NotNull String checkText, @NotNull Set<MessageConsts.DialogAnswer> buttons) throws JMSException {
        return messages.askDialog(title, description, checkText, buttons);
    }

    public Map<String, Object> askParameters(boolean replace) throws JMSException {
        return messages.askParameters(replace);
    }

    public Map<String, Object> askParameters() throws JMSException {
        return messages.askParameters();
    }

    public void askWizard(WizardModel model) throws JMSException {
        messages.askWizard(model);
    }

    public Object[] askUIDialog(@NotNull String dialogClass, Serializable data, Serializable dataContext) throws JMSException {
        return messages.askUIDialog(dialogClass, data, dataContext);
    }

    public OutputStream saveFileToDir(Object dirRef, String fileName) throws JMSException, IOException {
        return messages.saveFileToDir(dirRef, fileName);
    }

    public OutputStream saveFile(Object fileRef) throws JMSException, IOException {
        return messages.saveFile(fileRef);
    }

    public InputStream loadFile(Object fileRef) throws JMSException, IOException {
        return messages.loadFile(fileRef);
    }

    public Integer sendProgressDescriptor(@NotNull String description, int max) throws MessageException {
        return messages.sendProgressDescriptor(description, max);
    }

    public Integer sendProgressDescriptor(@NotNull String description) throws MessageException {
        return messages.sendProgressDescriptor(description);
    }

    public void sendProgressValue(int id, int value) throws MessageException {
        messages.sendProgressValue(id, value);
    }

    public void sendProgressInc(int id, int value) throws MessageException {
        messages.sendProgressInc(id, value);
    }

    /**
     * Two close overloads exist so that both a boxed id returned by sendProgressDescriptor and a
     * plain int resolve without ambiguity. Each forwards with its own argument type, so the
     * wrapped server's matching overload is chosen.
     */
    public void sendProgressDescriptorClose(@NotNull Integer id) throws MessageException {
        messages.sendProgressDescriptorClose(id);
    }

    public void sendProgressDescriptorClose(int id) throws MessageException {
        messages.sendProgressDescriptorClose(id);
    }

    /**
     * Returns the wrapped server's controller itself, so progress reported through it belongs to
     * the wrapped server and not to a separate object.
     */
    @NotNull
    public ProgressController getProgressController() {
        return messages.getProgressController();
    }

    public void sendErrorMessage(@NotNull Serializable errorMessage) throws JMSException {
        messages.sendErrorMessage(errorMessage);
    }

    public void sendErrorMessage(@NotNull Throwable throwable) throws JMSException {
        messages.sendErrorMessage(throwable);
    }

    public void sendExceptionMessage(@NotNull Throwable throwable) throws JMSException {
        messages.sendExceptionMessage(throwable);
    }

    public void sendWarningMessage(@NotNull Serializable warningMessage) throws JMSException {
        messages.sendWarningMessage(warningMessage);
    }

    public void sendMessage(@NotNull Serializable message) throws JMSException {
        messages.sendMessage(message);
    }

    public void sendSpatialData(@NotNull Serializable data) throws JMSException {
        messages.sendSpatialData(data);
    }

    /**
     * This send and the addPostProcess calls below all reach the same wrapped object, so their
     * order and effect are decided there. This class keeps nothing between them.
     */
    public void sendPostProcess() throws JMSException, IOException {
        messages.sendPostProcess();
    }

    public void addPostProcessShow(@NotNull String message) {
        messages.addPostProcessShow(message);
    }

    public void addPostProcessShow(@NotNull String message, Object result) {
        messages.addPostProcessShow(message, result);
    }

    public void addPostProcessSaveFile(@NotNull String fileName, byte[] data, String[] ext, @NotNull String descr) throws IOException {
        messages.addPostProcessSaveFile(fileName, data, ext, descr);
    }

    public void addPostProcessAppendFile(@NotNull String fileName, byte[] data) throws IOException {
        messages.addPostProcessAppendFile(fileName, data);
    }

    public void addPostProcessRefresh(@NotNull Object factDscrId, @NotNull Object bankId) {
        messages.addPostProcessRefresh(factDscrId, bankId);
    }

    public void addPostProcessRefreshLayer(@NotNull Object layerId, @NotNull Object bankId, @NotNull Object modelId) {
        messages.addPostProcessRefreshLayer(layerId, bankId, modelId);
    }

    public void addPostProcessShowGraphicObject(@NotNull Object modelId, @NotNull Object bankId, @NotNull Object layerId, Object graphId) {
        messages.addPostProcessShowGraphicObject(modelId, bankId, layerId, graphId);
    }

    public void addPostProcessShowGraphicObjects(@NotNull Object modelId, @NotNull Object bankId, @NotNull Object layerId, List<Object> graphIds) {
        messages.addPostProcessShowGraphicObjects(modelId, bankId, layerId, graphIds);
    }

    public void addPostProcessOpenFactDscr(@NotNull Object factDscrId, @NotNull Object bankId) {
        messages.addPostProcessOpenFactDscr(factDscrId, bankId);
    }

    public void addStatistic(String key, Object data) throws JMSException {
        messages.addStatistic(key, data);
    }

    public void sendFinish() throws JMSException {
        messages.sendFinish();
    }

    /**
     * The stop flag is read and written on the wrapped server, so a stop set through any other
     * holder of that server is seen here too.
     */
    public boolean isStopProcess() {
        return messages.isStopProcess();
    }

    public void setStopProcess(boolean stopProcess) {
        messages.setStopProcess(stopProcess);
    }

    /**
     * Closes the wrapped server. ProcedureContextImpl.cleanContext calls this at the end of a run
     * and keeps its reference to this wrapper afterwards.
     */
    public void close() {
        messages.close();
    }

    public String getUid() {
        return messages.getUid();
    }

    public ObjectMessage createObjectMessage(Serializable serializable) throws JMSException {
        return messages.createObjectMessage(serializable);
    }

    public ObjectMessage createObjectMessage() throws JMSException {
        return messages.createObjectMessage();
    }

    public void sendMessage(@NotNull Message message) throws JMSException {
        messages.sendMessage(message);
    }

    /**
     * The Throwable overloads go to the wrapped server's own showError. Only the String overload
     * above is handled in this class.
     */
    public void showError(@NotNull Throwable ex) {
        messages.showError(ex);
    }

    public void showError(@NotNull Throwable ex, @NotNull String message) {
        messages.showError(ex, message);
    }

    public void showWarning(String message) {
        messages.showWarning(message);
    }

    public void showMessage(String message) {
        messages.showMessage(message);
    }

    /**
     * Progress objects are created, looked up and closed by the wrapped server. This wrapper adds
     * no bookkeeping of its own.
     */
    public Progress newProgress(@NotNull String description) throws MessageException {
        return messages.newProgress(description);
    }

    public Progress newProgress(@NotNull String description, int max) throws MessageException {
        return messages.newProgress(description, max);
    }

    @NotNull
    public Progress getProgress(ProgressId id) throws MessageException {
        return messages.getProgress(id);
    }

    public void close(ProgressId id) throws MessageException {
        messages.close(id);
    }

    public Set<ProgressId> getIDs() throws MessageException {
        return messages.getIDs();
    }
}
