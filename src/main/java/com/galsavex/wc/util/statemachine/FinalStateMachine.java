package com.galsavex.wc.util.statemachine;

import com.galsavex.wc.util.Pair;
import com.galsavex.wc.util.statemachine.action.MultiActions;
import com.galsavex.wc.util.statemachine.conditional.TokenCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Конечный автомат
 *  S - тип состояния
 *  E - тип события
 */
public class FinalStateMachine<S, E>{
    /**
     * Набор состояний
     */
    private Set<S> states;
    /**
     * Набор соединенений состояний
     */
    private Map<S, List<S>> connections;
    /**
     * Набор условий
     */
    private Map<Pair<S, S>, List<Condition<E>>> conditions;
    /**
     * Набор действий входа в состояние
     */
    private Map<S, Action<E>> enterActions;
    /**
     * Набор действий выхода из состояния
     */
    private Map<S, Action<E>> exitActions;
    /**
     * Набор действий в состоянии
     */
    private Map<S, Action<E>> stateActions;
    /**
     * Набор действий перехода
     */
    private Map<Pair<S, S>, Action<E>> transitionActions;

    /**
     * At most one target per source state; a later connectUnconditional replaces the earlier one.
     */
    private Map<S, S> unconditionalConnects;

    /**
     * Текущее состояние
     */
    private S state;
    /**
     * Код, который идет в исключении, если все переходы по данному true - случаю не прошли
     */
    private int exceptionCode;
    /**
     * Действие, вызываемое перед выкидыванием исключения, если все переходы по данному true - случаю не прошли
     */
    private Action<E> exceptionAction = null;

    public FinalStateMachine(){
        states = new HashSet<S>();
        connections = new HashMap<S, List<S>>();
        conditions = new HashMap<Pair<S, S>, List<Condition<E>>>();
        enterActions = new HashMap<S, Action<E>>();
        exitActions = new HashMap<S, Action<E>>();
        stateActions = new HashMap<S, Action<E>>();
        transitionActions = new HashMap<Pair<S, S>, Action<E>>();
        unconditionalConnects = new HashMap<S, S>();

        // Default code used when no condition accepts an event.
        exceptionCode = 7;
    }

    public FinalStateMachine(int exceptionCode){
        this();
        this.exceptionCode = exceptionCode;
    }

    public FinalStateMachine(Action<E> exceptionAction){
        // This constructor sets the code to 0, not the default 7.
        this(0);
        this.exceptionAction = exceptionAction;
    }

    public FinalStateMachine(int exceptionCode, Action<E> exceptionAction){
        this(exceptionCode);
        this.exceptionAction = exceptionAction;
    }

    /**
     * Задать текущее состояние автомата.
     */
    public void setState(S state){
        // The state is not checked against registered states; an unknown one makes the next
        // sendEvent throw with code 8.
        this.state = state;
    }

    /**
     * Получить текущее состояние автомата.
     */
    public S getState(){
        return state;
    }

    /**
     * Добавить состояние в ДКА
     */
    public void newState(S s){
        states.add(s);
    }

    /**
     * Добавить состояния в ДКА
     */
    public void newStates(S[] s){
        for(S st: s) newState(st);
    }

    /**
     * Задать переход из 1 в 2 состояние, на котором отрабатывает данное условие
     */
    public void connect(S stateFrom, S stateTo, Condition<E> condition){
        if(!states.contains(stateFrom))throw new IllegalArgumentException("stateFrom = "+stateFrom);
        if(!states.contains(stateTo))throw new IllegalArgumentException("stateTo = "+stateTo);

        List<S> lst = connections.get(stateFrom);
        if(lst == null){
            lst = new ArrayList<S>();
            connections.put(stateFrom, lst);
        }
        // A target is listed once, but each connect adds another condition to the pair, so any of
        // them can take the move.
        if(!lst.contains(stateTo))lst.add(stateTo);

        Pair<S, S> key = new Pair<S, S>(stateFrom, stateTo);
        List<Condition<E>> lstC = conditions.get(key);
        if(lstC == null){
            lstC = new ArrayList<Condition<E>>();
            conditions.put(key, lstC);
        }
        lstC.add(condition);
    }

    /**
     * Задать переход из 1 в 2 состояние, на котором отрабатывает данный токен
     */
    public void connect(S stateFrom, S stateTo, E token){
        connect(stateFrom, stateTo, new TokenCondition<E>(token));
    }

    /**
     * The state is not checked. The move is tried only after a conditional move completes, and it
     * starts from the state just reached.
     */
    public void connectUnconditional(S stateFrom, S stateTo){
        unconditionalConnects.put(stateFrom, stateTo);
    }

