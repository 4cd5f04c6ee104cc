/*
 * Carries a maintenance lock as a Serializable value: the model names, the return time and the
 * comment are fixed in the constructor, and getTimeToReturnAsString formats the time for display.
 */
package com.galsavex.wc.managemodel;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Блокировка сервера на время обслуживания: модели, на которые она действует (null - все),
 * время, к которому сервер вернется в работу, и комментарий администратора.
 */
public class MaintainLockInfo implements Serializable {

	private static final long serialVersionUID = 4180392744016624870L;

	/**
	 * The array and the Date are kept and returned as given, not copied, so whoever holds them
	 * shares them with this object.
	 */
	private final String[] models;
	private final Date timeToReturn;
	private final String comment;

	public MaintainLockInfo(String[] models, Date timeToReturn, String comment) {
		this.models = models;
		this.timeToReturn = timeToReturn;
		this.comment = comment;
	}

	/**
	 * Names of the locked models, or null when the whole server is locked.
	 */
	public String[] getModels() {
		return models;
	}

	public Date getTimeToReturn() {
		return timeToReturn;
	}

	public String getTimeToReturnAsString(Locale locale) {
		if (timeToReturn == null) {
			return "";
		}
		// Short date plus short time in the locale's style, in the JVM's default time zone.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(timeToReturn);
	}

	public String getComment() {
		return comment;
	}
}
