/*
 * Maps between integer field-type codes, their lowercase names, Java classes and java.sql.Types
 * codes, and converts values to and from those types. Conversion runs in layers:
 * conformTypeNullable accepts values already in a fitting form, conformTypeNotNull adds a default
 * for null, and castToType* falls back to parse when a CharSequence does not conform.
 * getStringValue writes the text that parse reads back. A null locale selects shared English
 * formats without grouping; any other locale builds fresh formats on each call. An unknown type
 * code makes the conversion methods throw IllegalArgumentException, while a value in an unusable
 * form gives ClassCastException.
 */
package com.galsavex.wc.util;

import com.galsavex.wc.util.format.DateTimeFormat;
import com.galsavex.wc.util.format.DateTimeUtil;
import com.galsavex.wc.util.format.DoubleFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

/**
 * Various utilities for working with field values.
 */
public final class FieldTypes {

	/**
	 * Only static members; no instances are made.
	 */
	private FieldTypes() {
	}

	/**
	 * Returned as the BLOB default by conformTypeNotNull, so every caller gets this same
	 * zero-length array.
	 */
	private final static byte[] EMPTY_BYTE_ARRAY = new byte[0];

	/**
	 * Also returned by getType and getTypeByClass for unknown input; conversions pass values of
	 * this type through unchanged.
	 */
	public static final int UNDEFINED = -1;

	/**
	 * An internal type representing java.lang.Integer.TYPE.
	 * 
	 */
	public static final int INTEGER = 0;

	/**
	 * An internal type representing java.lang.String.
	 * 
	 */
	public static final int STRING = 1;

	/**
	 * An internal type representing java.lang.Boolean.TYPE.
	 * 
	 */
	public static final int BOOLEAN = 2;

	/**
	 * An internal type representing java.lang.Double.TYPE.
	 * 
	 */
	public static final int DOUBLE = 3;

	/**
	 * An internal type representing java.sql.Blob.
	 * 
	 */
	public static final int BLOB = 4;

		/**
	 * An internal type representing java.sql.Clob.
	 * 
	 */
	public static final int CLOB = 5;

	/**
	 * An internal type representing java.util.Date.
	 * 
	 */
	public static final int DATETIME = 6;

	/**
	 * An internal type representing any Object.
	 * 
	 */
	public static final int OBJECT = 7;

	/**
	 * An internal type representing any Spatial Object.
	 * 
	 */
	public static final int SPATIAL = 8;

	/**
	 * An internal type representing org.threeten.bp.LocalDate.
	 * 
	 */
	public static final int DATE = 9;

	/**
	 * Gives the lowercase name that getType reads back case-insensitively; a code outside the
	 * constants falls through to its decimal text, e.g. 42 gives "42", which keeps the error
	 * messages below readable.
	 */
	public static String getTypeName(int type) {
		switch(type) {
			case INTEGER:
				return "integer";
			case STRING:
				return "string";
			case BOOLEAN:
				return "boolean";
			case DOUBLE:
				return "double";
			case BLOB:
				return "blob";
			case CLOB:
				return "clob";
			case DATETIME:
				return "datetime";
			case OBJECT:
				return "object";
			case SPATIAL:
				return "spatial";
			case DATE:
				return "date";
			case UNDEFINED:
				return "undefined";
		}
		return String.valueOf(type);
	}

	/**
	 * Matching ignores case, so "Integer" and "INTEGER" both give INTEGER; null, "undefined" and
	 * any unlisted name give UNDEFINED.
	 */
	public static int getType(String type) {
		if ("integer".equalsIgnoreCase(type)) return INTEGER;
		if ("string".equalsIgnoreCase(type)) return STRING;
		if ("boolean".equalsIgnoreCase(type)) return BOOLEAN;
		if ("double".equalsIgnoreCase(type)) return DOUBLE;
		if ("blob".equalsIgnoreCase(type)) return BLOB;
		if ("clob".equalsIgnoreCase(type)) return CLOB;
		if ("datetime".equalsIgnoreCase(type)) return DATETIME;
		if ("object".equalsIgnoreCase(type)) return OBJECT;
		if ("spatial".equalsIgnoreCase(type)) return SPATIAL;
		if ("date".equalsIgnoreCase(type)) return DATE;
		return UNDEFINED;
	}

