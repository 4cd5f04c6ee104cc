package com.galsavex.wc.util;

import org.jetbrains.annotations.NotNull;

/**
 * Интерфейс для вызова диалога с информацией об ошибке.
 */
public interface ErrorDialog {
    void showError(@NotNull Throwable ex);
    /**
     * message is shown in addition to the throwable's own text.
     */
    void showError(@NotNull Throwable ex, @NotNull String message);
}
