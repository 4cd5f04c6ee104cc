/*
 * Chains state machine actions and runs them in order for each event, stopping at the first that
 * returns false.
 */
package com.galsavex.wc.util.statemachine.action;

import com.galsavex.wc.util.statemachine.Action;
import com.galsavex.wc.util.statemachine.StateMachineException;

import java.util.ArrayList;
import java.util.List;

/**
 * Несколько действий подряд, в порядке добавления. Первое действие, вернувшее false,
 * останавливает цепочку, и результат - false.
 */
public class MultiActions<E> implements Action<E> {
    private final List<Action<E>> actions = new ArrayList<Action<E>>();

    public MultiActions(Action<E> a1, Action<E> a2) {
        add(a1);
        add(a2);
    }

    public void add(Action<E> a) {
        // Null actions are dropped here, so either constructor argument may be null.
        if (a != null) actions.add(a);
    }

    public boolean action(E token, Object value) throws StateMachineException {
        for (Action<E> a : actions) {
            // Later actions are not run once one refuses, so their side effects depend on the
            // earlier results.
            if (!a.action(token, value)) return false;
        }
        return true;
    }
}
