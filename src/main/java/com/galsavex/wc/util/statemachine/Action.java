/*
 * Callback run with an event token and its value, returning a boolean result.
 */
package com.galsavex.wc.util.statemachine;

public interface Action<E>{
    public boolean action(E token, Object value) throws StateMachineException;
}
