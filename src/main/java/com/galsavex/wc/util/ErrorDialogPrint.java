/*
 * Sends errors to the application logger at WARNING level instead of showing a dialog. The
 * two-argument form logs the message first, then the exception with its stack trace.
 */
package com.galsavex.wc.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Вывод в лог сообщения об ошибке.
 */
public class ErrorDialogPrint implements ErrorDialog {
    protected Logger log = Log.getLogger();
    public void showError(@NotNull Throwable ex) {
        log.log(Level.WARNING, ex.getMessage(), ex);
    }

    public void showError(@NotNull Throwable ex, @NotNull String message) {
        log.log(Level.WARNING, message);
        showError(ex);
    }
}
