/*
 * Stores the message returned by getIncorrectMessage, so subclasses only supply isCorrect; the
 * no-argument constructor leaves the message null.
 */
package com.galsavex.wc.swing.component.listener.correct;

import org.jetbrains.annotations.Nullable;

/**
 * A test with a fixed message for a failing value.
 */
public abstract class AbstractCorrectListener implements CorrectListener {

    @Nullable
    private String incorrectMessage;

    protected AbstractCorrectListener() {
    }

    protected AbstractCorrectListener(@Nullable String incorrectMessage) {
        this.incorrectMessage = incorrectMessage;
    }

    @Nullable
    @Override
    public String getIncorrectMessage() {
        return incorrectMessage;
    }
}
