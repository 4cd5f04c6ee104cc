/*
 * Provides a ProgressController that does nothing, as a single shared instance. Every creation or
 * lookup returns the same ProgressStopgap.STOPGAP, close ignores its id, and getIDs is always
 * empty, so nothing is ever tracked.
 */
package com.galsavex.wc.jms.messages;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ProgressControllerStopgap implements ProgressController {
    public static final ProgressController STOPGAP = new ProgressControllerStopgap();

    private ProgressControllerStopgap() {
    }

    public Progress newProgress(@NotNull String description) throws MessageException {
        return ProgressStopgap.STOPGAP;
    }

    public Progress newProgress(@NotNull String description, int max) throws MessageException {
        return ProgressStopgap.STOPGAP;
    }

    @NotNull
    public Progress getProgress(ProgressId id) throws MessageException {
        // Any id, including one never created, gives the shared no-op progress instead of a
        // MessageException.
        return ProgressStopgap.STOPGAP;
    }

    public void close(ProgressId id) throws MessageException {
    }

    public Set<ProgressId> getIDs() throws MessageException {
        return Collections.emptySet();
    }
}
