package com.galsavex.wc.semantic.internal;

/**
 * Событие изменения текущей записи или признака
 */
public class ChangeViewEvent {

    // объект - инициатор
    private Object source = null;

    // новый текущий индекс элемента
    private int newCurrentIndex = -1;

    /**
     * Конструктор
     *
     * @param source          объект-источник
     * @param newCurrentIndex новый текущий индекс
     */
    public ChangeViewEvent(Object source, int newCurrentIndex) {
        // Both fields are set only here, so the event does not change after construction. The
        // index is stored without a range check, so a listener can receive any int.
        this.source = source;
        this.newCurrentIndex = newCurrentIndex;
    }

    /**
     * Получить объект-источник события
     *
     * @return объект-источник события
     */
    public Object getSource() {
        return source;
    }

    /**
     * Получить новый текущий индекс
     *
     * @return новый текущий индекс
     */
    public int getNewCurrentIndex() {
        return newCurrentIndex;
    }
}
