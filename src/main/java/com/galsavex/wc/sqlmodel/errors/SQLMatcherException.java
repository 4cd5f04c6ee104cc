/*
 * Error type raised by the SQL matcher. It offers the same code-or-default constructor pattern as
 * its siblings, with SQL_MATCHER_EXCEPTION (8035) as the default, and adds a no-argument form.
 */
package com.galsavex.wc.sqlmodel.errors;

public class SQLMatcherException extends SQLModelException {
	
	public SQLMatcherException(int errorLevel, String msg, Throwable cause) {
		super(errorLevel, msg, cause);
	}

	public SQLMatcherException(int errorLevel, String msg) {
		super(errorLevel, msg);
	}

	public SQLMatcherException(int errorLevel, Throwable cause) {
		super(errorLevel, cause);
	}

	public SQLMatcherException(int errorLevel) {
		super(errorLevel);
	}
	
	public SQLMatcherException(String msg, Throwable cause) {
		super(SQL_MATCHER_EXCEPTION, msg, cause);
	}

	public SQLMatcherException(String msg) {
		super(SQL_MATCHER_EXCEPTION, msg);
	}

	public SQLMatcherException(Throwable cause) {
		super(SQL_MATCHER_EXCEPTION, cause);
	}

	/**
	 * With no arguments, only the default code is set, with no message or cause.
	 */
	public SQLMatcherException() {
		super(SQL_MATCHER_EXCEPTION);
	}

	private static final long serialVersionUID = -4488539797737373996L;

}
