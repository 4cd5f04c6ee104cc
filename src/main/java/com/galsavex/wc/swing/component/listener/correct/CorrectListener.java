/*
 * Implementations decide with isCorrect whether a value passes and give the message to show when
 * it does not.
 */
package com.galsavex.wc.swing.component.listener.correct;

import org.jetbrains.annotations.Nullable;

/**
 * A test of a parameter value entered by the user.
 */
public interface CorrectListener {

    boolean isCorrect(@Nullable Object value);

    /**
     * What to tell the user when the value fails, or null for no text.
     */
    @Nullable
    String getIncorrectMessage();
}