    public Action<E> appendAction(Action<E> a1, Action<E> a2){
        if(a1 == null) return a2;
        
        MultiActions<E> a = null;
        // An already stored MultiActions is extended in place, so an instance the caller
        // registered directly is itself changed.
        if(a1 instanceof MultiActions){
            a = (MultiActions<E>)a1;
            a.add(a2);
        }
        else {
            a = new MultiActions<E>(a1, a2);
        }

        return a;
    }

    /**
     * Добавить действие, выполняющее при входе в данное состояние
     */
    public void addEnterAction(S state, Action<E> action) throws IllegalArgumentException{
        if(!states.contains(state))throw new IllegalArgumentException("state = "+state);

        Action<E> a = appendAction(enterActions.get(state), action);

        enterActions.put(state, a);
    }

    /**
     * Добавить действие, выполняющее при выходе из данного состояния
     */
    public void addExitAction(S state, Action<E> action) throws IllegalArgumentException{
        if(!states.contains(state))throw new IllegalArgumentException("state = "+state);

        Action<E> a = appendAction(exitActions.get(state), action);
        
        exitActions.put(state, a);
    }

    /**
     * Добавить действие, выполнияющее пока мы находимся в данном сосотоянии
     */
    public void addStateAction(S state, Action<E> action) throws IllegalArgumentException{
        if(!states.contains(state))throw new IllegalArgumentException("state = "+state);

        Action<E> a = appendAction(stateActions.get(state), action);
        
        stateActions.put(state, a);
    }

    /**
     * Добавить действие, выполнияющее при переходе из одно сосотоянии в другое состояние
     */
    public void addTransitionAction(S stateFrom, S stateTo, Action<E> action) throws IllegalArgumentException{
        if(!states.contains(stateFrom))throw new IllegalArgumentException("stateFrom = "+stateFrom);
        if(!states.contains(stateTo))throw new IllegalArgumentException("stateTo = "+stateTo);

        Pair<S, S> key = new Pair<S, S>(stateFrom, stateTo);
        Action<E> a = appendAction(transitionActions.get(key), action);
        
        transitionActions.put(key, a);
    }

    /**
     * Послать событие в автомат
     *
     * @return true, если нужно продолжить читать события, false, если действие перехода, входа или
     * состояния вернуло false и работу автомата нужно остановить
     * @throws StateMachineException если для текущего состояния нет переходов
     * или событие не удовлетворяет ни одному условию перехода.
     * Не рекомнедуется в действия выкидывать StateMachineException, хотя это не запрещено.
     */
    public boolean sendEvent(E token, Object value)throws StateMachineException{
        List<S> lst = connections.get(state);
        Action<E> exitAction = exitActions.get(state);
        // The exit action runs before any condition is checked, even when nothing will match. If
        // it returns false, the event is dropped, the state stays and reading continues.
        if(exitAction != null && !exitAction.action(token, value)) return true;

        // No outgoing transitions: code 8, and exceptionAction is not run.
        if(lst == null) throw new StateMachineException("state = "+state+" token = "+token+" value = "+value, 
                8);
        
        // Targets are tried in connect order and conditions in add order. The condition list is
        // never null here because connect always fills both maps.
        for(S nstate: lst){
            Pair<S, S> pair = new Pair<S, S>(state, nstate);
            List<Condition<E>> condL = conditions.get(pair);
            for(Condition<E> cond: condL){
                if(cond.isPermission(token, value)){
                    // move returns true when an action refused, which stops the machine.
                    if(move(token, value, nstate, pair)) return false;
                    else {
                        if(unconditionalConnects != null) {
                            // state already holds the target here, so the lookup uses the state
                            // just entered.
                            S uNState = unconditionalConnects.get(state);
                            if(uNState != null && move(token, value, uNState, new Pair<S, S>(state, uNState)))
                                return false;
                        }
                        return true;
                    }
                }
            }
        }

        
        //Будем запускать действие перед выкинутым исключением
        if(exceptionAction != null) exceptionAction.action(token, value);
        // The return value of exceptionAction is ignored; the exception is thrown either way.
        throw new StateMachineException("state = "+state+" token = "+token+" value = "+value,
                exceptionCode);
    }

    /**
     * Order is transition, enter, state change, state action. A refusal by the transition or enter
     * action leaves the state unchanged. A refusal by the state action comes after the state has
     * already moved.
     */
    private boolean move(E token, Object value, S nstate, Pair<S, S> pair)throws StateMachineException{
        Action<E> transitionAction = transitionActions.get(pair);
        if(transitionAction != null && !transitionAction.action(token, value)) return true;

        Action<E> enterAction = enterActions.get(nstate);
        if(enterAction != null && !enterAction.action(token, value)) return true;
        state = nstate;
        
        Action<E> stateAction = stateActions.get(nstate);
        if(stateAction != null && !stateAction.action(token, value)) return true;

        return false;
    }
}
