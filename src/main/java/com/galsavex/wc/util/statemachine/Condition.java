/*
 * Predicate that decides whether a token and value permit a transition.
 */
package com.galsavex.wc.util.statemachine;

public interface Condition<E>{
    public boolean isPermission(E token, Object value);
}
