package com.galsavex.wc.jms.messages;

import com.galsavex.wc.util.ErrorDialog;

/**
 * Интерфейс оболочки диалоговых сообщений (внешний интерфейс)
 */
public interface ShowDialog extends ErrorDialog {
    /**
     * Переслать сообщение о warning'е
     * @param message собственно само сообщение
     */
    void showWarning(String message);

    /**
     * Переслать сообщение с информацией
     * @param message собственно само сообщение
     */
    void showMessage(String message);
}
