/*
 * State machine action that grows a bounding rectangle from the coordinates arriving as event
 * values; callers read it with getBound and start over with clear.
 */
package com.galsavex.wc.util.statemachine.action;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.util.statemachine.Action;
import com.galsavex.wc.util.statemachine.StateMachineException;

/**
 * Собирает описанный прямоугольник точек, пришедших значениями событий.
 */
public class BoundRectAction<E> implements Action<E> {
    private BoundRect bound = new BoundRect(2);

    /**
     * @throws StateMachineException если значение события - не точка
     */
    public boolean action(E token, Object value) throws StateMachineException {
        if (!(value instanceof Coordinate))
            throw new StateMachineException("token = " + token + " value = " + value + " is not a coordinate", 0);
        bound.add((Coordinate) value);
        return true;
    }

    /** Начать сбор заново */
    public void clear() {
        // A fresh rectangle is made rather than emptying the old one, so a rectangle returned
        // earlier by getBound keeps its points.
        bound = new BoundRect(2);
    }

    public BoundRect getBound() {
        return bound;
    }
}
