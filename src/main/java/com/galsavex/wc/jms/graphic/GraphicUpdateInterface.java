package com.galsavex.wc.jms.graphic;

/**
 * Интерфейс для обновления графического окна
 */
public interface GraphicUpdateInterface {
    /**
     * Метод вызывается когда пришло сообщение об обновлении графического окна
     * @param arg параметры обновления
     */
    void onMessage(Object arg);
}
