package com.galsavex.wc.semantic.internal;

/**
 * Интерфейс слушателя изменения редактирования записи
 */
public interface ChangeEditingFactListener {

    /**
     * Called when editing of a record starts; stopEditingFact reports its end.
     */
    void startEditingFact(EditingFactEvent event);

    void stopEditingFact(EditingFactEvent event);

}
