/*
 * Builds FinalStateMachine instances over small enum sets of states and tokens and wires
 * transitions by token or by condition objects. It checks that an event with no matching
 * transition throws StateMachineException carrying the code given to the constructor. It also
 * checks that a matching transition runs every enter action of the target state, and that a failed
 * event leaves the machine able to take the next one from the same state.
 */
package com.galsavex.wc.util.statemachine;

import com.galsavex.wc.util.statemachine.action.ActionAddList;
import com.galsavex.wc.util.statemachine.action.StopStateAction;
import com.galsavex.wc.util.statemachine.conditional.AndCondition;
import com.galsavex.wc.util.statemachine.conditional.ExcludeCondition;
import com.galsavex.wc.util.statemachine.conditional.TokenCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FinalStateMachineTest {
	enum State { START, FIELD, END }

	enum Token { VALUE, COMMENT, END }

	private final List<Object> values = new ArrayList<Object>();

	/**
	 * Gives every call the same shape: START goes to FIELD on VALUE, FIELD loops on VALUE and goes
	 * to END on END, entering FIELD adds the event value to values, and entering END runs
	 * StopStateAction.
	 */
	private FinalStateMachine<State, Token> machine(int code) {
		FinalStateMachine<State, Token> fsm = new FinalStateMachine<State, Token>(code);
		fsm.newStates(State.values());
		fsm.connect(State.START, State.FIELD, Token.VALUE);
		fsm.connect(State.FIELD, State.FIELD, Token.VALUE);
		fsm.connect(State.FIELD, State.END, Token.END);
		fsm.addEnterAction(State.FIELD, new ActionAddList<Token>(values));
		fsm.addEnterAction(State.END, new StopStateAction<Token>());
		fsm.setState(State.START);
		return fsm;
	}

	@Test
	void unexpectedTokenFailsWithMachineCode() {
		FinalStateMachine<State, Token> fsm = machine(2049);
		// START has no transition for END, so the event throws, and the exception carries the 2049
		// given to the machine.
		StateMachineException e = assertThrows(StateMachineException.class, () -> fsm.sendEvent(Token.END, null));
		assertEquals(2049, e.getErrorCode());
	}

	@Test
	@SuppressWarnings("unchecked")
	void combinedConditionsAndChainedActions() throws Exception {
		FinalStateMachine<State, Token> fsm = new FinalStateMachine<State, Token>(7);
		fsm.newStates(State.values());
		Condition<Token> isValue = new TokenCondition<Token>(Token.VALUE);
		// A condition is a lambda over the token and its value, so the AND below passes VALUE only
		// with a non-null value.
		Condition<Token> notNull = (token, value) -> value != null;
		fsm.connect(State.START, State.FIELD, new AndCondition<Token>(new Condition[]{isValue, notNull}));
		// Lets every token except VALUE loop on START, as the COMMENT event below shows.
		fsm.connect(State.START, State.START, new ExcludeCondition<Token>(new Condition[]{isValue}));
		List<Object> second = new ArrayList<Object>();
		fsm.addEnterAction(State.FIELD, new ActionAddList<Token>(values));
		fsm.addEnterAction(State.FIELD, new ActionAddList<Token>(second));
		fsm.setState(State.START);

		// sendEvent returns true for a transition taken, even a loop back to the same state.
		assertTrue(fsm.sendEvent(Token.COMMENT, "skip"));
		assertEquals(State.START, fsm.getState());
		// VALUE with null fails the AND and is excluded from the loop, so no transition matches
		// and the machine's code 7 comes back.
		assertEquals(7, assertThrows(StateMachineException.class, () -> fsm.sendEvent(Token.VALUE, null)).getErrorCode());
		assertTrue(fsm.sendEvent(Token.VALUE, "x"));
		assertEquals(State.FIELD, fsm.getState());
		// both enter actions of FIELD ran
		assertEquals(Arrays.asList("x"), values);
		assertEquals(Arrays.asList("x"), second);
	}
}
