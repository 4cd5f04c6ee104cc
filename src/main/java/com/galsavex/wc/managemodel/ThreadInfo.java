/*
 * Serializable snapshot of one thread's id, name, stack, state, flags and CPU and user times. The
 * toString method prints the name followed by the id in parentheses.
 */
package com.galsavex.wc.managemodel;

import java.io.Serializable;

public class ThreadInfo implements Serializable {
	
	private static final long serialVersionUID = 7815762798793417904L;
	
	public long id;
	public String name;
	public StackTraceElement[] stack;
	public Thread.State state;	
	public boolean isNative;
	public boolean isSuspended;
	public long cpuTime;
	public long userTime;

	@Override
	public String toString() {
		return name + "(" + id + ")";
	}
}
