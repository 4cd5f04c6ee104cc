/*
 * Every constructor fixes the code to ACCESS_RIGHTS_JOIN_EXCEPTION (8046) through the parent's
 * code-taking constructors, so callers cannot choose another code.
 */
package com.galsavex.wc.sqlmodel.errors;

public class AccessRightsJoinException extends AccessRightsException {

	public AccessRightsJoinException(String msg, Throwable cause) {
		super(ACCESS_RIGHTS_JOIN_EXCEPTION, msg, cause);
	}

	public AccessRightsJoinException(Throwable cause) {
		super(ACCESS_RIGHTS_JOIN_EXCEPTION, cause);
	}

	public AccessRightsJoinException(String msg) {
		super(ACCESS_RIGHTS_JOIN_EXCEPTION, msg);
	}

    private static final long serialVersionUID = 3119804113809957732L;
}
