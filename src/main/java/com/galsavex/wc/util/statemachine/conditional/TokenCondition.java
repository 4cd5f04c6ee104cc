/*
 * Allows a transition when the event token equals the stored one by equals; the value is ignored,
 * and a null stored token matches only null.
 */
package com.galsavex.wc.util.statemachine.conditional;

import com.galsavex.wc.util.statemachine.Condition;

/**
 * Переход разрешен для заданного события.
 */
public class TokenCondition<E> implements Condition<E> {
    private final E token;

    public TokenCondition(E token) {
        this.token = token;
    }

    public boolean isPermission(E token, Object value) {
        return this.token == null ? token == null : this.token.equals(token);
    }
}
