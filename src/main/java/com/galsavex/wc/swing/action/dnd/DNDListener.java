package com.galsavex.wc.swing.action.dnd;

import java.awt.Point;

/**
 * Receives drag-start and drop notifications from DNDManager, in the order the listeners were
 * added.
 */
public interface DNDListener
{
    /**
     * Вызывается при начале D&D
     * @param component - переносимый компонент
     */
    public void dragStart(Object component);

    /**
     * Вызывается при завершении D&D
     * @param component - переносимый компонент
     * @param screenLocation - координаты пикселя, в который мы поместили
     * переносимый объект
     */
    public void dragStop(Object component, Point screenLocation);
}
