package com.galsavex.wc.graphic2.model.moving.listener;

import com.galsavex.wc.graphic2.model.moving.event.MovingEvent;

/**
 * Абстрактный класс слушателя действий перемещения объектов на подложке.
 * 
 * 
 */
public abstract class AbstractMovingListener implements MovingListener {

    /**
     * Обработка события перемещения по подложке
     * 
     * @param e
     *            событие
     */
    public abstract void move(MovingEvent e);

}
