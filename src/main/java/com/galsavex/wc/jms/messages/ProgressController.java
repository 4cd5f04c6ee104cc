/*
 * Defines a contract for creating progresses, looking them up by ProgressId and closing them.
 * Among the shown implementations, one sends messages, one delays sends, and one does nothing.
 * getIDs returns the ids currently held.
 */
package com.galsavex.wc.jms.messages;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Интерфейс для контроллера-обработчика Progress
 */
public interface ProgressController {

    Progress newProgress(@NotNull String description) throws MessageException;

    Progress newProgress(@NotNull String description, int max) throws MessageException;

    @NotNull
    Progress getProgress(ProgressId id) throws MessageException;

    void close(ProgressId id) throws MessageException;

    Set<ProgressId> getIDs() throws MessageException;
}
