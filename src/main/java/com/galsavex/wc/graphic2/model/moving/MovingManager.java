package com.galsavex.wc.graphic2.model.moving;

import com.galsavex.wc.graphic2.model.moving.event.MovingEvent;
import com.galsavex.wc.graphic2.model.moving.listener.MovingListener;

import java.util.ArrayList;

/**
 * Класс-диспетчер событий для объектов при их перемещении на подложке
 * 
 */
public class MovingManager {

    private ArrayList listeners;

    public MovingManager() {
        listeners = new ArrayList();
    }

    /**
     * Событие перемещения, на которое откликаются слушатели
     * 
     * @param e
     *            событие
     */
    public void move(MovingEvent e) {
        
        // Listeners run in the order they were added. One added twice runs twice per move, and
        // each sees any dx or dy changes made by the listeners before it.
        for (int i = 0; i < listeners.size(); i++) {
            ((MovingListener) listeners.get(i)).move(e);
        }
    }

    /**
     * Добавление слушателя перемещений
     * 
     * @param l
     *            слушатель
     */
    public void addMovingListener(MovingListener l) {
        listeners.add(l);
    }

    /**
     * Удаление слушателя перемещений
     * 
     * @param l
     *            слушатель
     */
    public void removeMovingListener(MovingListener l) {
        // Removes only the first matching entry.
        listeners.remove(l);
    }
}