	// casting
	@NotNull
	public static Object castToTypeNotNull(@Nullable Object value, int type, Locale locale) throws IllegalArgumentException, ClassCastException {
		// Example: "42" with INTEGER is no Number, so conforming throws; the text is then parsed,
		// NumberFormat returns Long 42, and the recursive cast narrows it to Integer 42. Non-text
		// values keep the original ClassCastException.
		try {
			return conformTypeNotNull(value, type);
		} catch (ClassCastException e) {
			if (value instanceof CharSequence) {
				try {
					return parse(value.toString(), type, locale);
				} catch (ParseException e1) {
					// The ParseException is wrapped so callers only have to catch
					// ClassCastException, with the parse error kept as the cause.
					ClassCastException cce = new ClassCastException();
					cce.initCause(e1);
					throw cce;
				}
			} else
				throw e;
		}
	}

	@NotNull
	public static Object castToTypeNotNull(@Nullable Object value, int type) throws IllegalArgumentException, ClassCastException {
		// A null locale makes parse use the shared English formats.
		return castToTypeNotNull(value, type, null);
	}

	@Nullable
	public static Object castToTypeNullable(@Nullable Object value, int type, Locale locale) throws IllegalArgumentException, ClassCastException {
		// Unlike castToTypeNotNull, null stays null here instead of becoming a type default.
		if (value == null) return null;
		try {
			return conformTypeNullable(value, type);
		} catch (ClassCastException e) {
			if (value instanceof CharSequence) {
				try {
					return parse(value.toString(), type, locale);
				} catch (ParseException e1) {
					ClassCastException cce = new ClassCastException();
					cce.initCause(e1);
					throw cce;
				}
			} else
				throw e;
		}
	}

	@Nullable
	public static Object castToTypeNullable(@Nullable Object value, int type) throws IllegalArgumentException, ClassCastException {
		return castToTypeNullable(value, type, null);
	}

	// parsing
	@NotNull
	public static Object parse(@NotNull String value, int type, Locale locale) throws ParseException, IllegalArgumentException {
		// Turns text into a value of the given type; STRING, CLOB, OBJECT, SPATIAL and UNDEFINED
		// return the text unchanged.
		NumberFormat of;
		DoubleFormat dof;
		DateTimeFormat df;

		switch(type) {
			case UNDEFINED: return value;

			case INTEGER:
				// With grouping off, parsing stops at a comma, so "1,234" yields 1 instead of
				// 1234.
				if (locale == null) of = FieldTypes.df;
				else {
					of = NumberFormat.getIntegerInstance(locale);
					of.setGroupingUsed(false);
				}
				// An integer instance parses only the integer part, so "7.9" yields 7; the result
				// is a Long that the cast narrows to Integer.
				return castToTypeNotNull(of.parse(value), type);

			case STRING: return value;

			// Only "true" in any case gives TRUE; any other text gives FALSE and never throws.
			case BOOLEAN: return Boolean.valueOf(value);

			case DOUBLE:
				if (locale == null) dof = FieldTypes.nf;
				else {
					of = NumberFormat.getInstance(locale);
					of.setGroupingUsed(false);
					dof = new DoubleFormat(of);
				}
				// The parsed Number is cast so the result is always a Double.
				return castToTypeNotNull(dof.parseDouble(value), type);

			case BLOB:
				// Reads the hex text form that getStringValue writes for BLOB values.
				return Math2.hexStringToBytes(value);

			case CLOB: return value;

			case DATETIME:
				if (locale == null) df = FieldTypes.dtf;
				else df = new DateTimeFormat(locale);
				return df.parseDateTimeString(value);

			case OBJECT: return value;

			case SPATIAL: return value;

			// Parsed as DATETIME; the day in the system's time zone.
			case DATE: return DateTimeUtil.toLocalDate((Date)parse(value, DATETIME, locale));

			default: throw new IllegalArgumentException("Unknown type: "+getTypeName(type));
		}
	}

	@Nullable
	public static Object tryToParse(@Nullable String value) {
		// Tries a number first, then a date-time, then "true" or "false" ignoring case, and
		// returns the text itself when none fits.
		if (value == null) return null;

		Number v;
		Object o;
		try {
			v = nf.parseDouble(value);
			// The type is chosen from the parsed number's class, so the result is conformed to
			// INTEGER or DOUBLE accordingly.
			return castToTypeNotNull(v, getTypeByClass(v.getClass()));
		} catch (ParseException e) {
			// parseObject reports failure through the position instead of throwing; any advance
			// past index 0 counts as a date, even when text follows the parsed part.
			ParsePosition pos = new ParsePosition(0);
			o = dtf.parseObject(value, pos);
			if (pos.getIndex() > 0) return o;
			if (value.equalsIgnoreCase("true")) return Boolean.TRUE;
			if (value.equalsIgnoreCase("false")) return Boolean.FALSE;
			return value;
		}
	}

