/*
 * A WCException for BeanShell script failures, built from a cause or from a message; both
 * constructors pass 0 as the numeric argument.
 */
package com.galsavex.wc.util;

import com.galsavex.wc.wcexception.WCException;

/**
 * Ошибка выполнения скрипта BeanShell.
 */
public class BshException extends WCException {
	private static final long serialVersionUID = -5130872957103563416L;

	public BshException(Throwable cause) {
		super(0, cause);
	}

	public BshException(String message) {
		super(message, 0);
	}
}
