package com.galsavex.wc.graphicmodel;

/**
 * Интерфейс закрашиваемых примитивов (дочерних в графических объектах)
 */
public interface AreaPrimitive {

    /**
     * Является ли чужим/внутренним контуром
     *
     * @see #setHole(boolean)
     *
     * @return признак внутреннего контура
     */
    boolean isHole();

    /**
     * Изменение свойства примитива.
     * Признак чужой/внутренний контур
     *
     * @see #isHole()
     */
    void setHole(boolean hole);

    /**
     * ассоциированный с AreaPrimitive индекс отрисовки
     *
     * @return drawIndex
     */
    int getDrawIndex();
    /**
     * Установить индекс отрисовки
     *
     * @see #getDrawIndex()
     */
    void setDrawIndex(int drawIndex);

    /**
     * Получить площадь заданную контуром
     *
     */
    double area();

}