	// formatting
	private final static DateTimeFormat dtf = new DateTimeFormat(Locale.ENGLISH, "yyyy.MM.dd HH:mm:ss", "yyyy.MM.dd", "HH:mm:ss");
	/**
	 * Shared English double format, built in the static block below.
	 */
	private final static DoubleFormat nf;
	private final static NumberFormat df = NumberFormat.getIntegerInstance(Locale.ENGLISH);
	static {
		// Grouping is off so output reads like 1234.5 rather than 1,234.5, matching what parse
		// accepts back.
		NumberFormat instance = NumberFormat.getInstance(Locale.ENGLISH);
		instance.setGroupingUsed(false);
		nf = new DoubleFormat(instance);
		df.setGroupingUsed(false);
	}

	@Nullable
	public static String getStringValue(@Nullable Object value, int type, Locale locale) throws IllegalArgumentException {
		// The value must already be in the form the type expects, e.g. a byte[] for BLOB or a
		// String for STRING and CLOB; another class fails the cast with ClassCastException.
		if (value == null) return null;
		NumberFormat of;
		DateTimeFormat df;
		switch(type) {
			case INTEGER:
				if (locale == null) of = FieldTypes.df;
				else {
					of = NumberFormat.getIntegerInstance(locale);
					of.setGroupingUsed(false);
				}
				// Formats integral numbers without separators, e.g. 1234567 gives "1234567".
				return of.format(value);

			case STRING: return (String)value;

			case BOOLEAN:
			case UNDEFINED: return value.toString();

			case DOUBLE:
				Format f;
				if (locale == null) f = FieldTypes.nf;
				else {
					// of is assigned as well so that grouping can be turned off on the same
					// instance held by f.
					f = of = NumberFormat.getInstance(locale);
					of.setGroupingUsed(false);
				}
				return f.format(value);

			case BLOB:
				return Math2.bytesToHexString((byte[])value);

			case CLOB: return (String)value;

			case DATETIME:
				if (locale == null) df = FieldTypes.dtf;
				else df = new DateTimeFormat(locale);
				// Uses the shared pattern format when the locale is null and a locale-specific one
				// otherwise.
				return df.format(value);

			case OBJECT:
			case SPATIAL:
				return value.toString();

			// Written as the start of the day in DATETIME form, which parse reads back for DATE.
			case DATE: return getStringValue(DateTimeUtil.toDate((LocalDate)value), DATETIME, locale);


			default: throw new IllegalArgumentException("Unknown type: "+getTypeName(type));
		}
	}

	@Nullable
	public static String getStringValue(@Nullable Object value, int type) throws IllegalArgumentException {
		return getStringValue(value, type, null);
	}

	// get bare values
	@NotNull
	public static Object conformTypeNotNull(@Nullable Object value, int type) throws IllegalArgumentException, ClassCastException {
		// The defaults below apply only when the value itself is null, since conformTypeNullable
		// returns non-null for any non-null value or throws.
		Object obj = conformTypeNullable(value, type);
		if (obj != null) return obj;

		switch(type) {
			// These cases replace null with a default value of the type
			case UNDEFINED: return "";

			// Autoboxed to Integer 0.
			case INTEGER: return 0;

			case STRING: return "";

			case BOOLEAN: return Boolean.FALSE;

			case DOUBLE: return new Double(0.0D);

			case BLOB: return EMPTY_BYTE_ARRAY;

			case CLOB: return "";

			// The epoch as a new Timestamp, which is a Date and so fits DATETIME.
			case DATETIME: return new Timestamp(0L);

			case OBJECT:
			case SPATIAL:
				// A fresh Object each time, so two defaults never compare equal.
				return new Object();

			// The epoch's day, as DATETIME gives the epoch.
			case DATE: return LocalDate.ofEpochDay(0L);

			default: throw new IllegalArgumentException("Unknown type: "+getTypeName(type));
		}
	}

	@NotNull
	public static Object conformTypeNotNull(@Nullable Object value) {
		// The type comes from the value's class; null becomes UNDEFINED and thus the empty string.
		int type = UNDEFINED;
		if (value != null) type = FieldTypes.getTypeByClass(value.getClass());
		return conformTypeNotNull(value, type);
	}

