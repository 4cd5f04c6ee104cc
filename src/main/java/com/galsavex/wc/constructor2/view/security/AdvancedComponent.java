package com.galsavex.wc.constructor2.view.security;

/**
 * интерфейс для таблиц, списков и ChecedBox'ов
 */
public interface AdvancedComponent {

    /**
     * Проверка данных на изменение
     */
    boolean isChanged();

    /**
     * проверка свойства с номером prop на изменение
     */
    boolean isChanged(int prop);

    /**
     * применение изменений
     */
    void apply();

    /**
     * откат изменений
     */
    void rollback();

    /**
     * обновление таблимы или списка данными с сервера.
     */
    void reload();
}
