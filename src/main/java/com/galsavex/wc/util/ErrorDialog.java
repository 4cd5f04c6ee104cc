package com.galsavex.wc.util;

import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Интерфейс для вызова диалога с информацией об ошибке.
 */
public interface ErrorDialog {
    void showError(@NotNull Throwable ex);
    /**
     * message is shown in addition to the throwable's own text.
     */
    void showError(@NotNull Throwable ex, @NotNull String message);

    /**
     * Показать данные записи (факта с первичным ключом pkName = pkValue в банке bankId), с ошибкой
     * по ней, если она есть. Здесь запись только называется - через showError или в журнале;
     * клиент, умеющий открывать формы фактов, переопределяет метод.
     */
    default void showErrorRecordData(Object bankId, @NotNull String pkName, Object pkValue, @Nullable Throwable ex,
                                     @Nullable String message) {
        String record = pkName + " = " + pkValue + " (bank " + bankId + ")";
        String text = message == null ? record : message + ": " + record;
        if (ex != null)
            showError(ex, text);
        else
            Log.getLogger().log(Level.INFO, text);
    }
}
