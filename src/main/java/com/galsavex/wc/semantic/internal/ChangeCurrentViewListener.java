package com.galsavex.wc.semantic.internal;

/**
 * Интерфейс слушателя изменения текущей записи, либо изменения текущего признака объекта
 */
public interface ChangeCurrentViewListener {

    /**
     * Called when the current record changes.
     */
    void changeCurrentRow(ChangeViewEvent changeViewEvent);

    /**
     * Called when the current attribute (column) changes.
     */
    void changeCurrentColumn(ChangeViewEvent changeViewEvent);

}
