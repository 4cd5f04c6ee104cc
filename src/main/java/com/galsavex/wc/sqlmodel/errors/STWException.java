/*
 * Error type named STW, with constructors that take a code passing it through unchanged. Those
 * without a code default to STW_EXCEPTION (8032).
 */
package com.galsavex.wc.sqlmodel.errors;

public class STWException extends SQLModelException {

	public STWException(int errorLevel, String msg, Throwable cause) {
		super(errorLevel, msg, cause);
	}

	public STWException(int errorLevel, String msg) {
		super(errorLevel, msg);
	}

	public STWException(int errorLevel, Throwable cause) {
		super(errorLevel, cause);
	}

	public STWException(int errorLevel) {
		super(errorLevel);
	}

	public STWException(String msg, Throwable cause) {
		super(STW_EXCEPTION, msg, cause);
	}

	public STWException(Throwable cause) {
		super(STW_EXCEPTION, cause);
	}

	public STWException(String msg) {
		super(STW_EXCEPTION , msg);
	}

    private static final long serialVersionUID = 1712438045156137725L;
}