	@Nullable
	public static Object conformTypeNullable(@Nullable Object value, int type) throws ClassCastException, IllegalArgumentException {
		// Returns the value in the type's form when it can be got without parsing text; every
		// break below ends in the ClassCastException at the end.
		if (value == null) return null;

		switch(type) {
			case UNDEFINED: return value;

			case INTEGER:
				if (value instanceof Integer) return value;
				// Narrowing through intValue drops fractions and high bits, e.g. 3.9 gives 3 and a
				// Long of 2^32+5 gives 5.
				if (value instanceof Number) return ((Number)value).intValue();
				break;

			case STRING:
				// A char[] is turned into its characters, since its toString would not give them.
				if (value instanceof char[]) return new String((char[])value);
				return value.toString();

			case BOOLEAN:
				if (value instanceof Boolean) return value;
				// The integer part decides, so 0.5 gives FALSE and -2 gives TRUE.
				if (value instanceof Number) return ((Number)value).intValue() == 0?Boolean.FALSE:Boolean.TRUE;
				break;

			case DOUBLE:
				if (value instanceof Double) return value;
				if (value instanceof Number) return new Double(((Number)value).doubleValue());
				break;

			case BLOB: { // 1st, try to convert to blob ...
				// The same array is returned, so later changes to it show through.
				if (value instanceof byte[]) return value;

				InputStream in;
				if (value instanceof Blob) {
					try {
						in = ((Blob)value).getBinaryStream();
					} catch (SQLException e) {
						ClassCastException cce = new ClassCastException();
						cce.initCause(e);
						throw cce;
					}
				} else
					if (value instanceof InputStream)
						in = (InputStream)value;
					else break;

				// Reads in 1024-byte chunks until end of stream, so the whole Blob or stream ends
				// up in memory.
				byte[] buffer = new byte[1024];
				int len;
				try {
					// available() only sets the starting capacity; the output grows as needed.
					ByteArrayOutputStream bout = new ByteArrayOutputStream(in.available());
					while((len = in.read(buffer)) != -1) bout.write(buffer, 0, len);
					// On success the input is closed here, including a stream passed in by the
					// caller.
					in.close();
					bout.flush();
					bout.close();
					return bout.toByteArray();
				} catch (IOException e) {
					// Read errors are reported as ClassCastException with the IOException as
					// cause, like the SQLException above.
					ClassCastException cce = new ClassCastException();
					cce.initCause(e);
					throw cce;
				}
			}

			case CLOB: { // 1st, try to convert to string ...
				if (value instanceof CharSequence) return value.toString();

				if (value instanceof char[]) return new String((char[])value);

				// A plain InputStream is decoded through InputStreamReader with the platform's
				// default charset.
				Reader in;
				if (value instanceof Clob) {
					try {
						in = ((Clob)value).getCharacterStream();
					} catch (SQLException e) {
						ClassCastException cce = new ClassCastException();
						cce.initCause(e);
						throw cce;
					}
				} else
					if (value instanceof InputStream) {
						in = new InputStreamReader((InputStream)value);
					} else
						if (value instanceof Reader)
							in = (Reader)value;
						else break;

					char[] buffer = new char[1024];
					int len;
					try {
						StringBuilder sb = new StringBuilder();
						while((len = in.read(buffer)) != -1) sb.append(buffer, 0, len);
						// The reader is closed after the full read, consuming a Reader passed in
						// by the caller.
						in.close();
						return sb.toString();
					} catch (IOException e) {
						ClassCastException cce = new ClassCastException();
						cce.initCause(e);
						throw cce;
					}
				}

			case DATETIME:
				// Subclasses such as java.sql.Date and Timestamp are returned as they are.
				if (value instanceof Date) return value;
				break;

			case OBJECT:
			case SPATIAL:
				return value;

			case DATE:
				// A Date, java.sql.Date and Timestamp included, gives its day in the system's time
				// zone.
				if (value instanceof LocalDate) return value;
				if (value instanceof Date) return DateTimeUtil.toLocalDate((Date)value);
				break;

			default: throw new IllegalArgumentException("Unknown type: "+getTypeName(type));
		}

		// Reached when the value's class fits none of the accepted forms, e.g. a String for
		// INTEGER; castToType* catches this to try parsing instead.
		throw new ClassCastException("Class "+value.getClass()+" not allowed for type "+getTypeName(type));
	}

	@Nullable
	public static Object conformTypeNullable(@Nullable Object value) {
		// Type taken from the value's class, UNDEFINED for null.
		int type = UNDEFINED;
		if (value != null) type = FieldTypes.getTypeByClass(value.getClass());
		return conformTypeNullable(value, type);
	}

