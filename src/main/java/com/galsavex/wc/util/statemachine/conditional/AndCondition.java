/*
 * Allows a transition only when every condition in the array allows it. It checks in order and
 * stops at the first refusal; an empty array allows everything.
 */
package com.galsavex.wc.util.statemachine.conditional;

import com.galsavex.wc.util.statemachine.Condition;

/**
 * Переход разрешен, если разрешают все условия.
 */
public class AndCondition<E> implements Condition<E> {
    private final Condition<E>[] conditions;

    public AndCondition(Condition<E>[] conditions) {
        this.conditions = conditions;
    }

    public boolean isPermission(E token, Object value) {
        for (Condition<E> c : conditions) {
            if (!c.isPermission(token, value)) return false;
        }
        return true;
    }
}
