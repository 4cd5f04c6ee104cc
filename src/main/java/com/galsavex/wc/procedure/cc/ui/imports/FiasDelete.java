package com.galsavex.wc.procedure.cc.ui.imports;

import com.galsavex.wc.util.annotations.Title;

/**
 * Определяет режим удаления адресных объектов.
 */
public enum FiasDelete {
    /**
     * Удалить все адресные объекты.
     */
    @Title("Все существующие записи")
    ALL_RECORDS,

    /**
     * Удалить c указанного уровня и ниже.
     */
    @Title("Начиная с элемента импорта")
    SELECTED_SUBTREE;
}
