/*
 * Base of the SQL model exceptions, passing every argument to WCException unchanged. It implements
 * SQLModelErrors, so subclasses can name codes such as STW_EXCEPTION without qualification. Its
 * constructors form two groups: one takes an error code with an optional message and cause, and
 * the other also takes a pKey and an optional param.
 */
package com.galsavex.wc.sqlmodel.errors;

import com.galsavex.wc.wcexception.WCException;

public class SQLModelException   extends WCException  implements SQLModelErrors  {

	public SQLModelException(int errorLevel, String msg, Throwable cause) {
		super(errorLevel, msg, cause);
	}

	public SQLModelException(int errorLevel, String msg) {
		super(errorLevel, msg);
	}

	public SQLModelException(int errorLevel, Throwable cause) {
		super(errorLevel, cause);
	}

	public SQLModelException(int errorLevel) {
		super(errorLevel);
	}

	/**
	 * The pKey forms put the code second and are the only ones that accept a param string.
	 */
	public SQLModelException(String pKey, int errorLevel) {
		super(pKey, errorLevel);
	}

	public SQLModelException(String pKey, int errorLevel, String param) {
		super(pKey, errorLevel, param);
	}

	public SQLModelException(String pKey, int errorLevel, String param, Throwable cause) {
		super(pKey, errorLevel, param, cause);
	}

	public SQLModelException(String pKey, int errorLevel, Throwable cause) {
		super(pKey, errorLevel, cause);
	}
	
    private static final long serialVersionUID = 3316884732618388802L;
}
