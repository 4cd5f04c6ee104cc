package com.galsavex.wc.semantic.finder;

import com.galsavex.wc.util.find.FindObject;

/**
 * Интерфейс панели ввода параметров сравнения объектов. 
 *
 */
interface FinderPanel {

    /**
     * Отобразить введенные параметры.
     *
     * @param obj введенные параметры
     */
    void setObjectToFind(FindObject obj);

    /**
     * Установить режим возможности редактирования.
     *
     * @param enable возможность редактирования 
     */
    void enableReplace(boolean enable);

    /**
     * Получить объект сравнения.
     *
     * @return объект сравнения
     */
    FindObject getObjectToFind();

    /**
     * Получить объект замены.
     *
     * @return объект замены
     */
    FindObject getObjectToReplace();
}
