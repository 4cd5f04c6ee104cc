package com.galsavex.wc.semantic.finder;

/**
 * Возврат из функции поиска. 
 *
 */
public enum FindReturns {

    /**
     * Ничего не найдено до конца таблицы.
     */
    NotFind,

    /**
     * Найдено и текущая ячейка сменилась. 
     */
    FindAndMoved,

    /**
     * Найдено, но текущая ячейка не сменилась.
     */
    FindInPlace
}
