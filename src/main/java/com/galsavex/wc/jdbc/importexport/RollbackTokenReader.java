/*
 * Token scanner base class that lets a parser push tokens back. next first replays pushed-back
 * token/value pairs in FIFO order. Once eof is set, it keeps reporting eofToken with a null value,
 * and only otherwise calls the subclass's nextData. rollback queues the current token and value,
 * so the next call to next restores them before any new data is read.
 */
package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.util.Pair;
import com.galsavex.wc.util.statemachine.Scaner;
import com.galsavex.wc.util.statemachine.StateMachineException;

import java.util.LinkedList;
import java.util.Queue;

public abstract class RollbackTokenReader<T> implements Scaner<T> {
	protected RollbackTokenReader(T eofToken) {
		this.eofToken = eofToken;
	}

	/**
	 * pop is only reached when this queue is non-empty.
	 */
	private Queue<Pair<T,Object>> queue = new LinkedList<>();
	
	private boolean eof = false;

	public boolean isEof(){
		return eof;
	}

	protected abstract void nextData() throws StateMachineException;

	public final void next() throws StateMachineException {
		if(!isEmpty())
			pop();
		else
			if(isEof())
				setEof();
			else
				nextData();
	}
	
	public final void rollback() {
		rollback(getToken(), getValue());
	}

	private T eofToken;
	protected T token;
	protected Object value;

	public final T getToken() {
		return token;
	}

	public final Object getValue() {
		return value;
	}
	
	protected void setEof(){
		eof = true;
		setCurToken(eofToken, null);
	}

	protected void setCurToken(T token, Object value) {
		this.token = token;
		this.value = value;
	}

	protected void rollback(T token, Object value) {
		queue.add(new Pair<>(token, value));
	}

	protected void pop() {
		Pair<T,Object> p = queue.poll();
		this.token = p.getFirst();
		this.value = p.getSecond();
	}

	private boolean isEmpty(){
		return queue.isEmpty();
	}
}
