/*
 * Allows a transition only when no condition in the array allows it, stopping at the first that
 * does; an empty array allows every transition.
 */
package com.galsavex.wc.util.statemachine.conditional;

import com.galsavex.wc.util.statemachine.Condition;

/**
 * Переход разрешен, если не разрешает ни одно из условий.
 */
public class ExcludeCondition<E> implements Condition<E> {
    private final Condition<E>[] conditions;

    public ExcludeCondition(Condition<E>[] conditions) {
        this.conditions = conditions;
    }

    public boolean isPermission(E token, Object value) {
        for (Condition<E> c : conditions) {
            if (c.isPermission(token, value)) return false;
        }
        return true;
    }
}
