/*
 * Raised for access-rights problems in the SQL model. Constructors that take an int pass the
 * caller's error code through, and the rest default to ACCESS_RIGHTS_EXCEPTION, which is inherited
 * from SQLModelErrors.
 */
package com.galsavex.wc.sqlmodel.errors;

public class AccessRightsException extends SQLModelException {

	public AccessRightsException(int errorLevel, String msg, Throwable cause) {
		super(errorLevel, msg, cause);
	}

	public AccessRightsException(int errorLevel, String msg) {
		super(errorLevel, msg);
	}

	public AccessRightsException(int errorLevel, Throwable cause) {
		super(errorLevel, cause);
	}

	public AccessRightsException(int errorLevel) {
		super(errorLevel);
	}

	/**
	 * Constructors without a code use ACCESS_RIGHTS_EXCEPTION (8034).
	 */
	public AccessRightsException(String msg, Throwable cause) {
		super(ACCESS_RIGHTS_EXCEPTION, msg, cause);
	}

	public AccessRightsException(Throwable cause) {
		super(ACCESS_RIGHTS_EXCEPTION, cause);
	}

	public AccessRightsException(String msg) {
		super(ACCESS_RIGHTS_EXCEPTION, msg);
	}

    private static final long serialVersionUID = 2273459783509859829L;
}
