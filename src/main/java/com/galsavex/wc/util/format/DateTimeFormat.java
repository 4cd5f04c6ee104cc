/*
 * Formats and parses dates whose date part or time part may be absent. It uses three DateFormat
 * instances, for date-time, date only and time only, built for one locale from either styles or
 * patterns. format picks the date-time, date or time form based on what the value holds.
 * parseObject tries the full date-time form first, then a time, then a date, each optionally
 * followed by the other part. Times parsed alone are moved to 1 January of year 1, the same marker
 * format reads back.
 */
package com.galsavex.wc.util.format;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeFormat extends Format
{
	private static final long serialVersionUID = -1071809399574590732L;
	private DateFormat tf;
	private DateFormat df;
	private DateFormat dtf;
	/**
	 * One calendar shared by format, parseTime and unionDateAndTime; each sets its time before
	 * reading it.
	 */
	private Calendar calendar;
	/**
	 * Kept for the fallback formatters in FULL, LONG, MEDIUM and SHORT styles that parsing creates
	 * on the fly.
	 */
	private Locale locale = null;

	public DateTimeFormat(Locale locale)
	{
		this(locale, DateFormat.MEDIUM, DateFormat.MEDIUM);
	}

	public DateTimeFormat(Locale locale, int dateStyle, int timeStyle)
	{
		this.locale = locale;
		this.calendar = Calendar.getInstance(locale);
		this.dtf = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
		this.df = DateFormat.getDateInstance(dateStyle, locale);
		this.tf = DateFormat.getTimeInstance(timeStyle, locale);
	}

	public DateTimeFormat(Locale locale, String dateTimePattern, String datePattern, String timePattern)
	{
		this.locale = locale;
		this.calendar = Calendar.getInstance(locale);
		this.dtf = new SimpleDateFormat(dateTimePattern, locale);
		this.df = new SimpleDateFormat(datePattern, locale);
		this.tf = new SimpleDateFormat(timePattern, locale);
	}

	public String getCorrectFormat()
	{
		// Returns the date-time pattern, which parseDateTimeString uses as the message of its
		// ParseException.
		return ((SimpleDateFormat)dtf).toPattern();
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
	{
		Date d;
		if (obj instanceof Date)
		{
			d = (Date)obj;
		}
		else if (obj instanceof Number)
		{
			// Numbers are read as milliseconds since the epoch. Any other type goes straight to
			// the date-time format.
			d = new Date(((Number)obj).longValue());
		}
		else
		{
			return dtf.format(obj,toAppendTo,pos);
		}
		calendar.setTime(d);
		// Year 1, day 1 is the marker parseTime gives to a time with no date, so such values print
		// as time only. The original obj is passed on, since DateFormat accepts both Date and
		// Number.
		if (calendar.get(Calendar.YEAR) == 1 && calendar.get(Calendar.DAY_OF_YEAR) == 1)
		{
			return tf.format(obj, toAppendTo, pos);
		}
		else if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0
				&& calendar.get(Calendar.SECOND) == 0)
		{
			return df.format(obj, toAppendTo, pos);
		}
		else
		{
			return dtf.format(obj, toAppendTo, pos);
		}
	}

	public Date parseDateTimeString(String source) throws ParseException
	{
		// Only a null result fails. Text left after a parsed value is not checked against the
		// length.
		Date result = (Date)parseObject(source, new ParsePosition(0));
		if (result == null)
			throw new ParseException(getCorrectFormat(), 0);
		return result;
	}

	@Override
	public Object parseObject(String source, ParsePosition pos)
	{
		// On failure, DateFormat.parse leaves the index of pos unchanged, so each later attempt
		// starts from the same place.
		Object result = dtf.parse(source, pos);
		if (result != null)
			return result;

		// A leading time is tried first; only when no time parses is a leading date tried.
		Date onlyTime = parseTime(source, pos);
		if (onlyTime == null)
		{
			Date d = parseDate(source, pos);
			if (d == null)
				return null;
			// Spaces between the two parts are skipped. A string ending here yields the date
			// alone.
			while(pos.getIndex() < source.length() && source.charAt(pos.getIndex()) == ' ')
				pos.setIndex(pos.getIndex() + 1);
			
			if (pos.getIndex() == source.length())
				return d;
			
			//try to parse time
			ParsePosition secondPos = new ParsePosition(pos.getIndex());
			Date t = parseTime(source, secondPos);
			if (t == null)
				return d;
			pos.setIndex(secondPos.getIndex());
			return unionDateAndTime(d, t);
		}
		
		while(pos.getIndex() < source.length() && source.charAt(pos.getIndex()) == ' ')
			pos.setIndex(pos.getIndex() + 1);
		
		if (pos.getIndex() == source.length())
			return onlyTime;
		
		// The reverse order, a time followed by a date, is also accepted and merged the same way.
		ParsePosition secondPos = new ParsePosition(pos.getIndex());
		Date d = parseDate(source, secondPos);
		if (d == null)
			return onlyTime;
		
		pos.setIndex(secondPos.getIndex());
		return unionDateAndTime(d, onlyTime);
	}
	
	/**
	 * Copies hour, minute and second from t onto the day of d. Milliseconds come from d, because
	 * only those three fields are set.
	 */
	private Date unionDateAndTime(Date d, Date t)
	{
		calendar.setTime(t);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		calendar.setTime(d);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		return calendar.getTime();
	}

	/**
	 * Sets the parsed time to year 1, month 0 and day 1, the marker that format recognises.
	 */
	private Date parseTime(String source, ParsePosition pos)
	{
		Date onlyTime = parseOnlyTime(source, pos);
		if (onlyTime == null)
			return null;
		else
		{
			calendar.setTime(onlyTime);
			calendar.set(Calendar.YEAR, 1);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			onlyTime = calendar.getTime();
			return onlyTime;
		}
	}
	
	
	/**
	 * Tries the configured time format, then the standard styles from FULL down to SHORT, each
	 * built fresh for the locale. The first success wins.
	 */
	private Date parseOnlyTime(String source, ParsePosition pos)
	{
		Date result = tf.parse(source,pos);
		if (result != null)
			return result;

		result = DateFormat.getTimeInstance(DateFormat.FULL, locale).parse(source, pos);
		if (result != null)
			return result;

		result = DateFormat.getTimeInstance(DateFormat.LONG, locale).parse(source, pos);
		if (result != null)
			return result;

		result = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale).parse(source, pos);
		if (result != null)
			return result;

		result = DateFormat.getTimeInstance(DateFormat.SHORT, locale).parse(source, pos);
		if (result != null)
			return result;

		return null;
	}

	/**
	 * Same fallback chain as parseOnlyTime, but the standard date styles run from SHORT up to
	 * FULL.
	 */
	private Date parseDate(String source, ParsePosition pos) 
	{
		Date result = df.parse(source,pos);
		if (result != null)
		{
			return result;
		}
		else
		{
			result = DateFormat.getDateInstance(DateFormat.SHORT, locale).parse(source, pos);
			if (result != null)
				return result;

			result = DateFormat.getDateInstance(DateFormat.MEDIUM, locale).parse(source, pos);
			if (result != null)
				return result;

			result = DateFormat.getDateInstance(DateFormat.LONG, locale).parse(source, pos);
			if (result != null)
				return result;

			result = DateFormat.getDateInstance(DateFormat.FULL, locale).parse(source, pos);
			if (result != null)
				return result;

			return null;
		}
	}
}
