package com.galsavex.wc.graphic2.model.moving;

/**
 * Интерфейс для перемещаемых объектов
 * 
 */

public interface Movable {
    /**
     * Interface fields are implicitly static and final, so this is always false.
     */
    public boolean enableMove = false;

    /**
     * Перемещение объектов на (dx, dy)
     * 
     * @param dx
     * @param dy
     */
    public void move(double dx, double dy);

}
