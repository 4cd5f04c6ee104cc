/*
 * Drives a FinalStateMachine with tokens from a Scaner. It reads one token at a time and feeds the
 * token and its value to sendEvent until that returns false, then rolls the last token back.
 */
package com.galsavex.wc.util.statemachine;

public class ScanerFSM<S, T>{
    private Scaner<T> scaner;
    private FinalStateMachine<S, T> machine;

    public ScanerFSM(FinalStateMachine<S, T> machine){
        this.scaner = null;
        this.machine = machine;
    }

    public ScanerFSM(Scaner<T> scaner, FinalStateMachine<S, T> machine){
        this.scaner = scaner;
        this.machine = machine;
    }

    /**
     * Задать текущее состояние автомата.
     */
    public void setState(S state){
        machine.setState(state);
    }

    /**
     * Получить текущее состояние автомата.
     */
    public S getState(){
        return machine.getState();
    }

    public void setScaner(Scaner<T> scaner){
        this.scaner = scaner;
    }

    /**
     * The scaner must be set first, in the constructor or via setScaner; an exception from next or
     * sendEvent skips the rollback.
     */
    public void run()throws StateMachineException{
        do{
            scaner.next();
        } while(machine.sendEvent(scaner.getToken(), scaner.getValue()));

        scaner.rollback();
    }
}
