/*
 * Models an SQL function call as a name, a DISTINCT flag and an optional SQLList of argument
 * elements. Every constructor ends in the protected one, which sets the element tag, and then
 * fills the fields through the setters. addArg builds the argument list lazily when none exists.
 * toString renders the name, any DISTINCT and the parenthesised arguments, and clone copies the
 * argument list deeply. equals and hashCode both ignore letter case in the name, so functions that
 * compare equal also hash alike.
 */
package com.galsavex.wc.sqlmodel.elements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SQLFunc extends SQLElement {
	private static final long serialVersionUID = -4018711062587830023L;

	private boolean distinct;
	private String name;
	/**
	 * Null means no argument list at all, which toString renders as the bare name with no
	 * parentheses; an empty list renders as "()" instead.
	 */
	private SQLList args;

	protected SQLFunc() {
		this.elementID = 3;
	}

	public SQLFunc(boolean distinct, String name, SQLList args) {
		this();

		setDistinct(distinct);
		setName(name);
		setArgs(args);
	}

	/**
	 * The list is wrapped, not copied: SQLList keeps the same list object, and a null list becomes
	 * an empty one.
	 */
	public SQLFunc(boolean distinct, String name, List args) {
		this(distinct, name, new SQLList(args));
	}

	public SQLFunc(boolean distinct, String name, SQLElement... args) {
		this(distinct, name, Arrays.asList(args));
	}

	public SQLFunc(String name, SQLElement... args) {
		this(false, name, args);
	}

	/**
	 * The flag is passed on as the DISTINCT setting, and the only argument is a field named "*".
	 */
	public SQLFunc(String name, boolean allFields) {
		this(allFields, name, new SQLField("*"));
	}

	public SQLFunc(String name, SQLList args) {
		this(false, name, args);
	}

	public SQLFunc(String name, List args) {
		this(false, name, new SQLList(args));
	}

	public SQLFunc(String name) {
		this();

		setName(name);
		setArgs(null);
	}

	public void addArg(SQLElement arg) {
		SQLList list = getArgs();

		// With no list yet, a fresh SQLList is attached and given a one-slot ArrayList before the
		// argument is added.
		if (list == null) {
			list = new SQLList();
			setArgs(list);
			list.setValues(new ArrayList(1));
		}

		list.getValues().add(arg);
	}

	public SQLList getArgs() {
		return this.args;
	}

	public void setArgs(SQLList args) {
		this.args = args;
	}

	public boolean isDistinct() {
		return this.distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		// getName() must be non-null here, because StringBuilder's String constructor throws
		// NullPointerException on null. For the name SUM, DISTINCT set and a one-element list x,
		// the result is "SUM DISTINCT (x)".
		StringBuilder b = new StringBuilder(getName());

		if (isDistinct()) {
			b.append(" DISTINCT ");
		}

		if (getArgs() != null) {
			b.append(getArgs().toString());
		}

		return b.toString();
	}

	public SQLElement clone() throws CloneNotSupportedException {
		SQLFunc f = (SQLFunc) super.clone();

		if (getArgs() != null) {
			// super.clone shares the args reference, so the copy gets its own deep clone of the
			// list; otherwise edits to the copy's arguments would reach the original.
			f.setArgs((SQLList) this.args.clone());
		}

		return f;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (!(o instanceof SQLFunc)) {
			return false;
		}

		SQLFunc f = (SQLFunc) o;

		if (isDistinct() != f.isDistinct()) {
			return false;
		}

		if (getArgs() != null ? !getArgs().equals(f.getArgs())
				: f.getArgs() != null) {
			return false;
		}

		// function names are compared case-insensitively
		if (getName() != null ? !getName().equalsIgnoreCase(f.getName())
				: f.getName() != null) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		int result = 0;

		// Each step multiplies by 29 and adds the next part, so distinct with a null name and null
		// args gives (1*29+0)*29+0 = 841.
		result = 29 * result + (isDistinct() ? 1 : 0);
		result = 29 * result + (getName() != null ? nameHash(getName()) : 0);
		result = 29 * result + (getArgs() != null ? getArgs().hashCode() : 0);

		return result;
	}

	// hash that ignores letter case, matching the name comparison in equals
	private static int nameHash(String s) {
		int h = 0;

		for (int i = 0; i < s.length();) {
			int cp = s.codePointAt(i);
			// Folding each code point through upper then lower case makes "sum" and "SUM" hash the
			// same, and stepping by charCount keeps surrogate pairs whole.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}

		return h;
	}
}