	// misc operations
	public static Class getClassByType(int type) throws IllegalArgumentException {
		// CLOB maps to String because that is what conformTypeNullable returns for it; OBJECT,
		// SPATIAL and UNDEFINED have no class and throw.
		switch(type) {
			case FieldTypes.INTEGER:
				return Integer.class;
			case FieldTypes.STRING:
				return String.class;
			case FieldTypes.BOOLEAN:
				return Boolean.class;
			case FieldTypes.DOUBLE:
				return Double.class;
			case FieldTypes.BLOB:
				return byte[].class;
			case FieldTypes.CLOB:
				return String.class;
			case FieldTypes.DATETIME:
				return Date.class;
			case FieldTypes.DATE:
				return LocalDate.class;
			default:
				throw new IllegalArgumentException("Class for type "+type+" is undefined");
		}
	}

	/**
	 * Checks wrapper and library classes only, so primitive classes such as int.class, char[] and
	 * LocalDate all give UNDEFINED. Subclasses count, e.g. Timestamp gives DATETIME.
	 */
	public static int getTypeByClass(@NotNull Class<?> f) {
		if (Byte.class.isAssignableFrom(f)) return FieldTypes.INTEGER;
		if (Short.class.isAssignableFrom(f)) return FieldTypes.INTEGER;
		if (Integer.class.isAssignableFrom(f)) return FieldTypes.INTEGER;
		if (Long.class.isAssignableFrom(f)) return FieldTypes.INTEGER;
		if (BigInteger.class.isAssignableFrom(f)) return FieldTypes.INTEGER;

		if (Double.class.isAssignableFrom(f)) return FieldTypes.DOUBLE;
		if (Float.class.isAssignableFrom(f)) return FieldTypes.DOUBLE;
		if (BigDecimal.class.isAssignableFrom(f)) return FieldTypes.DOUBLE;

		if (Date.class.isAssignableFrom(f)) return FieldTypes.DATETIME;

		if (Boolean.class.isAssignableFrom(f)) return FieldTypes.BOOLEAN;

		if (String.class.isAssignableFrom(f)) return FieldTypes.STRING;

		if (Clob.class.isAssignableFrom(f)) return FieldTypes.CLOB;

		if (Blob.class.isAssignableFrom(f) || byte[].class.isAssignableFrom(f)) return FieldTypes.BLOB;

		return FieldTypes.UNDEFINED;
	}

	// Maps a java.sql.Types code to a field type.
	public static int getTypeBySqlType(int sqlType) {
		// Codes not listed, such as NCHAR or NVARCHAR, give UNDEFINED; DATE and TIME map to
		// DATETIME, never to DATE.
		switch (sqlType) {
			case Types.BIT:      return FieldTypes.BOOLEAN;
			case Types.BOOLEAN:  return FieldTypes.BOOLEAN;

			case Types.TINYINT:  return FieldTypes.INTEGER;
			case Types.BIGINT:   return FieldTypes.INTEGER;
			case Types.INTEGER:  return FieldTypes.INTEGER;
			case Types.SMALLINT: return FieldTypes.INTEGER;

			case Types.LONGVARBINARY: return FieldTypes.BLOB;
			case Types.VARBINARY:  return FieldTypes.BLOB;
			case Types.BINARY: return FieldTypes.BLOB;
			case Types.BLOB:       return FieldTypes.BLOB;

			case Types.LONGVARCHAR:     return FieldTypes.STRING;
			case Types.CHAR:            return FieldTypes.STRING;
			case Types.VARCHAR:         return FieldTypes.STRING;

			case Types.NUMERIC:  return FieldTypes.DOUBLE;
			case Types.DECIMAL:  return FieldTypes.DOUBLE;
			case Types.FLOAT:    return FieldTypes.DOUBLE;
			case Types.REAL:     return FieldTypes.DOUBLE;
			case Types.DOUBLE:   return FieldTypes.DOUBLE;

			case Types.DATE:      return FieldTypes.DATETIME;
			case Types.TIME:      return FieldTypes.DATETIME;
			case Types.TIMESTAMP: return FieldTypes.DATETIME;

			case Types.OTHER:           return FieldTypes.OBJECT;
			case Types.JAVA_OBJECT:     return FieldTypes.OBJECT;
			case Types.STRUCT:          return FieldTypes.OBJECT;
			case Types.ARRAY:           return FieldTypes.OBJECT;

			case Types.CLOB:            return FieldTypes.CLOB;

			default: return FieldTypes.UNDEFINED;
		}
	}

	/** Тип значения (по его классу); UNDEFINED для null */
	public static int getTypeByValue(@Nullable Object value) {
		return value == null ? UNDEFINED : getTypeByClass(value.getClass());
	}

	/** Начало дня в часовом поясе системы; null для null */
	@Nullable
	public static Date toDate(@Nullable org.threeten.bp.LocalDate date) {
		return com.galsavex.wc.util.format.DateTimeUtil.toDate(date);
	}
}
