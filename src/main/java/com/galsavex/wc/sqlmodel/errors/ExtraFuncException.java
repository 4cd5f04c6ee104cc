/*
 * Error type for extra-function failures. Constructors that take an int use the caller's code, and
 * those without one default to EXTRA_FUNC_EXCEPTION (8033), which is inherited through
 * SQLModelException's SQLModelErrors interface.
 */
package com.galsavex.wc.sqlmodel.errors;

public class ExtraFuncException extends SQLModelException {
	public ExtraFuncException(int errorLevel) {
		super(errorLevel);
	}

	public ExtraFuncException(int errorLevel, String message) {
		super(errorLevel, message);
	}

	public ExtraFuncException(int errorLevel, String message, Throwable cause) {
		super(errorLevel, message, cause);
	}

	public ExtraFuncException(int errorLevel, Throwable cause) {
		super(errorLevel, cause);
	}

	public ExtraFuncException(String msg, Throwable cause) {
		super(EXTRA_FUNC_EXCEPTION, msg, cause);
	}

	public ExtraFuncException(Throwable cause) {
		super(EXTRA_FUNC_EXCEPTION, cause);
	}

	public ExtraFuncException(String msg) {
		super(EXTRA_FUNC_EXCEPTION, msg);
	}

	private static final long serialVersionUID = 4002516799026796514L;

}
