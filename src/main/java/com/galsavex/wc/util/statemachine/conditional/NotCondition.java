/*
 * Inverts the wrapped condition's answer for each token and value, so a NotCondition over a
 * TokenCondition allows every other event.
 */
package com.galsavex.wc.util.statemachine.conditional;

import com.galsavex.wc.util.statemachine.Condition;

/**
 * Отрицание условия.
 */
public class NotCondition<E> implements Condition<E> {
    private final Condition<E> condition;

    public NotCondition(Condition<E> condition) {
        this.condition = condition;
    }

    public boolean isPermission(E token, Object value) {
        return !condition.isPermission(token, value);
    }
}
