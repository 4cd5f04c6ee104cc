/*
 * Action that ignores its event and returns false, which also halts a MultiActions chain it
 * belongs to.
 */
package com.galsavex.wc.util.statemachine.action;

import com.galsavex.wc.util.statemachine.Action;

/**
 * Останавливает автомат: всегда возвращает false.
 */
public class StopStateAction<E> implements Action<E> {
    public boolean action(E token, Object value) {
        return false;
    }
}
