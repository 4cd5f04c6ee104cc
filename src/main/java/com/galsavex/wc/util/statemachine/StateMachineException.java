/*
 * Exception for state machine failures that carries a numeric code plus an optional message,
 * source string and cause. Each constructor passes its arguments unchanged to the matching
 * WCException constructor.
 */
package com.galsavex.wc.util.statemachine;

import com.galsavex.wc.wcexception.WCException;

public class StateMachineException extends WCException {

    public StateMachineException(String message, int code, String source, Throwable cause) {
        super(message, code, source, cause);
    }

    public StateMachineException(String message, int code, String source) {
        super(message, code, source);
    }

    public StateMachineException(String message, int code, Throwable cause) {
        super(message, code, cause);
    }

    /**
     * FinalStateMachine throws this form with code 8 when the current state has no outgoing
     * connections, and with its configured code when no condition matches.
     */
    public StateMachineException(String message, int code) {
        super(message, code);
    }

    public StateMachineException(int code, String source, Throwable cause) {
        super(code, source, cause);
    }

    public StateMachineException(int code, String source) {
        super(code, source);
    }

    public StateMachineException(int code, Throwable cause) {
        super(code, cause);
    }

    public StateMachineException(int code) {
        super(code);
    }
}
