package com.galsavex.wc.graphic2.model.moving.listener;

import com.galsavex.wc.graphic2.model.moving.event.MovingEvent;

/**
 * Интерфейс слушателя событий пермещения, вызываемых при вызвованном
 * перемещении (в подложке)
 * 
 */
public interface MovingListener {

    /**
     * Обработчик события перемещения
     * 
     * @param e
     *            событие перемещения
     */
    public void move(MovingEvent e);

}
