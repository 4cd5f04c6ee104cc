package com.galsavex.wc.interaction;

import com.galsavex.wc.wcexception.WCException;

/**
 * Исключение интерактивного интрефейса.
 * 
 */
public class InteractionException extends WCException {

	/**
	 * Конструктор исключения.
	 * 
	 * @param type
	 *            - тип исключения.
	 * @param msg
	 *            - текст сообщения.
	 */
	public InteractionException(int type, String msg) {
		// Every constructor forwards its arguments unchanged to the matching WCException
		// constructor, so type codes, messages and causes are handled there.
		super(type, msg);
	}

	/**
	 * Конструктор исключения.
	 * 
	 * @param type
	 *            - тип исключения.
	 */
	public InteractionException(int type) {
		// Forwards only the type; no message or cause is supplied.
		super(type);
	}

	/**
	 * Конструктор исключения.
	 * 
	 * @param type
	 *            - тип исключения.
	 * @param e
	 *            - причина.
	 */
	public InteractionException(int type, Throwable e) {
		super(type, e);
	}

	/**
	 * Конструктор исключения.
	 * 
	 * @param type
	 *            - тип исключения.
	 * @param msg
	 *            - текст сообщения.
	 * @param e
	 *            - причина.
	 */
	public InteractionException(int type, String msg, Throwable e) {
		super(type, msg, e);
	}

}
