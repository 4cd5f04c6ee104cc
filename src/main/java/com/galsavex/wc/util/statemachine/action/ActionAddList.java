/*
 * State machine action that appends each event's value to the given raw list and never stops the
 * machine.
 */
package com.galsavex.wc.util.statemachine.action;

import com.galsavex.wc.util.statemachine.Action;

import java.util.List;

/**
 * Добавляет значение события в список.
 */
public class ActionAddList<E> implements Action<E> {
    private final List list;

    public ActionAddList(List list) {
        this.list = list;
    }

    @SuppressWarnings("unchecked")
    public boolean action(E token, Object value) {
        list.add(value);
        return true;
    }
}
