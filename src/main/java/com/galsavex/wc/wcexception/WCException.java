/*
 * An application exception that carries an integer error code and can also carry a detail message,
 * a technical message and format parameters. Its user-facing message combines the code, the code's
 * localized text from the WCErrors resource bundle (filled with the parameters) and the detail,
 * when one was given. The message-stack methods recurse through nested WCException causes, and the
 * advanced variant also appends shortened SQLException chain messages. Every cause passes through
 * the overridden initCause, which replaces SQLException subclasses with plain SQLException copies.
 */
package com.galsavex.wc.wcexception;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.Nullable;

public class WCException extends Exception {
	
	private static final long serialVersionUID = -5037504577970675809L;
	
	private final int errorCode;
	
	/**
	 * Tells whether the Throwable message is a real detail; getMessage is overridden, so
	 * getDetailMessage reads super.getMessage only when this is true.
	 */
	private boolean hasDetail;
	
	private String technicalMessage;
	
	public WCException(String technicalMessage, int errorCode, String detailMessage, Throwable cause) {
		super(detailMessage);
		// The cause goes through the overridden initCause so SQLException subclasses are copied;
		// the String-only super constructor leaves the cause unset, which initCause requires.
		initCause(cause);
		this.errorCode = errorCode;
		this.technicalMessage = technicalMessage;
		this.hasDetail = (detailMessage != null);
	}
	
	public WCException(String technicalMessage, int errorCode, String detailMessage) {
		super(detailMessage);
		this.errorCode = errorCode;
		this.technicalMessage = technicalMessage;
		this.hasDetail = (detailMessage != null);
	}
	
	public WCException(String technicalMessage, int errorCode, Throwable cause) {
		initCause(cause);
		this.errorCode = errorCode;
		this.technicalMessage = technicalMessage;
		this.hasDetail = false;
	}
	
	public WCException(String technicalMessage, int errorCode) {
		this.errorCode = errorCode;
		this.technicalMessage = technicalMessage;
		this.hasDetail = false;
	}
	
	/**
	 * Constructors without a technical message leave it null, so toString omits the technical
	 * line.
	 */
	public WCException(int errorCode, String detailMessage, Throwable cause) {
		super(detailMessage);
		initCause(cause);
		this.errorCode = errorCode;
		this.hasDetail = (detailMessage != null);
	}
	
	public WCException(int errorCode, String detailMessage) {
		super(detailMessage);
		this.errorCode = errorCode;
		this.hasDetail = (detailMessage != null);
	}
	
	public WCException(int errorCode, Throwable cause) {
		initCause(cause);
		this.errorCode = errorCode;
		this.hasDetail = false;
	}
	
	public WCException(int errorCode) {
		this.errorCode = errorCode;
		this.hasDetail = false;
	}
	
	/**
	 * The parameters fill the {0}, {1}... places of the code's message in the WCErrors bundle.
	 */
	public WCException(int errorCode, Object[] errorParams) {
		this.errorCode = errorCode;
		this.hasDetail = false;
		this.errorParams = errorParams;
	}
	
	public WCException(int errorCode, Throwable cause, Object[] errorParams) {
		this(errorCode, cause);
		this.errorParams = errorParams;
	}
	
	public WCException(String technicalMessage, int errorCode, Throwable cause, Object[] errorParams) {
		this(technicalMessage, errorCode, cause);
		this.errorParams = errorParams;
	}
	
	/**
	 * Null unless a parameter constructor supplied it; getErrorCodeMessage then skips formatting.
	 */
	private Object[] errorParams;
	
