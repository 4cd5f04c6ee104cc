package com.galsavex.wc.util;

/**
 * Исключение используется для "задерживания" возникшей проблемы. 
 */
public class RetainException extends RuntimeException {
	/**
	 * Unchecked, so it can carry a checked cause through methods that don't declare it.
	 */
	public RetainException(Throwable cause) {
		super(cause);
	}
	public RetainException(String message, Throwable cause) {
		super(message,cause);
	}
}
