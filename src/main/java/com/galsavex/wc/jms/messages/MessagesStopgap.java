/*
 * Provides a MessagesServer that does nothing, as a single shared instance obtained through
 * getInstance. Most send and post-process methods ignore their arguments, the ask and file methods
 * return null, and progress methods go through ProgressControllerStopgap, so callers get a
 * progress that does nothing. A few operations throw instead: getProgressIDs, askDialog and both
 * createObjectMessage overloads.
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
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.jetbrains.annotations.NotNull;

public class MessagesStopgap implements MessagesServer {
    /**
     * The only instance. The private constructor makes getInstance the only way to obtain it.
     */
    private static final MessagesServer STOPGAP = new MessagesStopgap();

    private MessagesStopgap() {
    }

    @NotNull
    public Set<Integer> getProgressIDs() {
        // Throws an unchecked exception instead of returning an empty set.
        throw new UnsupportedOperationException("Operation getProgressIDs() not supported");
    }

    public void addProcParameter(@NotNull ProcParameter parameter) {

    }

    public void clearParametersList() {

    }

    @NotNull
    public MessageConsts.DialogAnswer askDialog(@NotNull String title, @NotNull String description, @NotNull String checkText, @NotNull Set<MessageConsts.DialogAnswer> buttons) throws JMSException {
        // No dialog is shown, and the @NotNull result leaves no answer to return, so callers
        // always get this JMSException and must handle it.
        throw new JMSException("Unexpected null-answer");
    }

    /**
     * Returns null rather than an empty map, so callers need a null check.
     */
    public Map<String, Object> askParameters(boolean replace) {
        return null;
    }

    public Map<String, Object> askParameters() {
        return null;
    }

    /**
     * A null result means there is no dialog outcome.
     */
    public Object[] askUIDialog(@NotNull String dialogClass, Serializable data, Serializable dataContext) {
        return null;
    }

    public void askWizard(WizardModel model) {

    }

    /**
     * All three stream methods return null, so callers must check the stream before writing to it
     * or reading from it.
     */
    public OutputStream saveFileToDir(Object dirRef, String fileName) {
        return null;
    }

    public OutputStream saveFile(Object fileRef) {
        return null;
    }

    public InputStream loadFile(Object fileRef) {
        return null;
    }

    /**
     * Always returns 0 as the descriptor id. The value and close methods that take such an id
     * ignore it.
     */
    public Integer sendProgressDescriptor(@NotNull String description, int max) {
        return 0;
    }

    public Integer sendProgressDescriptor(@NotNull String description) {
        return 0;
    }

    public void sendProgressValue(int id, int value) {

    }

    public void sendProgressInc(int id, int value) {

    }

    public void sendProgressDescriptorClose(@NotNull Integer id) {

    }

    /**
     * Whatever the description, the result is ProgressStopgap.STOPGAP, obtained through the
     * stopgap controller.
     */
    public Progress newProgress(@NotNull String description) throws MessageException {
        return getProgressController().newProgress(description);
    }

    public Progress newProgress(@NotNull String description, int max) throws MessageException {
        return getProgressController().newProgress(description, max);
    }

    @NotNull
    public Progress getProgress(ProgressId id) throws MessageException {
        // Returns the same no-op progress for any id, including one that was never created,
        // without throwing MessageException.
        return getProgressController().getProgress(id);
    }

    public void close(ProgressId id) throws MessageException {
        getProgressController().close(id);
    }

    /**
     * Always an empty set, because the stopgap controller tracks nothing.
     */
    public Set<ProgressId> getIDs() throws MessageException {
        return getProgressController().getIDs();
    }

    @NotNull
    public ProgressController getProgressController() {
        return ProgressControllerStopgap.STOPGAP;
    }

    public void sendProgressDescriptorClose(int id) {

    }

    public void sendErrorMessage(@NotNull Serializable errorMessage) {

    }

    public void sendErrorMessage(@NotNull Throwable throwable) {

    }

    public void sendExceptionMessage(@NotNull Throwable throwable) {

    }

    public void sendWarningMessage(@NotNull Serializable warningMessage) {

    }

    public void sendMessage(@NotNull Serializable message) {

    }

    public void sendSpatialData(@NotNull Serializable data) {

    }

    public void sendPostProcess() {

    }

    public void addPostProcessShow(@NotNull String message) {

    }

    public void addPostProcessShow(@NotNull String message, Object result) {

    }

    public void addPostProcessSaveFile(@NotNull String fileName, byte[] data, String[] ext, @NotNull String descr) throws IOException {

    }

    public void addPostProcessAppendFile(@NotNull String fileName, byte[] data) throws IOException {

    }

    public void addPostProcessRefresh(@NotNull Object factDscrId, @NotNull Object bankId) {

    }

    public void addPostProcessRefreshLayer(@NotNull Object layerId, @NotNull Object bankId, @NotNull Object modelId) {

    }

    public void addPostProcessShowGraphicObject(@NotNull Object modelId, @NotNull Object bankId, @NotNull Object layerId, Object graphId) {

    }

    public void addPostProcessShowGraphicObjects(@NotNull Object modelId, @NotNull Object bankId, @NotNull Object layerId, List<Object> graphIds) {

    }

    public void addPostProcessOpenFactDscr(@NotNull Object factDscrId, @NotNull Object bankId) {

    }

    public void addStatistic(String key, Object data) {

    }

    public void sendFinish() {

    }

    /**
     * Always false, and setStopProcess ignores its argument, so a process that polls this flag is
     * never asked to stop.
     */
    public boolean isStopProcess() {
        return false;
    }

    public void setStopProcess(boolean stopProcess) {

    }

    public void close() {

    }

    public String getUid() {
        return "";
    }

    /**
     * Unlike sendMessage, which silently ignores its message, both create methods throw, so code
     * that builds a JMS message first fails at this point.
     */
    public ObjectMessage createObjectMessage(Serializable object) {
        throw new UnsupportedOperationException("Operation createObjectMessage(Serializable obj) not supported");
    }

    public ObjectMessage createObjectMessage() {
        throw new UnsupportedOperationException("Operation createObjectMessage() not supported");
    }

    public void sendMessage(@NotNull Message message) {

    }

    @NotNull
    public static MessagesServer getInstance() {
        return STOPGAP;
    }

    public void showError(@NotNull Throwable throwable) {

    }

    public void showError(@NotNull Throwable throwable, @NotNull String msg) {

    }

    public void showWarning(String message) {

    }

    public void showMessage(String message) {

    }
}