	/**
	 * The first throwable of t's cause chain (t itself included) that is an instance of one of
	 * the types; null when there is none.
	 */
	@Nullable
	public static Throwable getCause(@Nullable Throwable t, Class<?>[] types) {
		// Stepping stops when a throwable reports itself as its own cause, so that self-reference
		// cannot loop forever.
		for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
			// All types are tried on each throwable before moving deeper, so the nearest matching
			// throwable wins, whichever type it matches.
			for (Class<?> type : types) {
				if (type.isInstance(c)) {
					return c;
				}
			}
		}
		return null;
	}
	
	@Nullable
	public Object[] getErrorParams() {
		return errorParams;
	}
	
	protected void setTechnicalMessage(String technicalMessage){
		this.technicalMessage = technicalMessage;
	}
	
	public int getErrorCode(){
		return errorCode;
	}
	
	@Override
	public String getMessage() {
		return getMessage(Locale.getDefault());
	}
	
	public String getMessage(Locale locale){
		StringBuilder message = new StringBuilder(50);
		// For example, code 5 with detail "x" gives "5: " plus the code's text, then a newline, a
		// space and "x".
		message.append(errorCode).append(": ").append(getErrorCodeMessage(locale));
		String detail = getDetailMessage();
		if (detail != null){
			message.append("\n ").append(detail);
		}
		return message.toString();
	}
	
	public String getErrorCodeMessage(){
		return getErrorCodeMessage(Locale.getDefault());
	}
	
	public String getErrorCodeMessage(Locale locale){
		ResourceBundle bundle;
		bundle = ResourceBundle.getBundle("com.galsavex.wc.wcexception.WCErrors", locale);
		String errorMessage;
		try {
			errorMessage = bundle.getString(Integer.toString(errorCode));
		} catch (MissingResourceException e) {
			// If the "undefined" key is missing too, getString throws MissingResourceException out
			// of this method.
			errorMessage = bundle.getString("undefined");
		}
		// A text without placeholders is returned unchanged; for example, "Value {0} is wrong"
		// with params {"id"} becomes "Value id is wrong".
		if (errorParams != null && errorMessage.indexOf('{') >= 0) {
			// Apostrophes of the texts are plain characters, not MessageFormat quotes.
			errorMessage = new MessageFormat(errorMessage.replace("'", "''"), locale).format(errorParams);
		}
		return errorMessage;
	}
	
	@Nullable
	public String getDetailMessage(){
		// Returns null whenever hasDetail is false, even if a string was passed to the super
		// constructor.
		return hasDetail ? super.getMessage() : null;
	}
	
	public String getTechnicalMessage(){
		return technicalMessage;
	}
	
	public String getMessageStack(){
		return getMessageStack(Locale.getDefault());
	}
	
	public String getMessageStack(Locale locale){
		String message = getMessage(locale);
		Throwable cause = getCause();
		// Only WCException causes are followed, so the first non-WCException cause ends the stack.
		if (cause instanceof WCException){
			message = message + "\n" + ((WCException)cause).getMessageStack(locale);
		}
		return message;
	}
	
	public String getAdvancedMessageStack(){
		return getAdvancedMessageStack(Locale.getDefault());
	}
	
	public String getAdvancedMessageStack(Locale locale){
		String message = getMessage(locale);
		Throwable cause = getCause();
		if (cause instanceof WCException){
			message = message + "\n" + ((WCException)cause).getAdvancedMessageStack(locale);
		} else if (cause instanceof java.sql.SQLException){
			java.sql.SQLException sqlEx = (java.sql.SQLException)cause;
			// The first SQLException is included, then each one reached through getNextException,
			// one shortened entry per line.
			do {
				message = message + "\n" + getShortenedMessage(sqlEx);
				sqlEx = sqlEx.getNextException();
			} while(sqlEx != null);
		}
		return message;
	}
	
	private String getShortenedMessage(Throwable ex) {
		String sqlExMessage = ex.getMessage();
		if (sqlExMessage == null){
			return ex.toString();
		}
		// Keeps at most the first three lines; for "a\nb\nc\nd" the newlines sit at 1, 3 and 5, so
		// ptr ends at 5 and "a\nb\nc" is returned. The search starts at ptr + 1, so a newline at
		// index 0 is not counted.
		int ptr = 0;
		for(int i = 0; i < 3; i++){
			ptr = sqlExMessage.indexOf('\n', ptr + 1);
			if (ptr == -1){
				return sqlExMessage;
			}
		}
		return sqlExMessage.substring(0, ptr);
	}
	
	/**
	 * Returns the innermost WCException of an unbroken WCException cause chain, or this when the
	 * cause is anything else.
	 */
	public WCException getFirstWCException(){
		WCException ex;
		Throwable cause = getCause();
		if (cause instanceof WCException){
			ex = ((WCException)cause).getFirstWCException();
		} else {
			ex = this;
		}
		return ex;
	}
	
	protected boolean isHasDetail() {
		return hasDetail;
	}
	
	public void setHasDetail(boolean hasDetail) {
		this.hasDetail = hasDetail;
	}
	
	@Override
	public String toString(){
		StringBuilder message = new StringBuilder(70);
		String type = getClass().getName();
		// getLocalizedMessage falls back to the overridden getMessage, so the code, its text in
		// the default locale and any detail always appear here.
		String detail = getLocalizedMessage();
		message.append(type);
		if (detail != null){
			message.append(": ").append(detail);
		}
		if (technicalMessage != null){
			message.append("\nTechnical message: ");
			message.append(technicalMessage);
		}
		return message.toString();
	}
	
	/**
	 * Наследники SQLException заменяются копией в виде простого SQLException
	 * с тем же сообщением, SQLState, кодом ошибки и стеком вызовов.
	 */
	@Override
	public synchronized Throwable initCause(Throwable cause) {
		// A null cause leaves the exception without one. A plain SQLException is kept as is,
		// together with its next-exception chain.
		Class<?> causeClass = cause == null ? null : cause.getClass();
		// True only for strict subclasses of SQLException. The copy keeps the message, SQLState,
		// vendor code and stack trace, but not the subclass type, its own cause or its
		// next-exception chain.
		if (causeClass != null && SQLException.class.isAssignableFrom(causeClass) && SQLException.class != causeClass) {
			SQLException sqlException = (SQLException)cause;
			SQLException newSQLException =
				new SQLException(
					sqlException.getMessage(),
					sqlException.getSQLState(),
					sqlException.getErrorCode());
			newSQLException.setStackTrace(sqlException.getStackTrace());
			// The subclass's own cause is lost in the copy, so the original is printed to standard
			// error first.
			if (cause.getCause() != null){
				cause.printStackTrace();
			}
			
			cause = newSQLException;
		}
		// Throwable.initCause throws IllegalStateException if a cause was already set, so each
		// instance takes a cause only once.
		return super.initCause(cause);
	}
	
}
